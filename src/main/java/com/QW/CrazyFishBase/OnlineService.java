/*
 * Shows the page passed in the 'url' extra in a WebView with JavaScript, file access and caching
 * enabled, resolving its layout and view ids by name through QWResouce.
 */
package com.QW.CrazyFishBase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OnlineService extends Activity {
	private WebView web_view;

    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(QWResouce.getIdByName(getApplication(), "layout", "webview"));

            web_view = (WebView)findViewById(QWResouce.getIdByName(getApplication(), "id", "webView"));
            // If the layout has no view named webView, the activity stays open with nothing
            // loaded.
            if (web_view == null) { return ; }
            
            // Expects extras carrying 'url', which both starters in MainBaseActivity supply.
            String url = getIntent().getExtras().getString("url");
            WebSettings websettings = web_view.getSettings();
            websettings.setJavaScriptEnabled(true);
            websettings.setAllowFileAccess(true);
            websettings.setSupportMultipleWindows(true);
            websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            websettings.setAppCacheEnabled(true);

            web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            web_view.setWebViewClient(new WebViewClient());
            web_view.setWebChromeClient(new WebChromeClient());

            web_view.loadUrl(url);
    }

	/**
	 * Public with a View argument, so it can be bound as a click handler; it just closes the page.
	 */
	public void onReturn(View v) {
			this.finish();
	}
}
