/*
 * Holds six private String fields reachable only through their getters and setters, unlike the
 * public fields of the other DTOs; TxjlDto keeps a list of these.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 提现记录的数据<br>
 */
public class TxjlDataDto {

	//提现帐号
	private String sqzh;
	//支行名
	private String zhm;
	//申请金额
	private String sqje;
	//申请日期
	private String sqrq;
	//审核状态
	private String shzt;
	//用户id
	private String uid;


	public String getSqzh() {
		return sqzh;
	}
	public void setSqzh(String sqzh) {
		this.sqzh = sqzh;
	}
	public String getZhm() {
		return zhm;
	}
	public void setZhm(String zhm) {
		this.zhm = zhm;
	}
	public String getSqje() {
		return sqje;
	}
	/**
	 * sqje stays a String, and nothing here parses or checks it.
	 */
	public void setSqje(String sqje) {
		this.sqje = sqje;
	}
	public String getSqrq() {
		return sqrq;
	}
	public void setSqrq(String sqrq) {
		this.sqrq = sqrq;
	}
	public String getShzt() {
		return shzt;
	}
	public void setShzt(String shzt) {
		this.shzt = shzt;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	@Override
	public String toString() {
		// Prints the six fields in declaration order; null values appear as null.
		return "TxjlDataDto [sqzh=" + sqzh + ", zhm=" + zhm + ", sqje=" + sqje
				+ ", sqrq=" + sqrq + ", shzt=" + shzt + ", uid=" + uid + "]";
	}



}
