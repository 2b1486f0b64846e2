/*
 * Runs an HTTP GET off the main thread and turns a JSON array reply into a list of the given
 * class, which it hands to a Handler as Message.obj. fetch runs in doInBackground, and
 * handleResult runs on the main thread in onPostExecute. Timeouts pass between them as fixed
 * message strings; any other failure, and any non-200 or empty reply, passes as null, which
 * handleResult ignores.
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ListRequestTask<T> extends AsyncTask<String, Integer, String> {
	private Context context;
	private Class<T> dataClass;
	private Handler handler;

	public ListRequestTask(Context context, Class<T> clazz, Handler handler) {
		this.context = context;
		this.dataClass = clazz;
		this.handler = handler;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		// With no connection this only shows a toast; the task is not cancelled, so the request
		// still goes out.
		if(!AppUtils.isNetworkConnected(context))
		{
			Toast.makeText(context, "请打开网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return fetch(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String fetch(String... params) {
		HttpGet request = new HttpGet(params[0]);
		Log.v("SJZX--request", params[0]);
		HttpClient httpclient = new DefaultHttpClient();
		// Connecting may take up to 20 seconds and each read up to 40 seconds before the timeout
		// strings below are returned.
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
			// A non-200 status leaves jsonResult empty, so the method falls through to return
			// null.
			if (jsonResult != null && !jsonResult.equals("")) {
				String cleanResult = jsonResult.replaceAll("\r", "");
				Log.v("SJZX--result", cleanResult);
				return cleanResult;
			}
		} catch (ConnectTimeoutException cte) {
			return "请求超时，请检查网络";
		} catch (SocketTimeoutException ste) {
			return "读取超时，请检查网络";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// releases the connection and its socket
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	protected void handleResult(String result) {
		super.onPostExecute(result);
		if (result != null) {
			// These exact strings come from fetch; changing them on one side but not the other
			// would send the timeout text to the JSON parser.
			if (result.equals("请求超时，请检查网络")
					|| result.equals("读取超时，请检查网络")) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			} else {
				try {
					List<T> dto = JSON.parseArray(result, dataClass);
					Message msg = Message.obtain();
					// The receiving Handler gets what 0 and must cast obj to a List of the
					// requested class.
					msg.obj = dto;
					Log.v("SJZX--dto--->", dto.toString());
					handler.sendMessage(msg);
				} catch (JSONException e) {
					Toast.makeText(context, "JSONException", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

}
