/*
 * Holds one list entry as six public String fields, id, dicid, title, sxrc, spjz and dhtp, each
 * with a getter and setter; ZcListDto keeps a list of these.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 众筹列表<br>
 */
public class ZcListDataDto {

	/**
	 * id and dicid are plain Strings, and nothing here checks them for null, emptiness or
	 * uniqueness.
	 */
	public String id;
	public String dicid;
	public String title;
	public String sxrc;
	public String spjz;
	public String dhtp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDicid() {
		return dicid;
	}

	public void setDicid(String dicid) {
		this.dicid = dicid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSxrc() {
		return sxrc;
	}

	public void setSxrc(String sxrc) {
		this.sxrc = sxrc;
	}

	public String getSpjz() {
		return spjz;
	}

	public void setSpjz(String spjz) {
		this.spjz = spjz;
	}

	public String getDhtp() {
		return dhtp;
	}

	public void setDhtp(String dhtp) {
		this.dhtp = dhtp;
	}

	@Override
	public String toString() {
		// Prints all six fields in declaration order.
		return "ZcListDataDto [id=" + id + ", dicid=" + dicid + ", title="
                + title + ", sxrc=" + sxrc + ", spjz=" + spjz + ", dhtp="
                + dhtp + "]";
	}


}
