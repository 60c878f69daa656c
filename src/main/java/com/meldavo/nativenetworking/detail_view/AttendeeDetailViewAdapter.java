/*
 * Merges several cursor adapters into one expandable list, with each adapter supplying one group
 * whose children are its rows. Callers register groups under an integer key through addGroup. The
 * key map is copied into a sorted map and flattened into groupVector, so group order follows
 * ascending key rather than insertion order. Each adapter's section name decides whether its group
 * shows a header and whether its rows can be selected. Child row views come straight from the
 * owning adapter.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.utils.ColorUtils;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AttendeeDetailViewAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by the caller's position; a second addGroup with the same key replaces the earlier
     * adapter.
     */
    private HashMap<Integer, MegCursorAdapter> hashMap;
    /**
     * Groups in ascending key order, rebuilt from hashMap on each addGroup; every index-based
     * method reads from this list.
     */
    private Vector<MegCursorAdapter> groupVector;
    private Context context;

    /**
     * Attendee whose details are shown; replaced by setAttendee.
     */
    String attendeeUuid;

    public AttendeeDetailViewAdapter(Context context, String attendeeUuid) {
        hashMap = new HashMap<>();

        this.attendeeUuid = attendeeUuid;
        this.context = context;
        groupVector = new Vector<MegCursorAdapter>();
    }

    @Override
    public int getGroupCount() {
        return groupVector.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the wrapped adapter's row count, so an empty cursor yields a group
        // with no children.
        return groupVector.get(groupPosition).getCount();
    }

    @Override
    public MegCursorAdapter getGroup(int groupPosition) {
        return groupVector.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupVector.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the decimal digits of both positions and parses the result, e.g. group 1, child 2
        // gives "12", which is 12.
        return Integer.parseInt("" + groupPosition + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Names are compared case-insensitively; rows in the image, title, brands,
        // networking-button or tag sections are not selectable, and rows in any other section are.
        String section = groupVector.get(groupPosition).getDetailSection();
        return !section.equalsIgnoreCase("image") &&
               !section.equalsIgnoreCase("title") &&
               !section.equalsIgnoreCase("image_title") &&
               !section.equalsIgnoreCase("brands") &&
               !section.equalsIgnoreCase("ImageAndTitle") &&
               !section.equalsIgnoreCase("NetworkingButtons") &&
               !section.equalsIgnoreCase("Tags");
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A new group layout is inflated on each call, and convertView is not reused.
        View view = View.inflate(parent.getContext(), R.layout.detail_view_group_expandable, null);

        RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
        MegTextView txtVwGroupTitle = (MegTextView) view.findViewById(R.id.txtVwGroupTitle);
        ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.imgVwGroupSeparator);

        String section = groupVector.get(groupPosition).getDetailSection();
        // Header-less sections still get a group row, but its background layout, title and
        // separator are hidden.
        if (!sectionHasHeader(section)) {
            layoutGroup.setVisibility(View.GONE);
            txtVwGroupTitle.setVisibility(View.GONE);
            imgVwGroupSeparator.setVisibility(View.GONE);
        } else {
            int alpha;
            // With shading on, the background alpha depends on the group's position and the number
            // of header-less groups, and the separator is hidden; with shading off, the background
            // is fully opaque (255) and the separator shows.
            if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
                alpha = ColorUtils.getDetailViewGroupBackgroundAlpha(
                    groupPosition, getNumberOfAdaptersWithoutSectionHeader());
                imgVwGroupSeparator.setVisibility(View.GONE);
            } else {
                alpha = 255;
                imgVwGroupSeparator.setVisibility(View.VISIBLE);
            }
            layoutGroup.setBackgroundDrawable(ColorUtils.getDetailViewGroupBackground(alpha));
            txtVwGroupTitle.setText(groupVector.get(groupPosition).getDetailSectionTitle());
            txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(
                android.R.color.white));
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // The row comes from the group's adapter, with no view to recycle and no parent passed.
        return groupVector.get(groupPosition).getView(childPosition, null, null);
    }

    /**
     * Only image, title, networking-button and the two image-with-title sections lack a header;
     * "brands" and "Tags" keep a header even though their rows are not selectable.
     */
    private boolean sectionHasHeader(String section) {
        return !(section.equalsIgnoreCase("image") ||
                section.equalsIgnoreCase("title") ||
                section.equalsIgnoreCase("NetworkingButtons") ||
                section.equalsIgnoreCase("image_title") ||
                section.equalsIgnoreCase("ImageAndTitle"));
    }

    /**
     * Counts the groups whose section has no header, as input to the header shading alpha.
     */
    private int getNumberOfAdaptersWithoutSectionHeader() {
        int adapterCounter = 0;
        for(MegCursorAdapter megCursorAdapter : groupVector) {
            String sectionName = megCursorAdapter.getDetailSection();
            if (!sectionHasHeader(sectionName)) {
                adapterCounter++;
            }
        }
        return adapterCounter;
    }

    public void addGroup(int position, MegCursorAdapter group) {

        // Puts the adapter under this key, replacing any adapter already stored there.
        hashMap.put(position, group);

        // Rebuild the group list ordered by position
        Map<Integer, MegCursorAdapter> treeMap = new TreeMap<>(hashMap);
        // Clearing before refilling keeps the list an exact sorted copy of the map, e.g. keys
        // added as 3, 0, 1 end up at indexes 0, 1, 2 in the order 0, 1, 3.
        groupVector.clear();
        for(Map.Entry<Integer, MegCursorAdapter> entry : treeMap.entrySet()) {
            groupVector.add(entry.getValue());
        }

        // Both the added adapter and this adapter are notified, so the list redraws with the new
        // group.
        group.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    public void removeGroup(int position) {
        // Only removes the key from the map; groupVector is rebuilt from the map on the next
        // addGroup.
        hashMap.remove(Integer.valueOf(position));
    }

    public void setAttendee(String attendeeUuid) {
        this.attendeeUuid = attendeeUuid;
        // A null uuid is stored, but the lookup and refresh are skipped.
        if (attendeeUuid != null) {
            Attendee attendee = AttendeeQueries.getInstance(context).retrieveAttendeeWithDetails(attendeeUuid);
            // The list refreshes only when the stored attendee exists and its details have already
            // been fetched.
            if (attendee != null && attendee.isDetailsFetched()) {
                notifyDataSetChanged();
            }
        }
    }

    public Context getContext() {
        return context;
    }
}
