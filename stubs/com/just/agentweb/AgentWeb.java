// Stand-in: AgentWeb (not served).
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
  private ViewGroup parent;
  private ViewGroup.LayoutParams params;
  private WebView webView;

  public static AgentWeb with(Activity activity) {
    return new AgentWeb();
  }

  public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
    this.parent = parent;
    this.params = params;
    return this;
  }

  /**
   * Does nothing here, whereas AgentWeb hides its progress indicator.
   */
  public AgentWeb closeIndicator() {
    return this;
  }

  public AgentWeb setWebView(WebView webView) {
    this.webView = webView;
    return this;
  }

  public AgentWeb createAgentWeb() {
    parent.addView(webView, params);
    return this;
  }
}
