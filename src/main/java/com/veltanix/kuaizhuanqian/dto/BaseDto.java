/*
 * Wraps a single public String Types, readable directly or through its getter and setter.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 自定义数据<br>
 */
public class BaseDto {
	public String Types;

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	@Override
	public String toString() {
		return "BaseDto [Types=" + Types + "]";
	}

}
