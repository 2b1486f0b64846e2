/*
 * Pairs a Types string with a list of CouponsListDataDto entries held in the field date.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 优惠券列表<br>
 */
public class CouponsListDto {

	public String Types;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	/**
	 * setDate keeps the caller's list reference, so later changes to that list show up here.
	 */
	public List<CouponsListDataDto> date;

	public List<CouponsListDataDto> getDate() {
		return date;
	}

	public void setDate(List<CouponsListDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "CouponsListDto{" +
                "Types='" + Types + '\'' +
                ", date=" + date +
                '}';
	}

}
