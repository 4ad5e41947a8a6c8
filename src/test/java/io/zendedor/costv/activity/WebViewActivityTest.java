/*
 * Robolectric tests that build WebViewActivity from the intent MainActivity starts for Dart's
 * open_web_view. They check the title bar, progress bar, back and close controls, and how
 * intercepted links and messages from the page's script become result codes and data. In the login
 * case the result is handed back to MainActivity to show the Dart call it yields. A fresh
 * MainActivity is launched before each test, and openWebView keeps Dart's reply in pending.
 */
package io.zendedor.costv.activity;

import static io.zendedor.costv.activity.MainActivityTest.WEB_VIEW;
import static io.zendedor.costv.activity.MainActivityTest.assertCalls;
import static io.zendedor.costv.activity.MainActivityTest.webViewArguments;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.flutter.view.FlutterView;
import io.zendedor.costv.R;
import io.zendedor.costv.account.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * A complete token payload; the incomplete-token test removes accountName from it.
     */
    private static final String TOKEN = "{\"userId\":\"1\",\"accessToken\":\"tok\",\"accountName\":\"ann\",\"expiresIn\":3600}";
    private MainActivity main;
    private FlutterView dart;
    /**
     * Reply to the latest open_web_view; only a login result answers it.
     */
    private FlutterView.Reply pending;

    @Before
    public void launchMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterView();
    }

    /** Dart asks for the web view; the page is built from the intent that MainActivity started. */
    private WebViewActivity openWebView(boolean dark) {
        pending = dart.send(WEB_VIEW, "open_web_view", webViewArguments(dark));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The page must be started for a result with request code 10001. Its intent then builds
        // WebViewActivity, so the page sees the same extras.
        assertEquals(10001, request.requestCode);
        return Robolectric.buildActivity(WebViewActivity.class, request.intent).setup().get();
    }

    /** The page has loaded, and its script posts the message. */
    private static void postFromPage(WebViewActivity activity, String pageUrl, String type, String data) throws Exception {
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        // The shadow runs the client's page-load callbacks on each loadUrl, and idling lets them
        // finish, so the bridge sees pageUrl as the loaded page before the message arrives.
        web.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(pageUrl);
        shadowOf(getMainLooper()).idle();
        ((WebViewActivity.JsBridge) web.getJavascriptInterface("costvClient"))
                .postMessage(new JSONObject().put("type", type).put("data", data).toString());
    }

    @Test
    public void openWebViewShowsThePageAndItsControls() {
        WebViewActivity dark = openWebView(true);
        // Opening the page sets fade-in and fade-out transitions on MainActivity.
        assertEquals(R.anim.anim_activity_fade_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.anim_activity_fade_out, shadowOf(main).getPendingTransitionExitAnimationResourceId());
        assertEquals("Help", ((TextView) dark.findViewById(R.id.text_view_title)).getText().toString());
        // Dark pages show the title bar; light ones hide it, as checked below.
        assertEquals(View.VISIBLE, dark.findViewById(R.id.linear_title).getVisibility());
        WebView webView = dark.findViewById(R.id.web_view);
        assertEquals("https://cos.tv/help", shadowOf(webView).getLastLoadedUrl());

        ProgressBar progress = dark.findViewById(R.id.progress_bar);
        // At 40 the bar shows 40; reaching 100 resets it to 0.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(0, progress.getProgress());

        // With history, the back key steps back once and keeps the page open; the back button
        // finishes it regardless.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(dark.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(dark.isFinishing());
        dark.findViewById(R.id.button_back).performClick();
        assertTrue(dark.isFinishing());

        WebViewActivity light = openWebView(false);
        assertEquals(View.GONE, light.findViewById(R.id.linear_title).getVisibility());
        light.findViewById(R.id.button_close).performClick();
        assertTrue(light.isFinishing());
    }

    @Test
    public void pageMessagesAndVideoLinksBecomeResultsForDart() throws Exception {
        WebViewActivity page = openWebView(false);
        WebView webView = page.findViewById(R.id.web_view);
        // A video play link is intercepted, so true means it is not loaded. Its last path segment,
        // 42, becomes the data for result code 1.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://cos.tv/videos/play/42"));
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals("42", shadowOf(page).getResultIntent().getStringExtra("data"));

        postFromPage(page, "https://cos.tv/user", "openVideoPlayPage", "{\"videoId\":\"9\"}");
        // openVideoPlayPage sets result 4 but leaves the page open.
        assertEquals(4, shadowOf(page).getResultCode());
        assertFalse(page.isFinishing());

        UserSession.accessToken = "old";
        // Logout sets result 3 and clears the stored access token. With data null the message has
        // no data key, since JSONObject.put with a null value removes the key.
        postFromPage(page, "https://cos.tv/user", "logout", null);
        assertEquals(3, shadowOf(page).getResultCode());
        assertNull(UserSession.accessToken);

        WebViewActivity login = openWebView(false);
        postFromPage(login, "https://cos.tv/login", "setAccessTokenInfo", TOKEN);
        assertTrue(login.isFinishing());
        assertEquals("tok", UserSession.accessToken);
        // The two activities are built separately, so the test hands the login result to
        // MainActivity itself. Dart then gets the raw token string, and the pending open_web_view
        // is answered with true.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertCalls(dart.invoked(WEB_VIEW), "login_info", TOKEN);
        assertEquals(true, pending.result);
    }

    @Test
    public void bridgeIgnoresOtherPagesAndIncompleteTokens() throws Exception {
        WebViewActivity page = openWebView(false);
        // Ignored in turn: a host that only begins with the expected one, plain http, and a token
        // without accountName. The result code stays at its default of 0 and the page stays open.
        postFromPage(page, "https://cos.tv.example/login", "setAccessTokenInfo", TOKEN);
        postFromPage(page, "http://cos.tv/login", "logout", null);
        postFromPage(page, "https://cos.tv/login", "setAccessTokenInfo", TOKEN.replace("\"accountName\":\"ann\",", ""));
        assertFalse(page.isFinishing());
        assertEquals(0, shadowOf(page).getResultCode());
    }
}
