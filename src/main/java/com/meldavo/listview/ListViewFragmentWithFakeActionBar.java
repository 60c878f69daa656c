/*
 * Shows the normal list fragment under a header that looks like an action bar with an up icon and
 * the given title. The fragment is styled with no frame, and the drawer indicator is hidden. title
 * and selectionType survive recreation through saveInstanceState and restoreInstanceState, which
 * use the same keys.
 */
package com.meldavo.listview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldavo.main.MainActivity;

public class ListViewFragmentWithFakeActionBar extends ListViewFragment {

	String title;
	int selectionType;

	public ListViewFragmentWithFakeActionBar() {
		super();
	}

	public ListViewFragmentWithFakeActionBar(String title, String meglink, int selectionType) {
		super(meglink);
		this.title = title;
		this.selectionType = selectionType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
		configureDrawerIndicatorVisibility(false);
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		outState.putString("title", title);
		outState.putInt("selectionType", selectionType);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			selectionType = savedInstanceState.getInt("selectionType");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout viewLinearLayout = new LinearLayout(getActivity());
		viewLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// The header is added before the parent's view, so it sits above the list in the vertical
		// layout.
		viewLinearLayout.addView(getLayoutLikeActionBarWithUpIcon(title));
		viewLinearLayout.addView(view);
		return viewLinearLayout;
	}

	@Override
	public void onPause() {
		enableTitleBarAds(false);
		((MainActivity) getActivity()).hideAdsTitleBar();
		super.onPause();
	}
}
