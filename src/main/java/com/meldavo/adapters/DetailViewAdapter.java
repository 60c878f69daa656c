package com.meldavo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Groups come either from plain cursor adapters or from card wrappers around them, chosen once by
 * isCardViewEnabled; every accessor reads only the collection for that mode, so the other pair
 * stays empty.
 */
public class DetailViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Keyed by the caller's section position; a repeated position replaces the earlier adapter.
	 * The vectors below are rebuilt from these maps in ascending key order.
	 */
	private HashMap<Integer, MegCursorAdapter>  	detailViewChildAdapters = new HashMap<Integer, MegCursorAdapter>();
	private HashMap<Integer, MegCardViewAdapter> 	detailViewCardChildAdapters = new HashMap<Integer, MegCardViewAdapter>();
	private Vector<MegCursorAdapter>				groupVector;
	private Vector<MegCardViewAdapter> 				groupCardVector;
	Context 										context;
	private boolean 								isCardViewEnabled;
	DetailViewActionListenerManager 				onClickListenersManager;

	public DetailViewAdapter(Context context, boolean isCardViewEnabled) {
		this.context = context;
		this.isCardViewEnabled = isCardViewEnabled;
		groupVector = new Vector<MegCursorAdapter>();
		groupCardVector = new Vector<MegCardViewAdapter>();
	}



	/**
	 * Gets the number of groups.
	 * 
	 * @return the number of groups
	 */
	@Override
	public int getGroupCount() {
		return isCardViewEnabled ? groupCardVector.size() : groupVector.size();
	}

	/**
	 * Gets the number of children in a specified group.
	 * 
	 * @param groupPosition the position of the group for which the children
	 * count should be returned 
	 * @return the children count in the specified group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return isCardViewEnabled ? groupCardVector.get(groupPosition).getCount() : groupVector.get(groupPosition).getCount();
	}

	/**
	 *
	 * @param groupPosition the position of the group
	 * @return the cursor adapter backing the specified group
	 */
	@Override
	public MegCursorAdapter getGroup(int groupPosition) {
		return isCardViewEnabled ? groupCardVector.get(groupPosition).getMegCursorAdapter() : groupVector.get(groupPosition); 
	}

	/**
	 * Gets the data associated with the given child within the given group.
	 * 
	 * @param groupPosition the position of the group that the child resides in
	 * @param childPosition the position of the child with respect to other
	 *        children in the group
	 * @return the data of the child
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return isCardViewEnabled ? groupCardVector.get(groupPosition).getItem(childPosition) : groupVector.get(groupPosition).getItem(childPosition);
	}

	/**
	 * Gets the ID for the group at the given position. This group ID must be
	 * unique across groups. The combined ID (see
	 * {@link #getCombinedGroupId(long)}) must be unique across ALL items
	 * (groups and all children).
	 * 
	 * @param groupPosition the position of the group for which the ID is wanted
	 * @return the ID associated with the group
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Gets the ID for the given child within the given group. This ID must be
	 * unique across all children within the group. The combined ID (see
	 * {@link #getCombinedChildId(long, long)}) must be unique across ALL items
	 * (groups and all children).
	 * 
	 * @param groupPosition the position of the group that contains the child
	 * @param childPosition the position of the child within the group for which
	 *        the ID is wanted
	 * @return the ID associated with the child
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Concatenates the decimal digits, e.g. group 1, child 23 gives 123, which is the same as
		// group 12, child 3, so IDs can collide; a long enough digit string throws
		// NumberFormatException.
		int childId = Integer.parseInt("" + groupPosition + childPosition);
		return childId;
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to the
	 * underlying data.
	 * 
	 * @return whether or not the same ID always refers to the same object 
	 */
	@Override
	public boolean hasStableIds() {
		// IDs are derived from positions, and positions change whenever addGroup reorders groups.
		return false;
	}

	/**
	 * Gets a View that displays the given group. This View is only for the
	 * group--the Views for the group's children will be fetched using
	 * getChildView().
	 * 
	 * @param groupPosition the position of the group for which the View is
	 *        returned 
	 * @param isExpanded whether the group is expanded or collapsed 
	 * @param convertView the old view to reuse, if possible. You should check
	 *	 that this view is non-null and of an appropriate type before using. If
	 *	 it is not possible to convert this view to display the correct data,
	 *	 this method can create a new view.
	 * @param parent the parent that this view will eventually be attached to 
	 * @return the View corresponding to the group at the specified position
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is never reused, so a fresh view is inflated on every call; the group
		// layouts differ by app type and may lack some child views.
		View v = View.inflate(parent.getContext(), getGroupLayout(), null);
		String detailSection = getDetailViewSection(groupPosition);
		RelativeLayout layoutGroup = (RelativeLayout) v.findViewById(R.id.layoutGroup);
		MegTextView txtVwGroupTitle = (MegTextView) v.findViewById(R.id.txtVwGroupTitle);
		ImageView imgVwGroupSeparator = (ImageView) v.findViewById(R.id.imgVwGroupSeparator);
		ImageView imgVwHeaderIcon = (ImageView) v.findViewById(R.id.detail_view_header_image);

		// Header-less sections still occupy a group slot, so the whole header is hidden instead of
		// the group being dropped.
		if (! sectionHasHeader(detailSection)) {
			layoutGroup.setVisibility(View.GONE);
			txtVwGroupTitle.setVisibility(View.GONE);
			// The separator is null-checked here and in card mode, but the non-card branch below
			// dereferences it directly and relies on the layout having it.
			if (imgVwGroupSeparator != null)
				imgVwGroupSeparator.setVisibility(View.GONE);
		}
		else {
			txtVwGroupTitle.setText(getDetailViewSectionTitle(groupPosition));
			txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(android.R.color.white));

			if (isCardViewEnabled) {
				if (imgVwGroupSeparator != null)
					imgVwGroupSeparator.setVisibility(View.GONE);

				/**** SECTION HEADER ICON ****/
				Drawable headerIcon = DetailViewSectionManager.getIconForDetailViewSection(context, detailSection);
				if (headerIcon != null) {
					imgVwHeaderIcon.setBackgroundDrawable(headerIcon);
				}
				else {
					imgVwHeaderIcon.setVisibility(View.GONE);
				}


				/**** Header Background ****/
				if (DetailViewSectionManager.isCardViewLayoutEnabled(detailSection)) {
					Drawable background = context.getResources().getDrawable(R.drawable.km_detail_section_header_background);
					layoutGroup.setBackgroundDrawable(background);
				}
				else {
					ShapeDrawable headerBackground = new ShapeDrawable(new RectShape());
					headerBackground.getPaint().setColor(context.getResources().getColor(R.color.km_detail_view_header_color));
					LayerDrawable layerBackground = new LayerDrawable(new Drawable[]{headerBackground});
					layoutGroup.setBackgroundDrawable(layerBackground);
				}

                // Runs after the background is set so the related-item sections can override it
                // with a flat colour.
                setLayoutGroupParams(detailSection, layoutGroup, txtVwGroupTitle);
			}
			else {
				int alpha = 0;
				LayerDrawable layerBackground;
				if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
					// Shading depends on how many groups have no header, so adding or removing
					// such a group changes the alpha of the others.
					alpha = ColorUtils.getGroupBackgroundAlpha(groupPosition, getNumberOfAdaptersWithoutSectionHeader());
					imgVwGroupSeparator.setVisibility(View.GONE);
				}
				else {
					alpha = 255;
					imgVwGroupSeparator.setVisibility(View.VISIBLE);
				}
				layerBackground = ColorUtils.getGroupBackground(alpha);
				layoutGroup.setBackgroundDrawable(layerBackground);
			}
		}

		return v;
	}

	/**
	 * Gets a View that displays the data for the given child within the given
	 * group.
	 * 
	 * @param groupPosition the position of the group that contains the child 
	 * @param childPosition the position of the child (for which the View is
	 *        returned) within the group 
	 * @param isLastChild Whether the child is the last child within the group 
	 * @param convertView the old view to reuse, if possible. You should check
	 *	 that this view is non-null and of an appropriate type before using. If
	 *	 it is not possible to convert this view to display the correct data,
	 *	 this method can create a new view.
	 * @param parent the parent that this view will eventually be attached to
	 * @return the View corresponding to the child at the specified position
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Passing null views means child rows are never recycled and the child adapter always
		// builds a new row.
		return (isCardViewEnabled  ? groupCardVector.get(groupPosition).getView(childPosition, null, null) : groupVector.get(groupPosition).getView(childPosition, null, null));
	}

	/**
	 * Whether the child at the specified position is selectable.
	 * 
	 * @param groupPosition the position of the group that contains the child
	 * @param childPosition the position of the child within the group 
	 * @return whether the child is selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		String section;
		if (isCardViewEnabled)
			section = groupCardVector.get(groupPosition).getMegCursorAdapter().getDetailSection();
		else
			section = groupVector.get(groupPosition).getDetailSection();

		// These sections are display-only. The list overlaps but differs from sectionHasHeader's:
		// "brands" has a header yet is not selectable, "share" and "survey" have no header yet are
		// selectable.
		return 	! section.equalsIgnoreCase("image") &&
				! section.equalsIgnoreCase("title") &&
				! section.equalsIgnoreCase("image_title") &&
				! section.equalsIgnoreCase("header") &&
				! section.equalsIgnoreCase("session_info") &&
				! section.equalsIgnoreCase("brands");
	}

	/**
	 * Registers an adapter for a section position and returns its index in the position-sorted
	 * group list. For example, with keys 5 and 20 present, adding 10 returns 1. The listener
	 * manager must be set before this call, because its current value is copied onto the adapter.
	 */
	public int addGroup(int position, MegCursorAdapter adapter) {
		int positionInVector = 0;
		adapter.setOnClickListenersManager(onClickListenersManager);

		if (isCardViewEnabled) {
			MegCardViewAdapter cardAdapter = new MegCardViewAdapter(context, adapter);
			cardAdapter.setOnClickListenersManager(onClickListenersManager);
			detailViewCardChildAdapters.put(position, cardAdapter);
			
			// Sort the HashMap on the key and store each adapter to a vector respecting that order
			Map<Integer, MegCardViewAdapter> cardTreeMap = new TreeMap<Integer, MegCardViewAdapter>(detailViewCardChildAdapters);
			// The vector is cleared and fully refilled on each add, so it always mirrors the map
			// in sorted key order.
			groupCardVector.clear();
			Set<Entry<Integer, MegCardViewAdapter>> set = cardTreeMap.entrySet();  
			Iterator<Entry<Integer, MegCardViewAdapter>> iterator = set.iterator();  
			while(iterator.hasNext()) {  
				Entry<Integer, MegCardViewAdapter> adapterEntry = iterator.next();  
				groupCardVector.add(adapterEntry.getValue());
				if (position == adapterEntry.getKey()) {
					positionInVector = groupCardVector.size() - 1;
				}
			}			
		}
		else {
			detailViewChildAdapters.put(position, adapter);
			
			// Sort the HashMap on the key and store each adapter to a vector respecting that order
			Map<Integer, MegCursorAdapter> treeMap = new TreeMap<Integer, MegCursorAdapter>(detailViewChildAdapters);
			groupVector.clear();
			Set<Entry<Integer, MegCursorAdapter>> set = treeMap.entrySet();  
			Iterator<Entry<Integer, MegCursorAdapter>> iterator = set.iterator();  
			while(iterator.hasNext()) {  
				Entry<Integer, MegCursorAdapter> adapterEntry = iterator.next();  
				groupVector.add(adapterEntry.getValue());
				if (position == adapterEntry.getKey()) {
					positionInVector = groupVector.size() - 1;
				}
			}
		}
		
		adapter.notifyDataSetChanged();
		// The child adapter is notified first so its count is current when the list requeries
		// group and child counts.
		notifyDataSetChanged();
		return positionInVector;
	}

	/**
	 * Clears only the maps; the group vectors keep their contents until the next addGroup rebuilds
	 * them.
	 */
	public void clearAllChildAdapters() {
		if (isCardViewEnabled)
			detailViewCardChildAdapters.clear();
		else
			detailViewChildAdapters.clear();
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager) {
		this.onClickListenersManager = onClickListenersManager;
	}

	// Returns the number of adapters without headers
	private int getNumberOfAdaptersWithoutSectionHeader() {
		int adapterCounter = 0;
		String sectionName = "";
		if (isCardViewEnabled) {
			for (MegCardViewAdapter childAdapter : groupCardVector) {
				sectionName = childAdapter.getMegCursorAdapter().getDetailSection();
				if (! sectionHasHeader(sectionName))
					adapterCounter++;
			}
		}
		else {
			for (MegCursorAdapter childAdapter : groupVector) {
				sectionName = childAdapter.getDetailSection();
				if (! sectionHasHeader(sectionName))
					adapterCounter++;
			}
		}
		return adapterCounter;
	}

	/**
	 * Section names are compared without case. In KM apps, session_info gets a header and the
	 * related-people and related-sessions sections lose theirs before the shared list is
	 * consulted.
	 */
	private boolean sectionHasHeader(String section) {
		boolean hasHeader = true;

		if (EventsManager.getInstance().isKMApp()) {
			// In KM apps the session info section has a header
			if (section.equalsIgnoreCase("session_info"))
				return hasHeader;

			// In KM apps the related people and related sessions sections have no header
			if (section.equalsIgnoreCase("related_people") || section.equalsIgnoreCase("related_sessions"))
				return false;

		}

		String[] sectionsWithoutHeader = new String[]{"image", "title", "image_title", "header", "share", "session_info", "survey", "feed_header"};
		for (String sectionWithoutHeader : sectionsWithoutHeader) {
			if (section.equalsIgnoreCase(sectionWithoutHeader)) {
				hasHeader = false;
				break;
			}
		}

		return hasHeader;
	}

	private int getGroupLayout() {
		int groupLayout = R.layout.detail_view_group_expandable;
		if (EventsManager.getInstance().isKMApp())
			groupLayout = R.layout.km_detail_view_group_expandable;

		return groupLayout;
	}

	private String getDetailViewSectionTitle(int groupPosition) {
		String detailSectionTitle;
		if (isCardViewEnabled)
			detailSectionTitle = groupCardVector.get(groupPosition).getMegCursorAdapter().getDetailSectionTitle();
		else
			detailSectionTitle = groupVector.get(groupPosition).getDetailSectionTitle();

		return detailSectionTitle;
	}

	private String getDetailViewSection(int groupPosition) {
		String detailSection;
		if (isCardViewEnabled)
			detailSection = groupCardVector.get(groupPosition).getMegCursorAdapter().getDetailSection();
		else
			detailSection = groupVector.get(groupPosition).getDetailSection();

		return detailSection;
	}

    /**
     * Related-category, related-product, related-company and brand sections get a flat background,
     * an 8 value in place of 18 for the layout params, and a 24 dp left title margin; these names
     * are matched case-sensitively, unlike the checks above.
     */
    private void setLayoutGroupParams(String detailSection, RelativeLayout layoutGroup, MegTextView groupTitle) {
        if (detailSection.equals("related_categories") ||
                detailSection.equals("related_products") ||
                detailSection.equals("related_companies") ||
                detailSection.equals("brands")) {

            layoutGroup.setBackgroundColor(context.getResources().getColor(R.color.km_background_color));
            layoutGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailSection, 8, 0));

            groupTitle.setTextColor(context.getResources().getColor(R.color.km_list_header_font_color));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupTitle.getLayoutParams();
            params.setMargins(Utils.dpToPx(24, context), Utils.dpToPx(6, context), Utils.dpToPx(6, context), Utils.dpToPx(6, context));
            groupTitle.setLayoutParams(params);

            View sectionHeaderBottomShadow = layoutGroup.findViewById(R.id.km_section_header_bottom_shadow);
            if (sectionHeaderBottomShadow != null)
                sectionHeaderBottomShadow.setVisibility(View.VISIBLE);

        }
        else {
            layoutGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailSection, 18, 0));
        }
    }
}
