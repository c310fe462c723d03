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

    public FirebaseLogin(Context context, WebView webView) {
        activity = (PreBrowserActivity) context;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                webView.evaluateJavascript("firebaseLoginResult(" + msg.arg1 + ")", null);
            }
        };
    }

    @JavascriptInterface
    public void facebookLogin() {
        handler.post(() -> activity.facebookLogin(handler));
    }

    @JavascriptInterface
    public void googleLogin() {
        handler.post(() -> activity.googleLogin(handler));
    }

    @JavascriptInterface
    public void logout() {
        handler.post(activity::firebaseLogout);
    }
}
