/*
 * Runs one GET request off the main thread and turns the JSON body into an object of the given
 * class. onPreExecute only warns with a toast when no network is connected; the request still
 * runs. fetch returns the cleaned body, one of two timeout messages, or null. onPostExecute hands
 * that result to dispatchResult on the main thread, which toasts the timeout messages, parses
 * anything else with fastjson and sends the object to the handler. A null result, from a non-200
 * status, an empty body or any other error, ends without any message.
 */
package com.veltanix.kuaizhuanqian.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 异步方式获取数据后,再放入指定对象中
 */
public class DtoRequestTask<T> extends AsyncTask<String, Integer, String> {

	private Context context;
	private Class<T> dtoClass;
	private Handler handler;

	/**
	 * Context shows toasts, dtoClass is passed with the body to JSON.parseObject, and handler
	 * receives the result.
	 */
	public DtoRequestTask(Context context, Class<T> dtoClass, Handler handler) {
		this.context = context;
		this.dtoClass = dtoClass;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		if(!AppUtils.isNetworkConnected(context)){
			Toast.makeText(context, "请打开网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is used as the URL; any further parameters are ignored.
		return fetch(params);
	}

	@Override
	protected void onPostExecute(String result) {
		dispatchResult(result);
	}

	/**
	 * 以GET方式请求url[0], 返回去掉头尾"["和"]"的结果; 超时时返回提示文字
	 */
	@SuppressWarnings("deprecation")
	protected String fetch(String... url) {
		String tempResult = null;
		final HttpGet request = new HttpGet(url[0]);
		Log.v("SJZX--request", url[0]);
		final HttpClient client = new DefaultHttpClient();
		// Sets a 20 s connect timeout and a 40 s read timeout. Each maps to its own message in the
		// catch blocks below.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 40000);
		try {
			tempResult = "";
			final HttpResponse response = client.execute(request);
			// A non-200 status leaves tempResult empty, which falls through to return null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				tempResult = AppUtils.readStream(response.getEntity().getContent()).trim();
			}
			//去掉头尾的"["和"]"
			if(tempResult.startsWith("[")) {
				tempResult = tempResult.substring(1, tempResult.length());
			}
			if(tempResult.endsWith("]")) {
				tempResult = tempResult.substring(0,tempResult.length() - 1);
			}
			if (tempResult != null && !tempResult.equals("")){ //非空时去掉回车符
				tempResult = tempResult.replaceAll("\r", "");
				Log.v("SJZX--result", tempResult);
				return tempResult;
			}
		} catch (ConnectTimeoutException e1) {
			// These two strings double as sentinels: dispatchResult matches them by exact
			// equality, so any change to their text here must be made there too.
			return "请求超时，请检查网络";
		} catch (SocketTimeoutException e2) {
			return "读取超时，请检查网络";
		}catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// releases the connection and its socket
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	protected void dispatchResult(String s) {
		super.onPostExecute(s);
		if (s != null) {
			if(s.equals("请求超时，请检查网络") || s.equals("读取超时，请检查网络")){
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}else{
				try {
					// The result goes to the handler as msg.obj; on JSONException only a toast is
					// shown and no message is sent.
					Object t = JSON.parseObject(s, dtoClass);
					// Message.obtain takes a message from the shared pool. what stays 0, so the
					// receiver can tell results apart only by obj.
					Message msg = Message.obtain();
					msg.obj = t;
					Log.v("SJZX--dto--->", t.toString());
					handler.sendMessage(msg);
				} catch (JSONException e) {
					Toast.makeText(context, "JSONException", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
