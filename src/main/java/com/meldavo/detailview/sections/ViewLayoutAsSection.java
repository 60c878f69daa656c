/*
 * Wraps a fixed layout as a one-item section for a sectioned list, filling an optional bottom
 * banner image. asSection links it to the section above, and this section is shown only while that
 * section has items, or always when none is linked.
 */
package com.meldavo.detailview.sections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MEGBaseAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class ViewLayoutAsSection extends MEGBaseAdapter {

	private int layout;
	/**
	 * A null value means this section always shows.
	 */
	private MEGAdapter trackingSection;

	@Override
	public MEGAdapter getAdapterWithItemIndex(int position) {
		// A single adapter, so every position maps to itself.
		return this;
	}

	@Override
	public int decodeAdapterIndex(int index) {
		return index;
	}

	@Override
	public int getCount() {
		// Returns 1 when no section above is linked or when it has items, otherwise 0.
		return trackingSection == null || trackingSection.getCount() > 0 ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
        return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view each time and ignores convertView.
		View view = View.inflate(parent.getContext(), layout, null);

		ImageView bannerImage = (ImageView) view.findViewById(R.id.bottom_banner_image);
		if (bannerImage != null)
			bannerImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());

		return view;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	public static MEGAdapter asSection(int layout, MEGAdapter sectionAbove) {
		ViewLayoutAsSection section = new ViewLayoutAsSection();
		section.setLayout(layout);
		section.setSectionAbove(sectionAbove);
		return section;
	}

	private void setSectionAbove(MEGAdapter sectionAbove) {
		this.trackingSection = sectionAbove;
	}

}
