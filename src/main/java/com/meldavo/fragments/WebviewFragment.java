/*
 * Shows either a remote page or an inline HTML string in a WebView, with a progress bar that stays
 * up while a page loads. newInstance chooses the content, and onCreateView applies the settings,
 * clears cookies, loads that content and installs a client that decides where each tapped link
 * goes. mailto and tel links go to other apps, PDFs open through a viewer URL, meglink and meg-
 * links go to FragmentLauncher, and all other links load in the same WebView. The back key walks
 * the WebView history, and link and htmlString are carried through the saved-state bundle.
 */
package com.meldavo.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

public class WebviewFragment extends BaseFragment {

	WebView webView;
	ProgressBar progressBar;
	private String link = null;
	private String title = null;
	private String htmlString = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The link takes precedence: if both link and htmlString are given, htmlString is dropped.
	 * Null arguments leave the matching field null.
	 */
	public static WebviewFragment newInstance(String title, String link, String htmlString) {
		WebviewFragment f = new WebviewFragment();
		if (title != null) {
			f.title = title;
		}
		if (link != null) {
			f.link = link;
		} else if (htmlString != null) {
			f.htmlString = htmlString;
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView) view.findViewById(R.id.webview);

		setWebViewPreferences();
		setWebviewClient();
		return view;
	}

	@Override
	public void onResume() {
		// The title is a localization key resolved through LocalizationManager, and an empty title
		// leaves the activity title unchanged.
		if (isTitleUpdateAllowed() && !TextUtils.isEmpty(title)) {
			getActivity().setTitle(LocalizationManager.getString(title));
		}
		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDestroyView() {
		if (webView != null) {
			// Swapping in a plain WebViewClient detaches the anonymous client, so page callbacks
			// that arrive after the view is gone no longer touch this fragment's progress bar or
			// dialogs.
			webView.setWebViewClient(new WebViewClient());
		}
		webView = null;
		super.onDestroyView();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bResult = false;
		// The back key is handled only on ACTION_UP, so one press moves back one page. When there
		// is no history the method returns false and leaves the key to other handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (webView != null)
			&& webView.canGoBack()) {
			webView.goBack();
			// A history entry of about:blank is taken to be the inline HTML page, so the page is
			// rebuilt from htmlString.
			if (!TextUtils.isEmpty(htmlString) && webView.getUrl().equalsIgnoreCase("about:blank")) {
				webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
			}
			bResult = true;
		}
		return bResult;
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}

	@Override
	public void saveInstanceState(Bundle bundle) {
		super.saveInstanceState(bundle);

		// Only the content is saved, not the title; a null field is stored as null and restored as
		// null.
		bundle.putString("link", link);
		bundle.putString("htmlString", htmlString);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			link = savedInstanceState.getString("link");
			htmlString = savedInstanceState.getString("htmlString");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setWebViewPreferences() {

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setFocusableInTouchMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// Each time the view is created, every cookie in the WebView cookie store is removed, so
		// no page starts with cookies from an earlier visit.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		// If both link and htmlString are empty, nothing loads and the progress bar set visible in
		// onCreateView is never hidden.
		if (!TextUtils.isEmpty(link)) {
			// The wide viewport is used only for remote pages; inline HTML gets just the medium
			// default zoom.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webView.loadUrl(link);
		} else if (!TextUtils.isEmpty(htmlString)) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		}

	}

	private void setWebviewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Because the method always returns true, the WebView never navigates by itself,
				// and each branch either loads the URL explicitly or hands it off.
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app available to handle this link
					}
				} else {
					if (url.endsWith("pdf") || url.endsWith("PDF")) {
						// PDFs are shown through the Google Docs viewer
						if (!url.startsWith("http://docs.google") && !url.startsWith("https://docs.google")) {
							String pdfUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
							webView.loadUrl(pdfUrl);
						} else {
							// A URL already on docs.google is loaded as is, so a viewer URL whose
							// embedded target ends in pdf is not wrapped a second time.
							webView.loadUrl(url);
						}
					} else {
						if (url.startsWith("meglink") || url.startsWith("meg-")) {
							// The link goes to FragmentLauncher with an empty title, 0 and null,
							// and the WebView stays on its current page.
							FragmentLauncher.handleMeglink(getActivity(), "", url, 0, null);
						} else {
							webView.loadUrl(url);
						}
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is shown again for every navigation, because onPageFinished hides it.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@TargetApi(11)
			@Override
			public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {

				// The user chooses per error. Continue lets the load go on, while Cancel stops it
				// and clears the WebView's remembered SSL decisions, so the next error prompts
				// again.
				AlertDialog.Builder sslErrorPromptBuilder = new AlertDialog.Builder(getActivity());
				sslErrorPromptBuilder
						.setTitle(getActivity().getResources().getString(R.string.ssl_error_title))
						.setMessage(getActivity().getResources().getString(R.string.ssl_error_message))
						.setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								sslErrorHandler.proceed();
							}
						}).setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							@Override
							public void onClick(DialogInterface dialog, int id) {
								sslErrorHandler.cancel();
								webView.clearSslPreferences();
							}
						});
				sslErrorPromptBuilder.show();
			}
		});

	}
}
