/*
 * Pairs a Types string with a list of JdtjListDataDto entries kept in date; setDate stores the
 * given list reference itself.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 攻略推荐<br>
 */
public class JdtjListDto {

	public String Types;
	public List<JdtjListDataDto> date;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public List<JdtjListDataDto> getDate() {
		return date;
	}

	public void setDate(List<JdtjListDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "JdtjListDto [Types=" + Types + ", date=" + date + "]";
	}

}
