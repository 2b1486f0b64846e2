/*
 * Pairs a Types string with a list of HomeDataDto entries held in date.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 首页当中的列表 list<br>
 */
public class HomeDto {

	public String Types;
	public List<HomeDataDto> date;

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
		// Prints only Types, so the date list is left out of the text.
		return "HomeDto [Types=" + Types + "]";
	}

}
