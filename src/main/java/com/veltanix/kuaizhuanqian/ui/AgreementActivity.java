/*
 * Reads both extras once. Only src decides the fallback: a src without a title shows an empty
 * title, while a missing src replaces both the title and the page.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

/**
 * Shows the "src" extra under the "title" extra; without extras, the bundled user agreement.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_activity);
		String title = getIntent().getStringExtra("title");
		String src = getIntent().getStringExtra("src");
		if (src == null) {
			title = "用户协议";
			src = "file:///android_asset/user_agreement.html";
		}
		((TextView) findViewById(R.id.agreement_title)).setText(title);
		findViewById(R.id.agreement_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.agreement_webview);
		// Without a WebViewClient, a tapped link would be handed to another app; the default
		// client keeps navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(src);
	}
}
