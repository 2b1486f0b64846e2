/*
 * Holds a detail response as seven public String fields, Types included, each with a getter and
 * setter; unlike the list wrappers it carries no nested list.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 攻略详情<br>
 */
public class JdtjDetailDto {
	public String Types;
	public String title;
	public String addtime;
	public String dhtp;
	public String spjj;
	public String gglb;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getDhtp() {
		return dhtp;
	}

	public void setDhtp(String dhtp) {
		this.dhtp = dhtp;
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

	/**
	 * Declared after the other accessors, yet it is an ordinary member like the rest and appears
	 * last in toString.
	 */
	public String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Prints all seven fields, and null ones appear as the word null.
		return "JdtjDetailDto [Types=" + Types + ", title=" + title
                + ", addtime=" + addtime + ", dhtp=" + dhtp + ", spjj=" + spjj
                + ", gglb=" + gglb + ", url=" + url + "]";
	}

}
