/*
 * Holds one list entry as eight public String fields with bean accessors, plus getSycs, which
 * derives a number from two of them; HomeDto and DaoHangDto both keep lists of it.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 首页List当中数据<br>
 */
public class HomeDataDto {

	public String spid;
	public String FMediaName;
	public String bgkcs;
	public String fbt;
	public String FMediaImgPath;
	public String zcs;
	public String ggjz;
	public String url;

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getFMediaName() {
		return FMediaName;
	}

	public void setFMediaName(String fMediaName) {
		FMediaName = fMediaName;
	}

	public String getBgkcs() {
		return bgkcs;
	}

	public void setBgkcs(String bgkcs) {
		this.bgkcs = bgkcs;
	}

	public String getFbt() {
		return fbt;
	}

	public void setFbt(String fbt) {
		this.fbt = fbt;
	}

	public String getFMediaImgPath() {
		return FMediaImgPath;
	}

	public void setFMediaImgPath(String fMediaImgPath) {
		FMediaImgPath = fMediaImgPath;
	}

	public String getZcs() {
		return zcs;
	}

	public void setZcs(String zcs) {
		this.zcs = zcs;
	}

	public String getGgjz() {
		return ggjz;
	}

	public void setGgjz(String ggjz) {
		this.ggjz = ggjz;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/*
	 * 剩余次数 = 总次数-访问次数
	 */
	public String getSycs() {
		// Parses both strings as base-10 ints and subtracts, e.g. zcs "10" and bgkcs "3" give "7";
		// a null, blank or non-numeric value throws NumberFormatException, a bgkcs above zcs gives
		// a negative result, and the int subtraction wraps on overflow.
		return (Integer.parseInt(zcs) - Integer.parseInt(bgkcs)) + "";
	}

	@Override
	public String toString() {
		return "HomeDataDto [spid=" + spid + ", FMediaName=" + FMediaName
                + ", bgkcs=" + bgkcs + ", fbt=" + fbt + ", FMediaImgPath="
                + FMediaImgPath + ", zcs=" + zcs + ", ggjz=" + ggjz + ", url="
                + url + "]";
	}

}
