/*
 * Performs the same GET request as DtoRequestTask, with the same timeouts, bracket stripping and
 * timeout messages, but keeps the body as text. onPreExecute warns when offline, fetch runs in the
 * background, and onPostExecute passes the result to handleResult. handleResult only shows a toast
 * for the two timeout messages. Bodies and null are not acted on here; handleResult is protected,
 * so a subclass can override it to use them.
 */
package com.veltanix.kuaizhuanqian.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpStringTask extends AsyncTask<String, Integer, String> {

	private Context context;
	public HttpStringTask(Context context) {
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
		if(!AppUtils.isNetworkConnected(context)){
			Toast.makeText(context, "请打开网络连接", Toast.LENGTH_SHORT).show();
		} 
	}

	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is used as the URL.
		return fetch(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	@SuppressWarnings("deprecation")
	protected String fetch(String... url) {
		String tempResult = null;
		final HttpGet request = new HttpGet(url[0]);
		Log.v("kuaizhaoyun--request", url[0]);
		final HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 40000);		
		try {
			
			tempResult = "";
			final HttpResponse response = client.execute(request);
			// A non-200 status leaves "" and ends in null, the same as an empty body.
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
				Log.v("kuaizhaoyun--result", tempResult);
				return tempResult;
			}
		} catch (ConnectTimeoutException e1) {
			// Returned rather than thrown, so handleResult can tell these from a body by exact
			// string match.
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

	protected void handleResult(String result) {
		super.onPostExecute(result);
		if (result != null) {
			if(result.equals("请求超时，请检查网络") || result.equals("读取超时，请检查网络")){
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
