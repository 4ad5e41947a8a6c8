/*
 * Hosts one web page in a full-screen WebView and turns certain navigations and JavaScript bridge
 * messages into activity results for the caller. onCreate reads the url, title and is_dark extras,
 * binds the views and then configures the WebView, so the fields that readIntentExtras fills are
 * in place before initViews and setupWebView use them. The WebViewClient records the page that is
 * loading in currentPageUrl, and JsBridge accepts messages only while that URL is on the cos.tv
 * site. Result codes are 1 for an intercepted video-play link, 2 for token info, 3 for logout and
 * 4 for an open-video request; codes 2 and 3 also close the screen.
 */
package io.zendedor.costv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.zendedor.costv.R;

import io.zendedor.costv.account.UserSession;

import io.zendedor.costv.model.JsMessage;

import io.zendedor.costv.util.InsetsUtils;
import io.zendedor.costv.util.JsonParser;
import io.zendedor.costv.util.Logger;
import io.zendedor.costv.util.ScreenUtils;

public class WebViewActivity extends Activity {
	private ConstraintLayout rootLayout;
	private ImageButton backButton, closeButton;
	private TextView titleView;
	private ProgressBar progressBar;
	private WebView webView;
	private WebSettings webSettings;

	private String url = "", title = "";
	private boolean darkMode;
	/**
	 * Written in onPageStarted and read in JsBridge.postMessage, which WebView calls on its own
	 * background thread rather than the UI thread; volatile makes the latest page URL visible to
	 * that thread.
	 */
	private volatile String currentPageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		// Keeps the display on for as long as this window is shown, for example while a page plays
		// media.
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_webview);

		// 读取意图信息
		readIntentExtras();
		// 绑定控件
		initViews();
		// 设置组件
		setupWebView();
	}

	private void readIntentExtras() {
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// With no extras, url and title stay "" and darkMode stays false, so no page loads and the
		// title bar stays hidden.
		if (bundle != null) {
			url = bundle.getString("url", "");
			title = bundle.getString("title", "");
			darkMode = bundle.getBoolean("is_dark", false);
		}
	}

	private void initViews() {
		rootLayout = findViewById(R.id.layout_root);
		backButton = findViewById(R.id.button_back);
		closeButton = findViewById(R.id.button_close);
		titleView = findViewById(R.id.text_view_title);
		progressBar = findViewById(R.id.progress_bar);
		webView = findViewById(R.id.web_view);
		LinearLayout titleLayout = findViewById(R.id.linear_title);

		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();
		// The fallback is full width and one title_height tall, so the margin below still has
		// params to go on.
		if (layoutParams == null) {
			layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.title_height));
		}
		// The top margin is set to the top inset offset derived from the status bar height, so the
		// title area starts below the status bar.
		layoutParams.topMargin = InsetsUtils.getTopOffset(this, ScreenUtils.getStatusBarHeight(this));
		rootLayout.setLayoutParams(layoutParams);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setText(title);
		// The title bar is shown only when is_dark was passed as true; otherwise the page fills
		// the area under the status bar with no title row.
		titleLayout.setVisibility(darkMode ? View.VISIBLE : View.GONE);
	}

	private void setupWebView() {
		webSettings = webView.getSettings();
		// JavaScript must be on for the page to reach the costvClient bridge, and storage lets
		// site scripts keep their DOM state.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDomStorageEnabled(true);

		// Pages reach the bridge as the global object costvClient, for example
		// costvClient.postMessage(jsonString).
		webView.addJavascriptInterface(new JsBridge(), "costvClient");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String uri) {
				Logger.log("WebViewActivity shouldOverrideUrlLoading url = ", uri);

				if (uri.startsWith("https://cos.tv")) {
					Uri parsedUri = Uri.parse(uri);
					if (parsedUri != null && parsedUri.getPath().startsWith("/videos/play/") && parsedUri.getPathSegments().size() == 3) {
						String id = parsedUri.getPathSegments().get(2);
						if (!TextUtils.isEmpty(id)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("data", id);
							intent.putExtras(bundle);
							// The activity is not finished here; the result is only handed back
							// once the user leaves the screen.
							setResult(1, intent);
							return true;
						}
					}
				}

				return super.shouldOverrideUrlLoading(view, uri);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				Logger.log("WebViewActivity Override url = ", url);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				currentPageUrl = url;
				Logger.log("WebViewActivity onPageStarted url = ", url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				// At 100 the bar goes back to 0, so an empty bar means the page has finished
				// loading.
				if (newProgress < 100) {
					progressBar.setProgress(newProgress);
				} else if (newProgress == 100) {
					progressBar.setProgress(0);
				}
			}

			@Override
			public void onReceivedTitle(WebView webView, String title) {

			}
		});
	}

	private static boolean isSiteUrl(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl)) return false;
		Uri pageUri = Uri.parse(pageUrl);
		String host = pageUri.getHost();
		return "https".equalsIgnoreCase(pageUri.getScheme()) && "cos.tv".equalsIgnoreCase(host);
	}

	public class JsBridge {

		@JavascriptInterface
		public void postMessage(String msg) {
			if (TextUtils.isEmpty(msg)) return;
			// Messages are dropped unless the page now loading or shown is on the cos.tv site,
			// which keeps other pages from using the bridge.
			if (!isSiteUrl(currentPageUrl)) return;
			Logger.log("WebViewActivity postMessage msg = ", msg);
			JsMessage message = JsonParser.fromJson(msg, JsMessage.class);
			if (message == null || TextUtils.isEmpty(message.getType())) return;

			switch (message.getType()) {
				case "setAccessTokenInfo":
					if (!TextUtils.isEmpty(message.getData())) {
						// The data field holds a nested JSON string that is parsed a second time;
						// all three strings must be non-empty and expiresIn non-zero, or the
						// message is ignored.
						JsMessage.AccessTokenPayload payload = JsonParser.fromJson(message.getData(), JsMessage.AccessTokenPayload.class);
						if (payload != null && !TextUtils.isEmpty(payload.getUserId()) && !TextUtils.isEmpty(payload.getAccessToken())
								&& !TextUtils.isEmpty(payload.getAccountName()) && payload.getExpiresIn() != 0) {
							UserSession.accessToken = payload.getAccessToken();

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The raw nested JSON goes back to the caller, not the parsed payload.
							bundle.putString("data", message.getData());
							intent.putExtras(bundle);
							setResult(2, intent);
							finish();
						}
					}
					break;
				case "logout":
					// Clears the stored token before returning result 3 with no data.
					UserSession.accessToken = null;
					setResult(3);
					finish();
					break;
				case "openVideoPlayPage":
					JsMessage.OpenVideoPayload payload = JsonParser.fromJson(message.getData(), JsMessage.OpenVideoPayload.class);
					if (payload != null && !TextUtils.isEmpty(payload.getVideoId())) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("data", message.getData());
						intent.putExtras(bundle);
						// Unlike the token case, this leaves the page open; result 4 is delivered
						// when the activity later finishes.
						setResult(4, intent);
					}
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loads an empty page and clears the history before the view is detached and
			// destroyed; webView is then nulled so this block runs once.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first; only on the first page does it fall
		// through to the default behaviour and close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
