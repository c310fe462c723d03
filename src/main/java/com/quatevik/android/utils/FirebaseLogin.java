/*
 * JavascriptInterface methods run on a WebView background thread, so each one is posted to the
 * main-thread Handler. There the Handler checks the page's current URL and runs the job only on
 * the site's address. The activity receives the same Handler and reports back with a Message whose
 * arg1 is passed to the page.
 */
package com.quatevik.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quatevik.android.vassonic.PreBrowserActivity;

// The page's bridge; the result (1 signed in, 2 failed, 3 cancelled) goes back to firebaseLoginResult
public class FirebaseLogin {
    private final PreBrowserActivity activity;
    private final Handler handler;
    private final WebView webView;

    public FirebaseLogin(Context context, WebView webView) {
        // The context must be a PreBrowserActivity, or this cast throws.
        activity = (PreBrowserActivity) context;
        this.webView = webView;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                webView.evaluateJavascript("firebaseLoginResult(" + msg.arg1 + ")", null);
            }
        };
    }

    @JavascriptInterface
    public void facebookLogin() {
        onSite(() -> activity.facebookLogin(handler));
    }

    @JavascriptInterface
    public void googleLogin() {
        onSite(() -> activity.googleLogin(handler));
    }

    @JavascriptInterface
    public void logout() {
        onSite(activity::firebaseLogout);
    }

    private void onSite(Runnable job) {
        handler.post(() -> {
            if (webView.getUrl().startsWith(WebviewUtils.url)) job.run();
        });
    }
}
