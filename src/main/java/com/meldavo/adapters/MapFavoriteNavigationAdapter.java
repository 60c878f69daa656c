/*
 * Fills favorite-navigation rows from a cursor. Each row shows the entity title, optionally
 * numbered, and a location line built from a lookup of the row's location uuid. Enabling is
 * switched for all rows at once.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;

public class MapFavoriteNavigationAdapter extends CustomSimpleCursorAdapter {
	private boolean showPosition = false;
	private boolean isEnabled = true;

	public MapFavoriteNavigationAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView boothTitleTxt = (TextView) v.findViewById(R.id.rowTitle);
		TextView locationTxt = (TextView) v.findViewById(R.id.rowBottomLocation);
		
		// The current row is copied into ContentValues so its columns can be read by name.
		Cursor cursor = (Cursor) getItem(position);
		ContentValues contentValues = new ContentValues();
		
		DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
		
		// The divider is reset on every call because row views are recycled; only the first row
		// hides it.
		showDivider(v);
		if(position == 0) {
			hideDivider(v);
		}

		String boothTitle = contentValues.getAsString(EntityColumns.TITLE);
		// Numbering is 1-based: with showPosition on, position 2 and the title "Hall" give "3.
		// Hall".
		String pos = Integer.toString(position + 1);
		
		if (showPosition) {
			boothTitle = pos + ". " + boothTitle;
		}
		boothTitleTxt.setText(boothTitle);
		
		String boothNumber = contentValues.getAsString(EntityColumns.BOOTH_NUMBER);
		
		String locationUuid = contentValues.getAsString(FavoritesNavigationUtils.LOCATION_UUID_COLUMN);
		
		// Runs a database query per row that has a location uuid. The location text is cleared
		// first, so a row without a uuid or location row shows no location.
		locationTxt.setText("");
		if (!TextUtils.isEmpty(locationUuid)){
			// The location row is matched on its UUID column, and its ROW_TOP value is combined
			// with this row's booth number by getLocationString.
			ContentValues locationValues = DBQueriesProvider.getLocationFirstRowQuery(parent.getContext(), locationUuid, EntityColumns.UUID, false).toContentValues(parent.getContext());
			
			if (locationValues!=null){
				String locationRowTop = locationValues.getAsString(EntityColumns.ROW_TOP);
				
				String locationString = getLocationString(locationRowTop, boothNumber);
				locationTxt.setText(locationString);
			
			}
		}
		
		
		return v;
	}
	
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Ignores position, so setEnabled(false) disables every row.
		return isEnabled;
	}
	
	public void showPosition(boolean show) {
		showPosition = show;
	}
}
