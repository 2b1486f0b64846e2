/*
 * Pairs a Types string with a list of TxjlDataDto entries in date; since those entries hide their
 * fields, readers must use their getters.
 */
package com.veltanix.kuaizhuanqian.dto;

import java.util.List;

/**
 * 提现记录<br>
 */
public class TxjlDto {

	public String Types;
	public List<TxjlDataDto> date;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public List<TxjlDataDto> getDate() {
		return date;
	}

	public void setDate(List<TxjlDataDto> date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "TxjlDto [Types=" + Types + ", date=" + date + "]";
	}
}
