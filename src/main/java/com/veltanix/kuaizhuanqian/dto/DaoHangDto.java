/*
 * Carries a Types string, two strings gglb and gglburl, and a list of HomeDataDto entries, the
 * same element type HomeDto uses.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 导航dto<br>
 */
public class DaoHangDto {
	public String gglb;
	public String gglburl;
	public String Types;
	/**
	 * Entries are HomeDataDto, so getSycs can be called on each of them; it parses their zcs and
	 * bgkcs.
	 */
	public List<HomeDataDto> date;

	public String getGglb() {
		return gglb;
	}

	public void setGglb(String gglb) {
		this.gglb = gglb;
	}

	public String getGglburl() {
		return gglburl;
	}

	public void setGglburl(String gglburl) {
		this.gglburl = gglburl;
	}

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public List<HomeDataDto> getDate() {
		return date;
	}

	public void setDate(List<HomeDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "DaoHangDto [gglb=" + gglb + ", gglburl=" + gglburl
				+ ", Types=" + Types + ", date=" + date + "]";
	}

}
