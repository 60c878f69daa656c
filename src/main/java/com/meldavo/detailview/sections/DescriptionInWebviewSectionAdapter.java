/*
 * Shows a description column as HTML in a WebView and routes link taps either to the app's meglink
 * handler or to system apps. getView inflates a fixed layout, sets up the WebView and its client,
 * then copies the cursor's first row into ContentValues. It rewrites the stored HTML's font size
 * and first two universal selectors, then loads it as UTF-8 HTML. getCount returns one when the
 * cursor has rows, so the section appears once.
 */
package com.meldavo.detailview.sections;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;

import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class DescriptionInWebviewSectionAdapter extends MegCursorAdapter {

    Context context;
    View view;
    WebView webView;
    String databaseColumn;

    public DescriptionInWebviewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String databaseColumn) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.databaseColumn = databaseColumn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This fixed layout is used here, so the layout argument given to the constructor has no
        // effect on this view.
        view = mInflater.inflate(R.layout.detail_view_section_description_item, null);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The WebView takes no focus and is not a scroll container, and its scroll bars are off,
        // so it sits in the section as static content.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setScrollContainer(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains("meglink") || url.startsWith("meg-")) {
                    FragmentLauncher.handleMeglink((FragmentActivity) context, "", url, 0, null);
                } else {
                    if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
                        FragmentLauncher.handleMeglink((FragmentActivity) context, "", url, 0, null);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            // If no app can handle the mailto: or tel: link, the exception is
                            // swallowed and the tap does nothing.
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app available to handle this link
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // On an SSL error the user is asked. Continue calls proceed on the handler, while
            // Cancel cancels the load and clears the WebView's stored SSL preferences.
            @Override
            public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                AlertDialog.Builder sslErrorPromptBuilder = new AlertDialog.Builder(context);
                sslErrorPromptBuilder.setTitle(context.getResources().getString(R.string.ssl_error_title)).setMessage(context.getResources().getString(R.string.ssl_error_message)).setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sslErrorHandler.proceed();
                    }
                }).setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sslErrorHandler.cancel();
                        webView.clearSslPreferences();
                    }
                });
                sslErrorPromptBuilder.show();
            }
        });

        Cursor cursor = getCursor();
        // Nothing is loaded when the cursor has no first row or the column's value is null or
        // empty, so the WebView stays blank.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            String descriptionValue = contentValues.getAsString(databaseColumn);
            if (!TextUtils.isEmpty(descriptionValue)) {
                descriptionValue = getDescriptionToSupportedHtmlFormat(descriptionValue);
                webView.loadDataWithBaseURL(null, descriptionValue, "text/html", "utf-8", null);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        return cursor != null && cursor.getCount() > 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the font size from the integer resource named "xsmall" plus the app's font style. It
     * replaces only the first literal "font-size: 11pt;" with that size, so for a size of 9 it
     * becomes "font-size: 9pt;". Pattern.quote makes "*" literal, and the two calls turn the first
     * two asterisks into "body". Text that lacks these exact substrings is returned unchanged.
     */
    private String getDescriptionToSupportedHtmlFormat(String descriptionText) {
        int size = context.getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));
        System.out.println("Description text font size:" + size);
        String result = descriptionText;
        result = result.replaceFirst(Pattern.quote("font-size: 11pt;"), "font-size: " + size + "pt;");
        result = result.replaceFirst(Pattern.quote("*"), "body");
        result = result.replaceFirst(Pattern.quote("*"), "body");
        return result;
    }
}
