/*
 * Same shape as JbmxDataDto, with jj in place of jb. It has three public String fields, direct
 * getters and setters, and no checks, and every field is null until set.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 转出明细的数据<br>
 */
public class ZjmxDataDto {

	public String lx;
	public String addtime;
	public String jj;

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

	public String getJj() {
		return jj;
	}

	public void setJj(String jj) {
		this.jj = jj;
	}

	@Override
	public String toString() {
		return "ZjmxDataDto [lx=" + lx + ", addtime=" + addtime + ", jj=" + jj + "]";
	}

}
