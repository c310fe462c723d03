/*
 * Builds one app-wide WebView that loads a fixed start URL with JavaScript, storage and zoom
 * enabled and a script bridge attached. Callers get the shared holder from getInstance, call
 * initWebview once with a Context, then take the view from getWebView, which returns null until
 * initWebview has run. Tapped links with tel, mailto or sms schemes, and any URL containing
 * whatsapp, are handed to external apps through the global Application; other URLs stay in the
 * view.
 */
package com.quatevik.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.quatevik.android.R;
import com.quatevik.android.vassonic.MyApplication;

public class WebviewUtils {
    /**
     * Replaced with a new view on each initWebview call.
     */
    WebView webView = null;
    private static String TAG = WebviewUtils.class.getSimpleName();
    /**
     * Public and static, so changing it affects later initWebview calls.
     */
    public static String url = "https://www.quatevik.com/";
    /**
     * Created lazily by getInstance; destroyWebUtils sets it back to null, so the next getInstance
     * returns a fresh holder with no WebView.
     */
    static WebviewUtils webviewUtils;
    public void initWebview(Context context){
        // Built on the application context rather than the passed one, while the color lookup and
        // the script bridge below still use the passed context.
        webView = new WebView(context.getApplicationContext());
        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of any page whose certificate check fails; no path
                // lets it proceed.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);


            }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The schemes are prefix matches, but whatsapp is matched anywhere, so an
                    // https page whose path merely contains that word also leaves the WebView.
                    if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")|| url.contains("whatsapp")){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the intent is started from the Application,
                        // not from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        try {
                            // If no app handles the URI, the exception is only printed and true is
                            // still returned, so the WebView does not navigate either.
                            MyApplication.globalApp.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Only when there is no hit-test result and the URL is non-empty is it loaded
                    // explicitly in this view and the navigation claimed; otherwise the default
                    // handling decides.
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (!TextUtils.isEmpty(url) && result == null) {
                        view.loadUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                }
            });

        // Settings are applied before the first loadUrl, so the start page already runs with them.
        initSettings(webView.getSettings());
        webView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        // This replaces the transparent color set just above, so black is what shows.
        webView.setBackgroundResource(R.color.black);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Page scripts can call the FirebaseLogin object through the global name FirebaseAuth; it
        // is given this same WebView.
        webView.addJavascriptInterface(new FirebaseLogin(context, webView), "FirebaseAuth");
        webView.loadUrl(url);
                    }
    /**
     * Returns null before initWebview has run on this holder.
     */
    public WebView getWebView(){
        return webView;
    }

    private void initSettings(WebSettings mWebSettings) {
        try {
            // Only this call is guarded; a failure is printed and the remaining settings are still
            // applied.
            mWebSettings.setJavaScriptEnabled(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setSavePassword(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setUseWideViewPort(true);
        // The marker is appended to the platform user agent with no separating space.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + "app/quateVik");
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
       mWebSettings.setDomStorageEnabled(true);
       mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
       mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
    public void destroy(){
        webView.getSettings().setBuiltInZoomControls(true);
    }
    /**
     * Returns the shared holder, creating an empty one with no WebView on the first call or after
     * destroyWebUtils.
     */
    public static WebviewUtils getInstance() {
            if(webviewUtils==null)
                webviewUtils = new WebviewUtils();
            return webviewUtils;
    }
    /**
     * Drops the holder without destroying its WebView.
     */
    public static void destroyWebUtils(){
        if(webviewUtils!=null){
            webviewUtils = null;
        }
    }
}
