/*
 * Sends the SDK's HTTP traffic: download fetches a URL and returns the body as a string, or null
 * on any failure, and postJson sends a gzip-compressed JSON body and reports whether the status
 * was 200. Both send a user agent built from the app package, device, locale and screen, and both
 * disconnect the connection in a finally block.
 */
package com.cyrevik.androidsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpHelper {
	
	private static String buildUserAgent(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		Configuration cf = ctx.getResources().getConfiguration();
		int height, width;
		
		// Width takes widthPixels in landscape and heightPixels otherwise, so when the metrics
		// follow the orientation it holds the longer side; the format prints height first.
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = dm.widthPixels;
			height = dm.heightPixels;
			
		} else {
			width = dm.heightPixels;
			height = dm.widthPixels;
		}
		
		String bundleName = "", bundleVersion = "";
		
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 16384);
			bundleName = info.packageName;
			bundleVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		// Argument 12, the model, appears twice; Build.ID, BRAND and MANUFACTURER fill slots 7, 8
		// and 11.
		return String.format("%1$s/%2$s (%3$s; U; Android %4$s; %5$s-%6$s; %12$s Build/%7$s; %8$s; gzip) %9$dX%10$d %11$s %12$s SDK/%13$s",
				bundleName, bundleVersion,
				System.getProperty("os.name", "Linux"), android.os.Build.VERSION.RELEASE,
				cf.locale.getLanguage().toLowerCase(), cf.locale.getCountry().toLowerCase(),
				android.os.Build.ID,	
				android.os.Build.BRAND,
				height, width,
				android.os.Build.MANUFACTURER,
				android.os.Build.MODEL,
				"1.2.2");
	}
	
	public static String download(Context ctx, String surl) {
		HttpURLConnection connection = null;
		
		try {
			URL url = new URL(surl);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestProperty("accept-encoding", "gzip");
			connection.setRequestProperty("user-agent", buildUserAgent(ctx));
			
			// An HTTP error status makes getInputStream throw, so it ends in the IOException
			// branch and returns null.
			InputStream dd = connection.getInputStream();
			
			if ("gzip".equals(connection.getContentEncoding())) {
				dd = new GZIPInputStream(dd);
			}
			
			dd = new BufferedInputStream(dd);
			return readStream(dd);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
			
		} finally {
			if (connection != null) {
				connection.disconnect();	
			}
		}
	}
	
	/**
	 * Joins lines with their line breaks removed, decoding with the platform default charset, and
	 * closes the stream.
	 */
	private static String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String line;
		while((line = r.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}
	
	public static boolean postJson(Context ctx, String surl, String content) {
		HttpURLConnection connection = null;
		
		try {
			URL url = new URL(surl);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("user-agent", buildUserAgent(ctx));
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Content-Encoding", "gzip");
			
			GZIPOutputStream gipo = new GZIPOutputStream(connection.getOutputStream());
			
			OutputStreamWriter writer = new OutputStreamWriter(gipo);
			writer.write(content);
			writer.flush();
			// Closing finishes the gzip stream and writes its trailer, which must happen before
			// the response is requested.
			writer.close();
			
			// Any status other than 200, including 201 or 204, counts as failure.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			} else {
				return false;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
			
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		
	}
}
