/*
 * Renders a single description section as a TextView. getView inflates the layout chosen by the
 * current theme, copies the cursor's first row into ContentValues and binds the HTML from the
 * configured column into the TextView, with tappable links. getCount reports one row only when the
 * base class says there is data, so the section appears once or not at all.
 */
package com.meldavo.detailview.sections;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class DescriptionInTextViewSectionAdapter extends MegCursorAdapter {

    Context context;
    View view;
    String databaseColumn;
    TextView txtDescriptionTextView;

    public DescriptionInTextViewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String databaseColumn) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        // Name of the column whose value getView reads from the first row and shows as the
        // description.
        this.databaseColumn = databaseColumn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout comes from the theme's MEGAppDetail detailViewDescriptionLayout attribute,
        // not from the layout passed to the constructor.
        int layout = StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, R.styleable.MEGAppDetail_detailViewDescriptionLayout);

        view = mInflater.inflate(layout, null);
        txtDescriptionTextView = (TextView) view.findViewById(R.id.txtDescription);
        // LinkMovementMethod lets taps on links in the bound text reach their spans.
        txtDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        txtDescriptionTextView.setLinksClickable(true);

        Cursor cursor = getCursor();
        // The TextView stays empty unless the cursor is open, has rows and can move to its first
        // row.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            if (!cursor.isClosed()) {
                ContentValues contentValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
                String descriptionValue = contentValues.getAsString(databaseColumn);
                Utils.bindHtmlToTextView(context, descriptionValue, txtDescriptionTextView);
            }
        }

        // Overrides the text color for the KM app variant after binding.
        if (EventsManager.getInstance().isKMApp()) {
            txtDescriptionTextView.setTextColor(context.getResources().getColor(R.color.km_list_row_top_font_color));
        }

        return view;
    }

    @Override
    public int getCount() {
        return super.hasDataToDisplay() ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
