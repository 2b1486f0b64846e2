/*
 * Pairs a Types string with a list of ZcListDataDto entries; setDate stores the caller's list
 * itself, and toString prints Types and the list.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 众筹列表<br>
 */
public class ZcListDto {

	public String Types;
	public List<ZcListDataDto> date;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public List<ZcListDataDto> getDate() {
		return date;
	}

	public void setDate(List<ZcListDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "ZcListDto [Types=" + Types + ", date=" + date + "]";
	}


}
