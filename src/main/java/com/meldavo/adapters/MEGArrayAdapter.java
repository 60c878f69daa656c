/*
 * Plain ArrayAdapter that meets MEGAdapter with fixed answers: it acts as its own only
 * sub-adapter, each position maps to itself, it has no title, and initFrom and
 * setImageServiceComponents do nothing.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

public class MEGArrayAdapter<T> extends ArrayAdapter<T> implements MEGAdapter {

	public MEGArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public void initFrom(ContentValues values, Hashtable<String, Object> msObjects) { }
	
	/**
	 * With a single adapter there is no offset to remove: position 5 decodes to 5.
	 */
	public int decodeAdapterIndex(int position) {
		return position;
	}
	
	public MEGAdapter getAdapterWithItemIndex(int position) {
		return this;
	}


	public String getTitle() {
		return null;
	}


	public void setImageServiceComponents(AdapterView<?> listView, ImageServiceActivityComponent imageServiceComponents, int position) {

	}


}
