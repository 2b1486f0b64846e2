/*
 * Plain data holder for one banner page. Its fields are public, with getters and setters that read
 * and write them directly. Nothing is checked or defaulted, so each String starts null and ad
 * starts false until set, and toString prints all four fields.
 */
package com.veltanix.kuaizhuanqian.dto;

/**
 * 广告条的一页<br>
 */
public class AdDto {

	public String imgUrl;
	public String targetUrl;
	public String title;
	public boolean ad;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isAd() {
		return ad;
	}

	public void setAd(boolean ad) {
		this.ad = ad;
	}

	@Override
	public String toString() {
		return "AdDto [imgUrl=" + imgUrl + ", targetUrl=" + targetUrl
				+ ", title=" + title + ", ad=" + ad + "]";
	}

}
