/*
 * Displays one configurable tab entry in a WebView, driven by a type, a value and a description
 * read from a ContentValues row in setValues. A link type loads the value as a URL, and a detail
 * type turns the description into a local page and loads it; other types load nothing here. A
 * custom WebViewClient handles every navigation: mail and phone links go to other apps, PDFs go to
 * an online viewer, app-specific links go to FragmentLauncher, and everything else stays in the
 * same WebView. The fields are saved and restored through the BaseFragment state hooks, and the
 * back key walks WebView history before leaving the screen.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MoreTabFragment extends BaseFragment {
    /**
     * These are compared case-insensitively against type; only TYPE_LINK and TYPE_DETAIL change
     * what onCreateView shows.
     */
    public static final String TYPE_MARKET = "market";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_DETAIL = "detail";

    private String title;
    private String description;
    private String type;
    private String value;
    WebView webView;
    ContentValues moreTabValues;
    /**
     * Read when showWebView runs, so it must be set before onCreateView to take effect.
     */
    boolean useWideViewPort = false;

    public MoreTabFragment() {

    }

    /**
     * Must run before onCreateView, which dereferences type; a row without a type value makes
     * onCreateView throw a NullPointerException.
     */
    @Override
    public void setValues(String title, ContentValues values) {
        moreTabValues = values;
        type = values.getAsString(EntityColumns.MORE_TAB.TYPE);
        description = values.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
        this.title = title;
        // For the link type this value is the URL to load.
        this.value = values.getAsString(EntityColumns.MORE_TAB.VALUE);

    }

    public void setUseWideViewPort(boolean useWideViewPort) {
        this.useWideViewPort = useWideViewPort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.more_tab_item, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) view.findViewById(R.id.more_tab_webview);

        // A scale of 0 lets the WebView pick its default scale, which works together with the
        // overview mode and viewport settings applied later.
        webView.setInitialScale(0);

        if (type.equalsIgnoreCase(TYPE_LINK)) {
            showWebView(progressBar, value);
        } else if (type.equalsIgnoreCase(TYPE_DETAIL)) {
            if (description != null) {
                // The progress bar is hidden at once when there is no description, because no page
                // load will fire onPageFinished.
                showWebView(progressBar, getDescriptionUrl(getActivity(), description));
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    private void showWebView(final ProgressBar progressBar, String link) {

        // All settings are applied before loadUrl so the first page is rendered with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(useWideViewPort);
        webView.setFocusableInTouchMode(true);

        // The wide viewport pairs with the FAR zoom level to show more of a wide page; otherwise
        // the MEDIUM zoom level is used.
        if (useWideViewPort) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        webView.getSettings().setBuiltInZoomControls(true);
        
        
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl(link);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Every branch ends in the final return true, so the WebView never navigates on
                // its own and each link is handled here.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // If no app handles the mailto or tel link, it is silently ignored and the
                        // page stays as is.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app available to handle this link
                    }
                } else if (url.endsWith("pdf") || url.endsWith("PDF")) {
                    // PDFs are shown through the Google Docs viewer
                    if (!url.startsWith("http://docs.google") && !url.startsWith("https://docs.google")) {
                        String browserUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
                        webView.loadUrl(browserUrl);
                    } else {
                        webView.loadUrl(url);
                    }

                } else if (url.startsWith("meglink") || url.startsWith("meg-")) {
                    // App-specific links leave the WebView and are handled by FragmentLauncher
                    // with an empty title.
                    FragmentLauncher.handleMeglink(getActivity(), "", url, 0, null);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown again on each page start and hidden in onPageFinished, so redirects and
                // in-page navigations toggle the bar.
                progressBar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onReceivedSslError(final WebView webView,
                    final SslErrorHandler sslErrorHandler, SslError sslError) {
                // The load stays paused until the user chooses: Continue calls proceed, Cancel
                // calls cancel.
                AlertDialog.Builder sslErrorPromptBuilder = new AlertDialog.Builder(getActivity());
                sslErrorPromptBuilder
                        .setTitle(
                                getActivity().getResources().getString(R.string.ssl_error_title))
                        .setMessage(
                                getActivity().getResources().getString(
                                        R.string.ssl_error_message))
                        .setPositiveButton(LocalizationManager.getString("continue"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        sslErrorHandler.proceed();
                                    }

                                })
                        .setNegativeButton(LocalizationManager.getString("cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        sslErrorHandler.cancel();
                                        // Clearing the stored SSL preferences means a later error
                                        // on the same host prompts again instead of reusing an
                                        // earlier decision.
                                        webView.clearSslPreferences();
                                    }
                                });
                sslErrorPromptBuilder.show();
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        // These keys must match the ones read in restoreInstanceState; moreTabValues and
        // useWideViewPort are not saved.
        outState.putString(EntityColumns.MORE_TAB.TITLE, title);
        outState.putString("description", description);
        outState.putString("type", type);
        outState.putString("link", value);

    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(EntityColumns.MORE_TAB.TITLE);
            description = savedInstanceState.getString("description");
            type = savedInstanceState.getString("type");
            value = savedInstanceState.getString("link");
        }
    }

    /**
     * Writes the description to a cache file and returns its file URL.
     */
    private String getDescriptionUrl(Context context, String data) {
        // The file name is fixed, so each detail tab overwrites the same cache file.
        File file = new File(context.getCacheDir(), "description.html");
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write(data);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The URL is returned even if writing failed, in which case the WebView may load a stale
        // or missing file.
        return "file://" + file.getAbsolutePath();
    }

    /**
     * Sets title.
     */
    @Override
    public void onResume() {
        // The title is set before super.onResume, and only when isTitleUpdateAllowed returns true.
        if(isTitleUpdateAllowed()) getActivity().setTitle(title);
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(!EventsManager.getInstance().isKMApp()) addHomeMenuItem(menu);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP steps back, and the event is consumed only when the WebView has history.
        // Otherwise false lets the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (getView() != null) {
                    // Looked up from the current view rather than the webView field, so a detached
                    // fragment with no view falls through to false.
                    WebView web = (WebView) getView().findViewById(R.id.more_tab_webview);
                    if (web != null) {
                        if (web.canGoBack()) {
                            web.goBack();
                            return true;
                        }
                    }
                }
                
            }
        }
        return false;
    }

}
