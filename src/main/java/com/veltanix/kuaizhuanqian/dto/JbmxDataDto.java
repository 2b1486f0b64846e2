/*
 * Plain holder of three public String fields, each also reachable through a getter and setter.
 * Nothing is parsed or converted, so addtime and jb stay as the text given, and each is null until
 * set.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 金币明细的数据<br>
 */
public class JbmxDataDto {

	public String lx;
	public String addtime;
	public String jb;

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getJb() {
		return jb;
	}

	public void setJb(String jb) {
		this.jb = jb;
	}

	@Override
	public String toString() {
		return "JbmxDataDto [lx=" + lx + ", addtime=" + addtime + ", jb=" + jb + "]";
	}

}
