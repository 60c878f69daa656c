/*
 * Binds a booth list row: after the cursor adapter's normal binding, it writes the booth number
 * into the lower line and, when the booth references a location, replaces the upper line with that
 * location's top-row text.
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

public class BoothLocationAdapter extends CustomSimpleCursorAdapter {


    public BoothLocationAdapter(Context context, int layout, Cursor c,
                                String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView locationUpper = (TextView) view.findViewById(R.id.rowTitle);
        TextView locationLower = (TextView) view.findViewById(R.id.rowBottom);
        locationLower.setVisibility(View.VISIBLE);
        ContentValues boothLocation = new ContentValues();
        // Copies the current cursor row so the booth number and location UUID can be read by
        // column name.
        DatabaseUtils.copyCursorToContentValues((Cursor) getItem(position), boothLocation);

        String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);

        locationLower.setText(boothNumber);

        String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);

        if (!TextUtils.isEmpty(locationUuid)) {

            // Looks up the first location whose UUID column matches; the null check and the
            // empty-text check below leave the title bound by the superclass when no values or no
            // text come back.
            ContentValues locationValues = DBQueriesProvider.getLocationFirstRowQuery(parent.getContext(), locationUuid, EntityColumns.UUID, false).toContentValues(parent.getContext());

            if (locationValues != null) {

                String rowTop = locationValues.getAsString(EntityColumns.ROW_TOP);

                if (!TextUtils.isEmpty(rowTop))
                    locationUpper.setText(rowTop);
            }
        }
        return view;
    }

}
