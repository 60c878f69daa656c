/*
 * Shows one feed entry: its title, a formatted publication date and a body that can switch between
 * summary and full content. getView reads the cursor's first row and stores the row view in a
 * field, which the three fill methods then search for their widgets. A read-more click flips
 * expanded and calls notifyDataSetChanged, so getView redraws with the other text.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.widget.ReadMoreButton;

import org.apache.commons.lang3.StringUtils;

public class FeedEntryAdapter extends MegCursorAdapter implements View.OnClickListener {

    private Context context;
    private View view;
    /**
     * Kept across redraws and used only when both summary and content are present.
     */
    private boolean expanded = false;
    private String summary;
    private String content;

    public FeedEntryAdapter(Context context) {
        // No cursor is given here, and getView calls getCursor() without a null check, so a cursor
        // must be set before the list draws.
        super(context, 0, null, new String[]{}, new int[]{}, 0);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Always one row, whether or not the cursor has data.
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.km_detail_view_feed_entry_section, null);
        }
        // An empty cursor returns the inflated view without filling it.
        if (!getCursor().moveToFirst()) {
            return view;
        }
        // Must be set before the fill methods, because they look up their views through this
        // field.
        this.view = view;
        fillTitle();
        fillDate();
        fillDescription();
        return view;
    }

    private void fillTitle() {
        String title = getCursor().getString(getCursor().getColumnIndex(EntityColumns.TITLE));
        TextView titleTextView = (TextView) view.findViewById(R.id.feed_title);
        titleTextView.setText(title);
    }

    private void fillDate() {
        String rawDate = getCursor().getString(getCursor().getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
        String dateText = NewsRSSUtils.getRssNewsDisplayDate(context, rawDate);
        TextView date = (TextView) view.findViewById(R.id.feed_date);
        date.setText(dateText);
    }

    private void fillDescription() {
        TextView contentView = (TextView) view.findViewById(R.id.feed_content);
        ReadMoreButton readMore = (ReadMoreButton) view.findViewById(R.id.read_more);

        // StringUtils.strip trims whitespace and returns null for null, and isEmpty treats null
        // and "" alike. If neither text is present, both views are hidden. If only one is present,
        // it is shown and the read-more button is left as it is. If both are present, read-more is
        // shown and expanded picks content or summary.
        summary = StringUtils.strip(getCursor().getString(getCursor().getColumnIndex(EntityColumns.EVENT_NEWS.SUMMARY)));
        content = StringUtils.strip(getCursor().getString(getCursor().getColumnIndex(EntityColumns.DESCRIPTION)));
        boolean isSummaryPresent = !StringUtils.isEmpty(summary);
        boolean isContentPresent = !StringUtils.isEmpty(content);

        if (!isSummaryPresent && !isContentPresent) {
            contentView.setVisibility(View.GONE);
            readMore.setVisibility(View.GONE);
        } else if (isSummaryPresent && !isContentPresent) {
            contentView.setText(summary);
        } else if (isContentPresent && !isSummaryPresent) {
            contentView.setText(content);
        } else {
            readMore.setVisibility(View.VISIBLE);
            readMore.setOnClickListener(this);
            if (expanded) {
                contentView.setText(content);
                readMore.setContentExpanded();
            } else {
                contentView.setText(summary);
                readMore.setContentCollapsed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        expanded = !expanded;
        this.notifyDataSetChanged();
    }

}
