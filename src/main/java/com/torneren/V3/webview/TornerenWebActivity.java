/*
 * Shows one web page in a WebView, taking its URL and optional title from the launching intent. A
 * loading view covers the page until progress reaches 100 with no error. A load error swaps in an
 * error view whose retry button reloads the same URL. Links followed inside the page load in this
 * same WebView, which is paused, resumed and destroyed along with the activity.
 */
package com.torneren.V3.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;

/**
 * 加载一个网页的Activity
 * 
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class TornerenWebActivity extends TornerenBaseActivity {

	// Intent extra keys under which callers put the page URL and title as strings.
	public static final String EXTRA_URL = "TornerenWebActivity" + ".web.url";
	public static final String EXTRA_TITLE = "TornerenWebActivity" + ".web.title";

	// Its length is used to cut the prefix off before the asset file name is resolved.
	private static final String ASSET_PREFIX = "android_asset/";

	private WebView webView;

	private RelativeLayout webContentLayout;

	private TornerenLoadingLayout loadingLayout;

	private TornerenHeadView headView;

	private String url;

	// Set by any load error and cleared only by retry. While it is true, reaching full progress
	// does not reveal the page.
	private boolean hasError = false;

	// Stays true until the first load completes. After that, errors from later links still set
	// hasError but no longer replace the shown page with the error view.
	private boolean isLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initViews();
		initData();
	}

	private void initViews() {
		webContentLayout = ViewUtil.findView(this, R.id.web_content_layout);

		headView = ViewUtil.findView(this, R.id.head_view);
		headView.setLeftClickListener(finishClickListener);

		webView = ViewUtil.findView(this, R.id.torneren_web_view);

		loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
		loadingLayout.showLoading();

		WebSettings settings = webView.getSettings();

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		// Pages are always fetched from the network, never from the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= 16) {
			// Cross access from file URLs is turned off on API 16 and later, where these setters
			// exist.
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Callers put the title as text. When it is absent, the help title is used.
			String title = intent.getStringExtra(EXTRA_TITLE);
			if (title != null) {
				headView.setCenterStr(title);
			} else {
				headView.setCenterStr(R.string.more_item_use_help);
			}

			url = intent.getStringExtra(EXTRA_URL);
			// Bundled pages are named "android_asset/<file>"; they open from the assets in the
			// app's language where there is such a copy.
			if (url != null && url.startsWith(ASSET_PREFIX)) {
				url = HostConfig.getAssetUrl(url.substring(ASSET_PREFIX.length()));
			}
			LogUtil.debug("url = " + url);
			webView.loadUrl(url);
		}
		else {
			finish();
		}
	}

	private View.OnClickListener finishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The WebView is made invisible rather than gone, so the layout keeps its space while
			// the error view sits on top.
			if (isLoading) {
				view.stopLoading();
				loadingLayout.setVisibility(View.VISIBLE);
				loadingLayout.showErrorWithListener(retryClickListener);
				webView.setVisibility(View.INVISIBLE);
			}
			hasError = true;
		}
	};

	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the flag before reloading lets onProgressChanged hide the loading view once
			// the retry reaches 100.
			hasError = false;
			loadingLayout.showLoading();
			if (webView != null) {
				webView.loadUrl(url);
			}
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress can still reach 100 after an error, so hasError keeps the error view up in
			// that case.
			if (newProgress >= 100 && !hasError) {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
				if (webView != null) {
					// isLoading becomes false only while the WebView still exists, which ends
					// error-view handling for later errors.
					isLoading = false;
					webView.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is detached before it is destroyed. The field is then nulled so the null
			// checks in the listeners skip it afterwards.
			webContentLayout.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
