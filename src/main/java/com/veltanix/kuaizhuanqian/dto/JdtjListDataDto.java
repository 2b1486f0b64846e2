/*
 * Plain holder for one list entry: six public String fields, each with a getter and setter that
 * read or write the field directly. No parsing happens, so id, addtime and url keep whatever text
 * was stored, and each stays null until set; toString prints all six in declaration order.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 攻略推荐的数据<br>
 */
public class JdtjListDataDto {

	public String id;
	public String title;
	public String fbt;
	public String dhtp;
	public String addtime;
	public String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFbt() {
		return fbt;
	}

	public void setFbt(String fbt) {
		this.fbt = fbt;
	}

	public String getDhtp() {
		return dhtp;
	}

	public void setDhtp(String dhtp) {
		this.dhtp = dhtp;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "JdtjListDataDto [id=" + id + ", title=" + title + ", fbt=" + fbt
				+ ", dhtp=" + dhtp + ", addtime=" + addtime + ", url=" + url + "]";
	}

}
