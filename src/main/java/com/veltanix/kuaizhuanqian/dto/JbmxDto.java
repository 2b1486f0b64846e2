/*
 * Pairs a Types string with a list of JbmxDataDto entries in the public field date, reachable
 * directly or via getDate and setDate.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 金币明细<br>
 */
public class JbmxDto {
	public String Types;
	public List<JbmxDataDto> date;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public List<JbmxDataDto> getDate() {
		return date;
	}

	public void setDate(List<JbmxDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "JbmxDto [Types=" + Types + ", date=" + date + "]";
	}

}
