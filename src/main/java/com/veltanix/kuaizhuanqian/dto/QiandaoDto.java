/*
 * Holds four public String fields, Types, ts, jb and isqd, each with a getter and setter, and
 * prints all four in toString.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 签到提交状态<br>
 */
public class QiandaoDto {
	public String Types;
	/**
	 * No field is parsed here; isqd and the rest keep the raw text assigned.
	 */
	public String ts;
	public String jb;
	public String isqd;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getJb() {
		return jb;
	}

	public void setJb(String jb) {
		this.jb = jb;
	}

	public String getIsqd() {
		return isqd;
	}

	public void setIsqd(String isqd) {
		this.isqd = isqd;
	}

	@Override
	public String toString() {
		return "QiandaoDto [Types=" + Types + ", ts=" + ts + ", jb=" + jb
				+ ", isqd=" + isqd + "]";
	}

}
