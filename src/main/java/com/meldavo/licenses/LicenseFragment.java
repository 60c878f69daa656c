/*
 * Shows the app's licenses: the fragment reads a JSON raw resource, parses it into LicenseItem
 * entries, and joins them into one text block in a TextView. readJsonFromRaw and parseLicenseItems
 * are static and can be used on their own.
 */
package com.meldavo.licenses;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.main.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.license_fragment_layout,
				container, false);
		// Any read or parse failure is printed and leaves the text view unset; the view is still
		// returned and the menu invalidated.
		try {
			List<LicenseItem> licenseItems = parseLicenseItems(readJsonFromRaw(
					getActivity(), R.raw.licenses));
			StringBuilder sbBuilder = new StringBuilder();
			sbBuilder.append("");
			for (LicenseItem item : licenseItems) {
				sbBuilder.append(item.getTitle());
				sbBuilder.append("\n\n");
				sbBuilder.append("Copyright (C) " + item.getCopyright());
				sbBuilder.append("\n\n");
				sbBuilder.append(item.getText());
				sbBuilder.append("\n\n\n\n");
			}
			TextView licenseText = (TextView) view
					.findViewById(R.id.license_text);
			licenseText.setText(sbBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		getActivity().supportInvalidateOptionsMenu();
		return view;
	}

	@Override
	public void onResume() {
		// The title is set only when the base fragment's isTitleUpdateAllowed returns true.
		if (isTitleUpdateAllowed()) {
			getActivity().setTitle("Licenses");
		}
		super.onResume();
	}

	/**
	 * Copies the resource one byte at a time until read returns -1; on an IOException whatever was
	 * read so far is returned. The bytes are decoded with the platform default charset.
	 */
	public static String readJsonFromRaw(Context context, int raw) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			InputStream inputStream = context.getResources()
					.openRawResource(raw);
			int i;
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toString();
	}

	public static ArrayList<LicenseItem> parseLicenseItems(String jString)
			throws Exception {

		ArrayList<LicenseItem> list = new ArrayList<LicenseItem>();

		// A null or empty string gives an empty list.
		if (!TextUtils.isEmpty(jString)) {

			JSONObject object = new JSONObject(jString);
			JSONArray array = object.getJSONArray("licences");

			JSONArray itemsArray = new JSONArray();

			// Element 0 is skipped, so a three-element array gives two items.
			for (int i = 1; i < array.length(); i++) {
				itemsArray.put(array.get(i));
			}

			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject menuItemObject = itemsArray.getJSONObject(i);

				// getString throws if a key is missing, and that exception propagates out of the
				// method.
				String title = menuItemObject.getString("title");
				String copyright = menuItemObject.getString("copyright");
				String text = menuItemObject.getString("text");
				LicenseItem menuItem = new LicenseItem(title, copyright, text);
				list.add(menuItem);
			}
		}
		return list;
	}

}
