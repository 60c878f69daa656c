/*
 * Shows availability grid sections as expandable groups, each backed by a
 * MeetingsAvailabilityGridViewSectionAdapter whose items are the group's children. addGroup stores
 * adapters by caller key and rebuilds the group list in ascending key order, so groups appear
 * sorted whatever order they were added in. Group 0 has no visible header, and each of its
 * children renders a fixed localized two-line header row; other groups delegate child views to
 * their section adapter. Views are inflated fresh on each call rather than reusing convertView.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.ColorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/*
 * Expandable list adapter holding one grid section adapter per group, ordered by position
 */
public class AttendeeMeetingsAvailabilityAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the adapters by caller-supplied key, and groupVector is rebuilt from it. Adding an
	 * existing key replaces the earlier adapter.
	 */
	private HashMap<Integer, MeetingsAvailabilityGridViewSectionAdapter> hashMap = new HashMap<Integer, MeetingsAvailabilityGridViewSectionAdapter>();
	Context context;
	/**
	 * Values of hashMap sorted by key. List group positions index into this vector, not into the
	 * map keys.
	 */
	private Vector<MeetingsAvailabilityGridViewSectionAdapter> groupVector;
	

	public AttendeeMeetingsAvailabilityAdapter(Context context) {
		this.context = context;
		groupVector = new Vector<MeetingsAvailabilityGridViewSectionAdapter>();
	}

	@Override
	public int getGroupCount() {
		return groupVector.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For group 0 this count sets how many copies of the header row are shown.
		return groupVector.get(groupPosition).getCount();
	}

	@Override
	public MeetingsAvailabilityGridViewSectionAdapter getGroup(int groupPosition) {
		return groupVector.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		MeetingsAvailabilityGridViewSectionAdapter group = groupVector.get(groupPosition);
		return group.getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Joins the digits as text, e.g. group 2, child 5 gives "25" and thus 25.
		return Integer.parseInt("" + groupPosition + childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored.
		View view = View.inflate(parent.getContext(), R.layout.detail_view_group_expandable, null);
	        
		RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
		TextView txtVwGroupTitle = (TextView) view.findViewById(R.id.txtVwGroupTitle);
		ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.imgVwGroupSeparator);
		
		// Group 0 hides the layout, title and separator, so it shows no header.
		if (!sectionHasHeader(groupPosition))
		{
			layoutGroup.setVisibility(View.GONE);
			txtVwGroupTitle.setVisibility(View.GONE);
			imgVwGroupSeparator.setVisibility(View.GONE);
		}
		else
		{
			int alpha;
			// With shading on, the background alpha varies by position and the separator is
			// hidden. Otherwise the background is opaque and the separator is shown.
			if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled())
			{
				alpha = ColorUtils.getGroupBackgroundAlpha(groupPosition, 1);
				imgVwGroupSeparator.setVisibility(View.GONE);
			}
			else
			{
				alpha = 255;
				imgVwGroupSeparator.setVisibility(View.VISIBLE);
			}
			layoutGroup.setBackgroundDrawable(ColorUtils.getGroupBackground(alpha));
			txtVwGroupTitle.setText(groupVector.get(groupPosition).getSectionTitle());
			txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(android.R.color.white));
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (groupPosition == 0)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every child of group 0 gets this header layout with two localized strings, whatever
			// the section adapter holds.
			convertView = inflater.inflate(R.layout.nn_meetings_availability_header_layout, null);
			TextView txtAvailabilityTop = (TextView)convertView.findViewById(R.id.txtAvailabilityTop);
			txtAvailabilityTop.setText(LocalizationManager.getString("availability_header_row_top"));
			TextView txtAvailabilityBottom = (TextView)convertView.findViewById(R.id.txtAvailabilityBottom);
			txtAvailabilityBottom.setText(LocalizationManager.getString("availability_header_row_bottom"));

		} else {
			// Passes null convertView and parent, so the section adapter builds a new view each
			// time.
			convertView = groupVector.get(groupPosition).getView(childPosition, null, null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void addGroup(int position, MeetingsAvailabilityGridViewSectionAdapter groupAdapter) {
		hashMap.put(position, groupAdapter);

		// Copying into a TreeMap sorts by key, e.g. addGroup(2, B) then addGroup(0, A) gives [A,
		// B]. Gaps in the keys do not matter.
		Map<Integer, MeetingsAvailabilityGridViewSectionAdapter> treeMap = new TreeMap<Integer, MeetingsAvailabilityGridViewSectionAdapter>(hashMap);

		groupVector.clear();

		for (Map.Entry<Integer, MeetingsAvailabilityGridViewSectionAdapter> entry : treeMap.entrySet()) {
			groupVector.add(entry.getValue());
		}
		groupAdapter.notifyDataSetChanged();
		notifyDataSetChanged();

	}
	
	private boolean sectionHasHeader(int position)
	{
		// Only position 0 lacks a header.
		return position != 0;
	}
}
