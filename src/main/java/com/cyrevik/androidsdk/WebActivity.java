/*
 * Shows a web page from the "url" extra in a JavaScript-enabled WebView and sends the user back to
 * the host app on leaving. Back first walks the WebView history; when no history is left, the
 * app's launcher activity is started, and the close image is wired to a listener holding this
 * activity.
 */
package com.cyrevik.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebActivity extends Activity {

    private WebView webView;

    final void openMainApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
                getApplicationContext().getPackageName());
        startActivity(launchIntent);
    }

    final void onCloseClicked() {
        openMainApp();
    }

    @Override
    public void onBackPressed() {
        // History is used up first. Only when none is left does it open the host app and then let
        // the activity finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            openMainApp();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webView);
        findViewById(R.id.imageView).setOnClickListener(new CloseClickListener(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new UrlOverrideClient(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles BACK at key-down so the WebView goes back a page when it can; otherwise the
        // default handling ends in onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes only this activity, without opening the host app.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
