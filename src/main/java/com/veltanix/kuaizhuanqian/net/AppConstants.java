/*
 * Holds the server endpoints and the share text. The base hosts come from system properties, with
 * defaults; appUrl and ggzsUrl are joined from websiteUrl once, when the class loads, so
 * reassigning websiteUrl later leaves them unchanged.
 */
package com.veltanix.kuaizhuanqian.net;

public class AppConstants {

	public static String websiteUrl = System.getProperty("app.websiteUrl", "http://www.newsapp.example");
	public static String smsApiUrl = System.getProperty("app.smsHost", "http://203.0.113.10") + "/msg/HttpBatchSendSM?account=YOUR_ACCOUNT&pswd=YOUR_PASSWORD&needstatus=true&product=YOUR_PRODUCT_ID";
	public static  String wechatAppId = "YOUR_WECHAT_APP_ID";
	public static  String shareMessage = "你观看的信息来自一款有看头、有赚头的App，关注下载【爱虾看】，获取更多资讯，更多收入！";
	public static  String appUrl = websiteUrl + "/app/app.aspx?";
	public static  String ggzsUrl = websiteUrl + "/ggzs/index.html";
}
