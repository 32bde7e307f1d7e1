/*
 * Loads a server page into a WebView. The URL is the "server_url" property followed by the key
 * from getKey, and the title comes from getTitleRes. Both are hooks that subclasses override to
 * show a fixed page. onCreate calls them, so the overrides take effect before anything loads.
 */
package com.calverix.ttt.ui.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calverix.ttt.R;
import com.calverix.ttt.ui.MyActionBarActivity;

/**
 * Shows the server's help page for a key ({server_url}{key}) in a WebView. Here the key comes from
 * the "agreement.key" extra; the fee introduction and verify screens give fixed keys.
 */
public class AgreementActivity extends MyActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setupActionBar(getTitleRes());

		WebView webView = (WebView) findViewById(R.id.activity_agreement_webview);
		// Links on the page open here rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The key is appended as it is, so server_url must already end where the key's path
		// begins.
		webView.loadUrl(getApp().properties.getProperty("server_url") + getKey());
	}

	/**
	 * Subclasses return a fixed key here instead of reading the extra.
	 */
	protected String getKey() {
		return getIntent().getStringExtra("agreement.key");
	}

	protected int getTitleRes() {
		return R.string.setting_agreement;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
