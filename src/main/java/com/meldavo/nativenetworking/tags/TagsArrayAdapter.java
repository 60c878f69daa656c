/*
 * Backs a spinner through ArrayAdapter's standard text-view binding on the given resource. Its Tag
 * type parameter shadows the tags.Tag class, so the element type is whatever the caller supplies.
 * The MEGAdapter methods do nothing or return null or 0.
 */
package com.meldavo.nativenetworking.tags;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldavo.adapters.MEGAdapter;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An array adapter for displaying tags in a spinner.
 */
public class TagsArrayAdapter<Tag> extends ArrayAdapter<Tag> implements MEGAdapter {

    /**
     * The list is handed to ArrayAdapter as its backing data, and textViewResId names the TextView
     * inside res that ArrayAdapter fills for each row.
     */
    public TagsArrayAdapter(Context context, int res, int textViewResId, ArrayList<Tag> objects) {
        super(context, res, textViewResId, objects);
    }

    @Override
    public void initFrom(ContentValues cv, Hashtable<String, Object> instanceObjects) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int decodeAdapterIndex(int arg0) {
        // Returns 0 for every input.
        return 0;
    }

    @Override
    public MEGAdapter getAdapterWithItemIndex(int arg0) {
        return null;
    }

    @Override
    public void setImageServiceComponents(AdapterView<?> listOrGridView, ImageServiceActivityComponent activity, int resizeH) { }
}
