/*
 * Delegates every count, item, id and view call to the wrapped adapter. It relays that adapter's
 * data-set notifications as its own, so observers registered on this wrapper, such as the list
 * view, refresh when the wrapped adapter changes. The wrapper keeps no data of its own.
 */
package com.meldavo.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable adapter handed to DetailViewFloatingGroupExpandableListView in place of a detail
 * view's own section adapter: groups and children are the wrapped adapter's, and its change
 * notifications are passed on to the list.
 */
public class DetailViewWrapperExpandableListAdapter extends BaseExpandableListAdapter {

    private final BaseExpandableListAdapter wrappedAdapter;

    public DetailViewWrapperExpandableListAdapter(BaseExpandableListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // The observer is registered once, here, and nothing in this class removes it, so the
        // wrapped adapter keeps a reference to this wrapper for as long as it holds its observers.
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // This notifies the wrapper's own observers, not the wrapped adapter's, so the
                // relay does not loop back.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getGroupCount() {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    /**
     * Ids from getGroupId and getChildId count as stable exactly when the wrapped adapter says its
     * ids are.
     */
    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Views are built by the wrapped adapter, which also receives the recycled convertView.
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }
}
