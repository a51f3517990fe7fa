/*
 * Shows the help page, whose URL comes from ContextData, in a WebView with password saving,
 * form-data saving and zoom turned off.
 */
package com.ixleto.cooke.account.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;

public class HelpActivity extends ActivityBase {
	private WebView mweb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getTitleBar().setTitleText("帮助");
		
		setAbContentView(R.layout.account_help_layout);
		mweb = (WebView) findViewById(R.id.html_help);
		mweb.loadUrl(ContextData.getHelpUrl(this));

		mweb.setWebViewClient(new HelloWebViewClient());

		WebSettings webSettings = mweb.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
	}

	/**
	 * Loading each clicked link in the same WebView and returning true keeps navigation inside
	 * this screen instead of handing the link to another app.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
