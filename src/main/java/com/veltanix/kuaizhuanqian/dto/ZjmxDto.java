/*
 * Pairs a Types string with a list of ZjmxDataDto entries in the public field date, reachable
 * directly or through getDate and setDate.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 转出明细<br>
 */
public class ZjmxDto {
	public String Types;
	public List<ZjmxDataDto> date;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public List<ZjmxDataDto> getDate() {
		return date;
	}

	public void setDate(List<ZjmxDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "ZjmxDto [Types=" + Types + ", date=" + date + "]";
	}

}
