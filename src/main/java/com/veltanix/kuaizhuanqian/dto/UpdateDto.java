/*
 * Holds three String fields with direct accessors. The field Types starts with a capital letter,
 * so setTypes assigns it without this (the lowercase parameter doesn't shadow it), and toString
 * labels it Types.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 版本更新<br>
 */
public class UpdateDto {

	public String Types;
	public String vid;
	public String url;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "UpdateDto [Types=" + Types + ", vid=" + vid + ", url=" + url + "]";
	}

}
