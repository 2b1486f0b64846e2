/*
 * Holds one list entry as nine public String fields, each mirrored by a getter and setter;
 * CouponsListDto keeps these entries in its date list.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 优惠券列表<br>
 */
public class CouponsListDataDto {

	/**
	 * Fields are public, so code may write them directly and skip the setters; no setter validates
	 * or converts, so each value keeps whatever text was assigned, null included.
	 */
	public String id;
	public String yhjmc;
	public String yhjje;
	public String mjje;
	public String yhjsl;
	public String qssj;
	public String gqsj;
	public String sfsy;
	public String spid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYhjmc() {
		return yhjmc;
	}

	public void setYhjmc(String yhjmc) {
		this.yhjmc = yhjmc;
	}

	public String getYhjje() {
		return yhjje;
	}

	public void setYhjje(String yhjje) {
		this.yhjje = yhjje;
	}

	public String getMjje() {
		return mjje;
	}

	public void setMjje(String mjje) {
		this.mjje = mjje;
	}

	public String getYhjsl() {
		return yhjsl;
	}

	public void setYhjsl(String yhjsl) {
		this.yhjsl = yhjsl;
	}

	public String getQssj() {
		return qssj;
	}

	public void setQssj(String qssj) {
		this.qssj = qssj;
	}

	public String getGqsj() {
		return gqsj;
	}

	public void setGqsj(String gqsj) {
		this.gqsj = gqsj;
	}

	public String getSfsy() {
		return sfsy;
	}

	public void setSfsy(String sfsy) {
		this.sfsy = sfsy;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	@Override
	public String toString() {
		// Each value is wrapped in single quotes, and a null field prints as 'null', since string
		// concatenation turns null into that word.
		return "CouponsListDataDto{" +
                "id='" + id + '\'' +
                ", yhjmc='" + yhjmc + '\'' +
                ", yhjje='" + yhjje + '\'' +
                ", mjje='" + mjje + '\'' +
                ", yhjsl='" + yhjsl + '\'' +
                ", qssj='" + qssj + '\'' +
                ", gqsj='" + gqsj + '\'' +
                ", sfsy='" + sfsy + '\'' +
                ", spid='" + spid + '\'' +
                '}';
	}
}
