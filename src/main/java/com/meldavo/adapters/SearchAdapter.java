/*
 * Presents search results as an expandable list in which each group is a CustomSimpleCursorAdapter
 * and the group's children are that adapter's rows. Groups are added and removed at runtime, and
 * addGroup keeps the shown groups in the order of the list given to the constructor. Child rows
 * and group headers are built fresh on each request, and every change calls notifyDataSetChanged
 * so the list redraws.
 */
package com.meldavo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.ArrayList;
import java.util.Vector;

public class SearchAdapter extends BaseExpandableListAdapter {
	/**
	 * Groups currently shown, in display order; every group position the list passes in is an
	 * index into this vector.
	 */
	private Vector<CustomSimpleCursorAdapter> groupVector = new Vector<CustomSimpleCursorAdapter>();
	/**
	 * Reference order for groups, held as the caller's own list, so later changes to that list
	 * affect where new groups are inserted.
	 */
	private ArrayList<CustomSimpleCursorAdapter> groupOrder;

	public SearchAdapter(ArrayList<CustomSimpleCursorAdapter> adapter) {
		groupOrder = adapter;
	}

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupVector.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the two positions as decimal digits, so group 2, child 15 gives 215.
        return Integer.parseInt(groupPosition + "" + childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Asks the group adapter for a new row on each call, passing neither the recycled view nor
        // the parent.
        return groupVector.get(groupPosition).getView(childPosition, null, null);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupVector.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupVector.get(groupPosition);
    }
    
    public CustomSimpleCursorAdapter getGroupAdapter(int position) {
    	return (CustomSimpleCursorAdapter) getGroup(position);
    }

    @Override
    public int getGroupCount() {
        return groupVector.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // Inflates a new header each time, coloured with the event's primary colour; the title is
        // the group's localized section title followed by its row count, such as "Talks (4)".
        View v = View.inflate(parent.getContext(), R.layout.list_category_expandable, null);
        v.findViewById(R.id.list_category_item).setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        v.setVisibility(View.VISIBLE);
        final CustomSimpleCursorAdapter currentGroup = (CustomSimpleCursorAdapter) getGroup(groupPosition);
        String group_title = LocalizationManager.getString(currentGroup.getDetailSectionTitle());

        ((TextView) v.findViewById(R.id.group_title)).setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.group_title)).setText(group_title + " (" + groupVector.get(groupPosition).getCount() + ")");

        ((TextView) v.findViewById(R.id.group_title)).setTextColor(parent.getContext().getResources().getColor(android.R.color.white));

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Example: with groupOrder [A, B, C] and A and C shown, adding B gives index 1; the loop
     * passes A (order 0) and stops at C (order 2), so B is inserted at position 1. An adapter that
     * is already shown is not inserted again, but both adapters are still notified and its current
     * position is returned.
     */
    public int addGroup(CustomSimpleCursorAdapter adapter) {
        if (!groupVector.contains(adapter)) {
        	// Inserts after the shown groups that come before it in groupOrder. An adapter missing
        	// from groupOrder gets -1 and lands at the end.
        	int index = groupOrder.indexOf(adapter);
        	int position = 0;
        	while (index >= 0 && position < groupVector.size() && groupOrder.indexOf(groupVector.get(position)) < index) {
        		position++;
        	}
        	groupVector.insertElementAt(adapter, index < 0 ? groupVector.size() : position);
        }
        adapter.notifyDataSetChanged();
        notifyDataSetChanged();
        return groupVector.indexOf(adapter);
    }

    public void removeGroup(CustomSimpleCursorAdapter adapter) {
        // Removing an adapter that is not shown changes nothing, but observers are still notified.
        groupVector.remove(adapter);
        notifyDataSetChanged();
    }

}
