package com.meldavo.adapters;

import android.content.ContentValues;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

/*
 * This interface extends the Adapter interface adding functionality like initializing the instance with data from ContentValues
 * and an object Hashtable
 */
public interface MEGAdapter extends Adapter {

	/**
	 * Fills the adapter from ContentValues and the given object table.
	 */
	void initFrom(ContentValues values, Hashtable<String, Object> msObjects);
	boolean isEnabled(int position);
	MEGAdapter getAdapterWithItemIndex(int position);
	/**
	 * Maps a list position to an index within the adapter that owns it.
	 */
	int decodeAdapterIndex(int position);
	String getTitle();
	void setImageServiceComponents(AdapterView<?> listView, ImageServiceActivityComponent imageServiceComponents, int position);
}
