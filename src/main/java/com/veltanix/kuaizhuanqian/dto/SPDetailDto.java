/*
 * Holds a detail response as fourteen public String fields with bean accessors, plus getSycs,
 * which derives a number from zcs and bgkcs. It shares spid, FMediaName, bgkcs, fbt,
 * FMediaImgPath, zcs, ggjz and url with HomeDataDto and adds Types, FMediaPlayPath, ggqx, spjj,
 * gglb and shrq. Nothing links the two classes, so copying between them goes field by field.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 商品详情<br>
 */
public class SPDetailDto {
	public String Types;
	public String spid;
	public String FMediaName;
	public String bgkcs;
	public String fbt;
	public String FMediaImgPath;
	public String FMediaPlayPath;
	public String ggqx;
	public String ggjz;
	public String zcs;
	public String spjj;
	public String gglb;
	public String shrq;
	public String url;
	public String getTypes() {
		return Types;
	}
	public void setTypes(String types) {
		Types = types;
	}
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
	public String getFMediaPlayPath() {
		return FMediaPlayPath;
	}
	public void setFMediaPlayPath(String fMediaPlayPath) {
		FMediaPlayPath = fMediaPlayPath;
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
	public String getZcs() {
		return zcs;
	}
	public void setZcs(String zcs) {
		this.zcs = zcs;
	}
	public String getSpjj() {
		return spjj;
	}
	public void setSpjj(String spjj) {
		this.spjj = spjj;
	}
	public String getGglb() {
		return gglb;
	}
	public void setGglb(String gglb) {
		this.gglb = gglb;
	}
	public String getShrq() {
		return shrq;
	}
	public void setShrq(String shrq) {
		this.shrq = shrq;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 剩余次数 = 总次数-访问次数
	 */
	public String getSycs() {
		// Same computation as HomeDataDto.getSycs: parse zcs and bgkcs as ints and subtract, so
		// zcs "20" with bgkcs "5" yields "15". A null or non-numeric value throws
		// NumberFormatException, the result goes negative when bgkcs exceeds zcs, and it is
		// computed on each call rather than stored.
		return (Integer.parseInt(zcs) - Integer.parseInt(bgkcs)) + "";
	}
	@Override
	public String toString() {
		// getSycs is not printed, since no field backs it.
		return "SPDetailDto [Types=" + Types + ", spid=" + spid
				+ ", FMediaName=" + FMediaName + ", bgkcs=" + bgkcs + ", fbt="
				+ fbt + ", FMediaImgPath=" + FMediaImgPath + ", FMediaPlayPath="
				+ FMediaPlayPath + ", ggqx=" + ggqx + ", ggjz=" + ggjz
				+ ", zcs=" + zcs + ", spjj=" + spjj + ", gglb=" + gglb
				+ ", shrq=" + shrq + ", url=" + url + "]";
	}

}
