/*
 * Keeps navigation inside the WebView by loading every requested URL in the same view and
 * returning true to mark it handled.
 */
package com.cyrevik.androidsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOverrideClient extends WebViewClient {
    final WebActivity activity;

    UrlOverrideClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
