/*
 * Holds a WebView so the page it is set on can pause it; pause calls WebView.onPause.
 */
package com.evdelia.webaxn.ui;

import android.webkit.WebView;

/** The page's web content, paused with the activity. */
public class WebPageHandler {
    private final WebView webView;

    public WebPageHandler(WebView webView) {
        this.webView = webView;
    }

    public void pause() {
        webView.onPause();
    }
}
