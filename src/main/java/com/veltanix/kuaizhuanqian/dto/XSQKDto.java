/*
 * Pairs a Types string with a list of XSQKDataDto entries in date; toString prints both, and the
 * list prints each entry through its own toString.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 限时抢空<br>
 */
public class XSQKDto {

	public String Types;
	public List<XSQKDataDto> date;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public List<XSQKDataDto> getDate() {
		return date;
	}

	public void setDate(List<XSQKDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "XSQKDto [Types=" + Types + ", date=" + date + "]";
	}

}
