/*
 * Stores one row of values plus an extra dictionary, and can wrap each row view inside an inflated
 * container layout. A caller sets the container layout id, then passes each row view through
 * addMarginToView. The container must hold a child with the android content id, which the row view
 * replaces.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

public abstract class MEGBaseAdapter extends BaseAdapter implements MEGAdapter {

	protected ContentValues cursorValues;
	protected Hashtable<String, Object> instanceObject;
	protected int containerLayoutId;
	
	public View addMarginToView(int position, View convertView){
		// The tag check skips views this adapter has already wrapped, so a recycled container is
		// not wrapped a second time. An id of 0 turns wrapping off and the view comes back
		// unchanged.
		if (convertView.getTag() != this && containerLayoutId != 0) {
			Context context = convertView.getContext();
			ViewGroup container = getWrapperView(context, position);
			View content = container.findViewById(android.R.id.content);
	
			if (content != null){
				ViewGroup contentParent = (ViewGroup) content.getParent();
				int index = contentParent.indexOfChild(content);
				android.view.ViewGroup.LayoutParams contentParams = content.getLayoutParams();
				
				// A view can have only one parent, so it is detached first, or addView would
				// throw.
				if (convertView.getParent() != null){
					((ViewGroup) convertView.getParent()).removeView(convertView);
				}
				
				contentParent.addView(convertView, index, contentParams);
				convertView.setId(android.R.id.content);
				contentParent.removeView(content);
				
				// The container, not the original view, is returned and tagged, and that tag is
				// what the check above looks for on the next call.
				convertView = container;
				convertView.setTag(this);
			}
		}
		return convertView;
	}
	
	
	public ViewGroup getWrapperView(Context context, int position) {
		
		return (ViewGroup)View.inflate(context, containerLayoutId, null);
	}

	@Override
	public void initFrom(ContentValues values, Hashtable<String, Object> dictionary) {
		cursorValues = values;
		instanceObject = dictionary;
	}
	
	@Override
	public String getTitle() {
		// Returns null until initFrom has supplied non-null values.
		return cursorValues != null ? cursorValues.getAsString(EntityColumns.TITLE) : null;
	}

	@Override
	public void setImageServiceComponents(AdapterView<?> adapterView, ImageServiceActivityComponent component, int requiredAmount) {
	}

	
	public void setContainerLayoutId(int containerLayoutId){
		this.containerLayoutId = containerLayoutId;
	}
	
}
