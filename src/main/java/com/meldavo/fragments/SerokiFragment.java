/*
 * Shows a WebView whose starting page comes from newInstance, either the given link or the event's
 * configured link, so newInstance must set urlToLoad before onCreateView runs the first load.
 * onCreate builds two device-identifier headers, and every load attaches them only when the target
 * host matches the configured link's host. The WebViewClient takes over every navigation: custom
 * app links become a tab-change broadcast, tel and mailto links go to Utils helpers, and all other
 * URLs pass through loadPage. loadPage picks the cache mode from connectivity and remembers the
 * last URL in the event's shared preferences for error recovery. After each page finishes, the
 * options menu is rebuilt so its back and forward items follow the WebView history.
 */
package com.meldavo.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.DeviceUuidFactory;
import com.meldavo.utils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Fragment, which provides a webView with SEROKI.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SerokiFragment extends BaseFragment {

    // shared preference key to store the last visited url in the seroki's web view
    static String LAST_VISITED_SEROKI_URL = "LAST_VISITED_SEROKI_URL";
    // default prefix for seroki's page home
    private static String SEROKI_MEGLINK = "general/seroki";
    /**
     * Page to open. newInstance sets it before the view exists, onCreateView loads it first, and
     * loadPage replaces it on each later navigation.
     */
    String urlToLoad;
    /**
     * Taken in onCreateView and also looked up lazily in isConnected, so a null here is tolerated.
     */
    private ConnectivityManager cm;
    String deviceToken;
    String deviceApid;
    /**
     * Filled once in onCreate and passed only to loads whose host matches the configured link (see
     * isSerokiHost), so the device identifiers are not sent to other hosts.
     */
    private HashMap<String, String> extraHeaders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceToken = DeviceUuidFactory.getDeviceUuid(getActivity());
        // Falls back to the device UUID when no "deviceApid" preference is stored; in that case
        // both headers carry the same value.
        deviceApid = EventsManager.getEventSharedPreferences(getActivity()).getString("deviceApid", DeviceUuidFactory.getDeviceUuid(getActivity()));
        extraHeaders = new HashMap<String, String>();
        extraHeaders.put("X-MEG-Device-Token", deviceToken);
        extraHeaders.put("X-MEG-Push-Token", deviceApid);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.seroki_fragment, null);
        final WebView webView = (WebView) view.findViewById(R.id.webView);
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The first load uses the same host rule as loadPage: the identifier headers for the
        // configured host, an empty header map for any other URL.
        webView.loadUrl(urlToLoad, isSerokiHost(urlToLoad) ? extraHeaders : new HashMap<String, String>());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                try {
                    // Rebuilding the menu here lets onCreateOptionsMenu re-check
                    // canGoBack/canGoForward for the new history. Exceptions are swallowed, e.g.
                    // the NullPointerException thrown when the page finishes after the fragment's
                    // view or activity is gone.
                    getActivity().supportInvalidateOptionsMenu();
                    webView.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                    getView().findViewById(R.id.feathresImage).setVisibility(View.GONE);
                    view.requestFocus();
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                try {
                    if (url.startsWith("meglink://") || url.startsWith("meg-")) {
                        String extractedMeglink = url.replaceFirst("^[^:/]*://", "");
                        Intent intent = new Intent("changeCurrentTab");
                        intent.putExtra("targetList",
                                extractedMeglink.substring(0, extractedMeglink.indexOf("/")));
                        intent.putExtra(EntityColumns.UUID,
                                extractedMeglink.substring(extractedMeglink.indexOf("/") + 1));
                        getActivity().sendBroadcast(intent);
                    } else if (url.startsWith("tel:")) {
                        Utils.callNumber(getActivity(), url.replace("tel:", ""));
                    } else if (url.startsWith("mailto:")) {
                        // Example: "mailto:ADDR?subject=Hi%21" gives address "ADDR" and, after
                        // dropping "subject=" and URL-decoding, the subject "Hi!". Without "?",
                        // the whole remainder is the address and the subject stays empty.
                        String data = url.replace("mailto:", "");
                        int index = data.indexOf('?');
                        String address = data;
                        String subject = "";
                        // the query part with the subject is optional in a mailto link
                        if (index >= 0) {
                            address = data.substring(0, index);
                            subject = URLDecoder.decode(data.substring(index+1).replace("subject=",""), "UTF-8");
                        }
                        Utils.sendEmail(getActivity(), address, subject, null);
                    } else {
                        loadPage(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true for every URL keeps the WebView from navigating by itself, so
                // ordinary links are loaded only through loadPage with its header and cache rules.
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    // The progress bar shown here is hidden again in onPageFinished.
                    getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {

                // The user decides each SSL error: "continue" proceeds with the load; "cancel"
                // aborts it and clears the WebView's stored SSL decisions, so the same error is
                // asked about again next time.
                AlertDialog.Builder sslErrorPromptBuilder = new AlertDialog.Builder(getActivity());
                sslErrorPromptBuilder
                        .setTitle(getActivity().getResources().getString(R.string.ssl_error_title))
                        .setMessage(getActivity().getResources().getString(R.string.ssl_error_message))
                        .setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                sslErrorHandler.proceed();
                            }
                        })
                        .setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                sslErrorHandler.cancel();
                                webView.clearSslPreferences();
                            }
                        });
                sslErrorPromptBuilder.show();

            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // When online, the failed load is stopped and the last URL stored by loadPage is
                // opened instead, falling back to the failing URL when none is stored. When
                // offline, only a toast is shown.
                if (isConnected()) {
                    view.stopLoading();
                    String newUrl = EventsManager.getEventSharedPreferences(getActivity()).getString(LAST_VISITED_SEROKI_URL,
                            failingUrl);
                    loadPage(newUrl);
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection or " + description, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // our title
        getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_matchmaking"));
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(final ActionBarMenu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Back and forward items are added only when the history allows them, so the menu differs
        // from page to page and depends on the invalidations after each load.
        if (((WebView) getView().findViewById(R.id.webView)).canGoBack()) {
            menu
                    .add(Menu.FIRST, R.id.left, 1, LocalizationManager.getString("back"))
                    .setIcon(R.drawable.action_back)
                    .setTitle(LocalizationManager.getString("back"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        addHomeMenuItem(menu);

        if (((WebView) getView().findViewById(R.id.webView)).canGoForward()) {
            menu
                    .add(Menu.FIRST, R.id.right, 1, LocalizationManager.getString("next"))
                    .setIcon(R.drawable.action_forward)
                    .setTitle(LocalizationManager.getString("next"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean itemActionPerformed;
        // Both navigation items report the event as handled even when the WebView cannot move,
        // which keeps the base class from acting on them.
        if (item.getItemId() == R.id.left) {
            if (((WebView) getView().findViewById(R.id.webView)).canGoBack()) {
                ((WebView) getView().findViewById(R.id.webView)).goBack();
            }
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.right) {
            if (((WebView) getView().findViewById(R.id.webView)).canGoForward()) {
                ((WebView) getView().findViewById(R.id.webView)).goForward();
            }
            itemActionPerformed = true;
        } else {
            itemActionPerformed = super.onOptionsItemSelected(item);
        }

        return itemActionPerformed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static SerokiFragment newInstance(String meglink) {
        SerokiFragment serokiFragment = new SerokiFragment();
        // Example: null, "" or any link containing "general/seroki" loads the configured link; any
        // other non-empty link is loaded as given.
        if (!TextUtils.isEmpty(meglink) && !meglink.contains(SEROKI_MEGLINK)) {
            serokiFragment.urlToLoad = meglink;
        } else {
            serokiFragment.urlToLoad = CurrentEventConfigurationProvider.getSerokiLink();
        }
        return serokiFragment;
    }

    /**
     * Needs the fragment's view, since it looks up the WebView through getView(). Online it uses
     * the default cache mode and commits the URL synchronously, so onReceivedError can return to
     * it. Offline it only stores urlToLoad and forces LOAD_CACHE_ONLY, so only cached pages can
     * appear.
     */
    public void loadPage(String url) {
        urlToLoad = url;
        if (isConnected()) {
            ((WebView) getView().findViewById(R.id.webView)).getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            EventsManager.getEventSharedPreferences(getActivity()).edit()
                    .putString(LAST_VISITED_SEROKI_URL, urlToLoad).commit();
        } else {
            ((WebView) getView().findViewById(R.id.webView)).getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        if (isSerokiHost(urlToLoad)) {
            ((WebView) getView().findViewById(R.id.webView)).loadUrl(urlToLoad, extraHeaders);
        } else {
            ((WebView) getView().findViewById(R.id.webView)).loadUrl(urlToLoad);
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Compares only host names, case-insensitively, against the configured link's host. It returns
     * false when either string is empty, and also when the URL has no host (Uri.getHost() returns
     * null, as for "tel:" or "about:blank").
     */
    private static boolean isSerokiHost(String url) {
        String serokiLink = CurrentEventConfigurationProvider.getSerokiLink();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(serokiLink)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String serokiHost = Uri.parse(serokiLink).getHost();
        return host != null && host.equalsIgnoreCase(serokiHost);
    }

    /**
     * A missing active network reports not connected, as does a network that exists but is not
     * connected.
     */
    private boolean isConnected() {
        if (cm == null) {
            cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
