/*
 * Holds one list entry as seven public String fields with bean accessors; XSQKDto keeps a list of
 * them.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 限时抢空<br>
 */
public class XSQKDataDto {
	/**
	 * Shares spid, FMediaName, bgkcs, fbt, FMediaImgPath, ggqx and ggjz with SPDetailDto but has
	 * no zcs, so unlike it and HomeDataDto there is no getSycs here.
	 */
	public String spid;
	public String FMediaName;
	public String bgkcs;
	public String fbt;
	public String FMediaImgPath;
	public String ggqx;
	public String ggjz;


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
	public String getGgqx() {
		return ggqx;
	}
	public void setGgqx(String ggqx) {
		this.ggqx = ggqx;
	}
	public String getGgjz() {
		return ggjz;
	}
	public void setGgjz(String ggjz) {
		this.ggjz = ggjz;
	}



	@Override
	public String toString() {
		// Prints all seven fields, and nulls appear as the word null.
		return "XSQKDataDto [spid=" + spid + ", FMediaName=" + FMediaName
				+ ", bgkcs=" + bgkcs + ", fbt=" + fbt + ", FMediaImgPath="
				+ FMediaImgPath + ", ggqx=" + ggqx + ", ggjz=" + ggjz + "]";
	}

}
