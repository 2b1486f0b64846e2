/*
 * Follows the same request flow as the list task but expects one JSON object. It shows a
 * cancelable loading dialog while the GET runs, strips one enclosing pair of square brackets so
 * that a one-element array reply parses as an object, and posts the parsed instance to the Handler
 * as Message.obj. The dialog is created in onPreExecute and is closed in fetch on an unexpected
 * exception, in handleResult, or in onCancelled.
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
import com.veltanix.kuaizhuanqian.ui.LoadingDialog;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ObjectRequestTask<T> extends AsyncTask<String, Integer, String> {
	private Context context;
	private Class<T> dataClass;
	/**
	 * Stays null until onPreExecute finds a network; every later use checks for null.
	 */
	private LoadingDialog progressDialog = null;
	private Handler handler;

	public ObjectRequestTask(Context context, Class<T> clazz, Handler handler) {
		super();
		this.context = context;
		this.dataClass = clazz;
		this.handler = handler;
	}

	@Override
	// 第一个执行方法
	protected void onPreExecute() {
		if (AppUtils.isNetworkConnected(context)) {
			progressDialog = new LoadingDialog(context);
			progressDialog.setCancelable(true);

			if (context != null && progressDialog != null
					&& !progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
			// the request is not sent and onCancelled runs in place of onPostExecute
			cancel(true);
		}
	}

	@Override
	// 第二个执行方法,onPreExecute()执行完后执行
	protected String doInBackground(String... params) {
		return fetch(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String fetch(String... params) {
		HttpGet request = new HttpGet(params[0]);
		Log.v("kuaizhaoyun--request", params[0]);
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				40000);
		try {
			String jsonResult = "";
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				jsonResult = AppUtils.readStream(
						response.getEntity().getContent()).trim();
			}
			// Only the first '[' and the last ']' are removed, once each, so a reply such as
			// [{"a":1}] becomes {"a":1} before parsing.
			if (jsonResult.startsWith("[")) {
				jsonResult = jsonResult.substring(1, jsonResult.length());
			}
			if (jsonResult.endsWith("]")) {
				jsonResult = jsonResult.substring(0, jsonResult.length() - 1);
			}
			if (jsonResult != null && !jsonResult.equals("")) {
				String cleanResult = jsonResult.replaceAll("\r", "");
				Log.v("kuaizhaoyun--result", cleanResult);
				return cleanResult;
			}
		} catch (ConnectTimeoutException cte) {
			// Timeouts return without touching the dialog; handleResult closes it later and shows
			// the string as a toast.
			return "请求超时，请检查网络";
		} catch (SocketTimeoutException ste) {
			return "读取超时，请检查网络";
		} catch (Exception e) {
			// 如果连接失败则关闭 dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog.cancel();
			}
			e.printStackTrace();
		} finally {
			// releases the connection and its socket
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	protected void handleResult(String result) {
		super.onPostExecute(result);
		// 关闭提示信息
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}

		if (result != null) {
			if (result.equals("请求超时，请检查网络")
					|| result.equals("读取超时，请检查网络")) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// A reply that parseObject cannot read throws JSONException, which shows a
					// toast and sends no message.
					T dto = JSON.parseObject(result, dataClass);
					Message msg = Message.obtain();
					msg.obj = dto;
					Log.v("kuaizhaoyun--dto", dto.toString());
					handler.sendMessage(msg);
				} catch (JSONException e) {
					Toast.makeText(context, "JSONException", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (context != null && progressDialog != null) {
			// Runs both for the early cancel in onPreExecute, where no dialog exists, and for a
			// cancel by the caller, where it closes the dialog already shown.
			progressDialog.cancel();
		}
		super.onCancelled();
	}

}
