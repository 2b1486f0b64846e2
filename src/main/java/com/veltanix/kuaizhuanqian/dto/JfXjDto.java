/*
 * Holds nine public String fields with bean accessors: Types, uname, uid, JF, XJ and xm, which
 * LoginDto also has, plus szd, sfz and xb. Nothing here links the two classes, so each must be
 * filled on its own.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 积分明细dto<br>
 */
public class JfXjDto {
	public String Types;
	public String xm;
	public String szd;
	public String sfz;
	public String xb;
	public String uname;
	public String uid;
	/**
	 * JF and XJ, like every field here, are Strings, and nothing converts them to numbers.
	 */
	public String JF;
	public String XJ;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getSzd() {
		return szd;
	}

	public void setSzd(String szd) {
		this.szd = szd;
	}

	public String getSfz() {
		return sfz;
	}

	public void setSfz(String sfz) {
		this.sfz = sfz;
	}

	public String getXb() {
		return xb;
	}

	public void setXb(String xb) {
		this.xb = xb;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getJF() {
		return JF;
	}

	public void setJF(String jF) {
		JF = jF;
	}

	public String getXJ() {
		return XJ;
	}

	public void setXJ(String xJ) {
		XJ = xJ;
	}

	@Override
	public String toString() {
		// Lists all nine fields in declaration order; null values print as null.
		return "JfXjDto [Types=" + Types + ", xm=" + xm + ", szd=" + szd
                + ", sfz=" + sfz + ", xb=" + xb + ", uname=" + uname + ", uid="
                + uid + ", JF=" + JF + ", XJ=" + XJ + "]";
	}

}
