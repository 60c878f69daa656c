/*
 * Shows a booth portrait from the first cursor row: an image plus HTML text that switches between
 * summary and full text. getView picks the text from the expanded flag and fills the view through
 * helper methods that all write into the field v. The read-more button's click flips the flag and
 * refreshes both this adapter and the parent detail adapter. On collapse it also selects the
 * section's group in the detail list.
 */
package com.meldavo.detailview.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewFloatingGroupExpandableListView;
import com.meldavo.utils.Utils;
import com.meldavo.widget.ReadMoreButton;
import com.squareup.picasso.Picasso;

public class PortraitAdapter extends MegCursorAdapter implements View.OnClickListener {

	/**
	 * Flipped by the read-more button; true shows the full text instead of the summary.
	 */
	private boolean portraitExpanded = false;
	private Context context;
	private DetailViewAdapter detailViewAdapter;
	/**
	 * Group selected in the detail list when the text collapses; set through setGroupPosition.
	 */
	private int groupPosition;
	/**
	 * Last view handed out by getView; every configure helper writes into it, so they must run
	 * after getView assigns it.
	 */
	View v;

	public PortraitAdapter(Context context, DetailViewAdapter detailViewAdapter) {
		super(context, 0, null, new String[] {}, new int[] {}, 0);

		this.context = context;
		this.detailViewAdapter = detailViewAdapter;
	}

	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			v = inflater.inflate(R.layout.km_detail_view_section_portrait, null);
		} else {
			v = convertView;
		}

		Cursor c = getCursor();

		if (c != null && !c.isClosed() && c.getCount() > 0) {
			c.moveToFirst();
			String portraitText = "";
			String portraitFullText = c.getString(c
					.getColumnIndex(((EntityColumns.BOOTH) null).PORTRAIT_TEXT));
			String portraitSummary = c.getString(c
					.getColumnIndex(((EntityColumns.BOOTH) null).PORTRAIT_SUMMARY));
			configureImage();

			// Both texts present: summary or full text by the flag, with the read-more button.
			// Only full text: shown without the button. Otherwise the text is empty. Example:
			// summary "Short" and full "Long", collapsed, shows "Short".
			if (!TextUtils.isEmpty(portraitFullText) && !TextUtils.isEmpty(portraitSummary)) {
				portraitText = portraitExpanded ? portraitFullText
						: portraitSummary;
				configureReadMoreButton(); 
			} else if(TextUtils.isEmpty(portraitSummary) && !TextUtils.isEmpty(portraitFullText)) {
				portraitText = portraitFullText;
			}

			configureContent(portraitText);
		}
		return v;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	@Override
	public void onClick(View view) {

		portraitExpanded = !portraitExpanded;
		// Both adapters are notified so the outer list re-measures the row after the text length
		// changes.
		notifyDataSetChanged();
		detailViewAdapter.notifyDataSetChanged();
		// context must be an Activity whose layout contains R.id.detail_view_list.
		DetailViewFloatingGroupExpandableListView lv = (DetailViewFloatingGroupExpandableListView) ((Activity) context)
				.findViewById(R.id.detail_view_list);
		if (!portraitExpanded) {
			// Selecting the group again brings the section's header into view after collapsing.
			lv.setSelectedGroup(groupPosition);
		}
	}

	private void configureContent(String portraitText) {
		TextView portraitTv = (TextView) v.findViewById(R.id.portrait_text);
		portraitTv.setVisibility(View.VISIBLE);
		portraitTv.setLinksClickable(true);
		Utils.bindHtmlToTextView(context, portraitText, portraitTv);
	}

	private void configureImage() {
		String imageUrl = getCursor().getString(
				getCursor().getColumnIndex(
						((EntityColumns.BOOTH) null).PORTRAIT_IMAGE_FULL_URL));
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageView imageView = (ImageView) v.findViewById(R.id.portrait_image);
			// Picasso loads the image asynchronously into the view.
			Picasso.with(context).load(imageUrl).into(imageView);
			imageView.requestLayout();
		} else {
			// Without a URL the image view is removed from layout.
			v.findViewById(R.id.portrait_image).setVisibility(View.GONE);
		}
	}

	private void configureReadMoreButton() {
		ReadMoreButton readMoreButton = (ReadMoreButton) v
				.findViewById(R.id.read_more);
		readMoreButton.setOnClickListener(this);
		readMoreButton.setVisibility(View.VISIBLE);
		if (portraitExpanded) {
			readMoreButton.setContentExpanded();
		} else {
			readMoreButton.setContentCollapsed();
		}
	}
}
