/*
 * Holds eight public String fields, each with a getter and setter, and a quoted toString; nothing
 * here checks or converts a value.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 登录dto<br>
 */
public class LoginDto {

	// 状态码
	public String Types;
	//用户名
	public String uname;
    //用户id
	public String uid;
	//积分
	public String JF;
	//现金
	public String XJ;
	//姓名
	public String xm;
	//是否实名
	public String SH;
	//邀请码
	public String YQM;




	/**
	 * Accessors only read and write the public fields, so setting a field directly has the same
	 * effect as calling its setter.
	 */
	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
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

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getSH() {
		return SH;
	}

	public void setSH(String sH) {
		SH = sH;
	}

	public String getYQM() {
		return YQM;
	}

	public void setYQM(String yQM) {
		YQM = yQM;
	}

	@Override
	public String toString() {
		// Values are wrapped in single quotes, so an empty string shows as '' and a null as
		// 'null', which tells the two apart.
		return "LoginDto{" +
                "Types='" + Types + '\'' +
                ", uname='" + uname + '\'' +
                ", uid='" + uid + '\'' +
                ", JF='" + JF + '\'' +
                ", XJ='" + XJ + '\'' +
                ", xm='" + xm + '\'' +
                ", SH='" + SH + '\'' +
                ", YQM='" + YQM + '\'' +
                '}';
	}
}
