/*
 * Feeds a ListView a flattened, sectioned attendee list in which each section with a nonzero item
 * count takes one header row followed by that many child rows. A section cursor supplies each
 * section's label, expected item count and etag, while per-section child cursors arrive separately
 * through changeSectionCursor. Outside search, a section's row count is the larger of its expected
 * and loaded counts; during search it is the loaded count alone. Positions are decoded into one
 * reused AttendeeSectionInfo, and child rows without a loaded cursor show a loading or failure
 * placeholder chosen by asking the OnSectionRefreshRequiredObserver. Tapping a row's indicator
 * toggles that attendee in favorites.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AttendeeSectionAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * View type ids double as ListView recycler indexes, so they must stay within 0 to
     * getViewTypeCount() minus one.
     */
    private final int ITEM_VIEW_TYPE_SECTION = 0;
    private final int ITEM_VIEW_TYPE_CHILD = 1;
    Context context;
    private Cursor sectionCursor;
    /**
     * Child cursors keyed by section label; a section with no entry renders placeholder rows.
     */
    private Map<String, Cursor> sectionCursorMap;
    private boolean searchOn;
    private boolean isFavoritesList;
    /**
     * -1 marks the total as stale, and getCount then recomputes it from sectionItemCountMap.
     */
    private int totalItemCount = -1;
    //maps section label to number of items of the Section e.g.[A: 4, B: 5, C: 7, D:0]
    private Map<String, Integer> sectionItemCountMap;
    //map of index of sections according to it's position in sectionCursor
    private Map<String, Integer> sectionIndexMap;
    /**
     * One shared object that getItemUsingMemoryOptimization overwrites on each lookup, so callers
     * must not hold it across positions; getItem hands out a clone instead.
     */
    private AttendeeSectionInfo sectionInfo;
    private final int sectionLayout;
    private final int childLayout;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private OnSectionRefreshRequiredObserver onSectionRefreshRequiredObserver;
    /**
     * Labels of sections recorded as on screen; a section not in here is treated as appearing for
     * the first time when deciding whether to ask the observer for a refresh.
     */
    private Set<String> visibleSectionsSet;

    /**
     * Column positions in sectionCursor, looked up by name each time a new section cursor is
     * swapped in.
     */
    private int SECTION_COLUMN_INDEX_LABEL;
    private int SECTION_COLUMN_INDEX_ITEM_COUNT;
    private int SECTION_COLUMN_INDEX_ETAG;

    /**
     * Constructor.
     *
     * @param ctx            the context
     * @param sectionCursor  the section cursor
     * @param layoutResource the layout to use when inflating the view
     */
    public AttendeeSectionAdapter(Context ctx,
                                  Cursor sectionCursor,
                                  int layoutResource,
                                  int layoutChildResource,
                                  OnSectionRefreshRequiredObserver onSectionRefreshRequiredObserver) {
        context = ctx;
        this.sectionCursorMap = new HashMap<>();
        this.sectionItemCountMap = new HashMap<>();
        this.sectionIndexMap = new HashMap<>();
        // With empty maps the adapter reports 0 rows until changeAllSectionsCursor supplies
        // section rows.
        this.sectionInfo = new AttendeeSectionInfo();

        this.sectionLayout = layoutResource;
        this.childLayout = layoutChildResource;
        this.inflater = LayoutInflater.from(ctx);
        this.onSectionRefreshRequiredObserver = onSectionRefreshRequiredObserver;
        this.visibleSectionsSet = new HashSet<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated up front so a hidden header, as in the favorites list with an empty section,
        // still returns a view.
        View v = inflater.inflate(this.sectionLayout, parent, false);
        // Must run before isSectionContentWillBeAvailable, which reads the shared sectionInfo
        // field that this call fills for the current position.
        AttendeeSectionInfo sectionInfo = getItemUsingMemoryOptimization(position);
        boolean sectionContentWillBeAvailable = isSectionContentWillBeAvailable();
        boolean animate = false;
        boolean canDisplaySectionsView = canDisplaySectionView(sectionInfo);
        if (sectionInfo.getViewType() == ITEM_VIEW_TYPE_SECTION) {
            // Divider height is a list-wide setting, so it follows the header bound last: 1dp when
            // shown, 0 when hidden.
            if (canDisplaySectionsView) {
                ((ListView)parent).setDividerHeight(Utils.dpToPx(1, context));
                v = getSectionView(sectionInfo, convertView, parent);
                animate = true;
            } else {
                ((ListView) parent).setDividerHeight(0);
            }
        }

        if (sectionInfo.getViewType() == ITEM_VIEW_TYPE_CHILD) {
            // sectionContentWillBeAvailable was computed for this row's section and only matters
            // when that section has no child cursor.
            v = getChildView(sectionInfo, convertView, parent, sectionContentWillBeAvailable);
        }

        if (null != v) {
            // updateVisibleSections later reads this label tag from each attached child.
            v.setTag(R.id.lblListHeader, sectionInfo.getSectionLabel());
        }

        // Binding a shown header, or meeting a label for the first time, triggers a rescan of
        // attached children. The label is then added, so later rows of the same section skip the
        // observer's refresh check in isSectionContentWillBeAvailable.
        if (animate || !visibleSectionsSet.contains(sectionInfo.getSectionLabel())) {
            updateVisibleSections((ListView)parent);
            visibleSectionsSet.add(sectionInfo.getSectionLabel());
        }

        return v;
    }

    private boolean canDisplaySectionView(AttendeeSectionInfo sectionInfo) {
        int childCount = sectionInfo.getChildCount();
        // Outside the favorites list every header shows; in it, a header shows only when its
        // section info reports children.
        return !isFavoritesList() || (childCount != 0);
    }

    public void changeAllSectionsCursor(Cursor sectionCursor) {
        final int oldItemCount = totalItemCount;
        // The swap also rebuilds the count and index maps from the new cursor and the child
        // cursors already held.
        Cursor old = swapAllSectionsCursor(sectionCursor);
        // The adapter takes ownership of the new cursor, and the replaced one is closed here.
        if (old != null) {
            old.close();
        }
        // Notifies on every new cursor, since rows can change even when the total does not.
        invalidateSize();
        super.notifyDataSetChanged();
    }

    public void changeSectionCursor(String sectionLabel, Cursor sectionCursor) {
        int count = 0;
        // A null or closed cursor counts as 0 loaded rows.
        if (sectionCursor != null && !sectionCursor.isClosed()) {
            count = sectionCursor.getCount();
        }

        // sectionLabel must already be in the map from the last section cursor; unboxing a missing
        // entry throws NullPointerException.
        int oldCount = sectionItemCountMap.get(sectionLabel);

        // Outside search, rows not yet loaded still reserve space: ITEMS_COUNT 5 with 2 loaded
        // rows keeps the section at 5 rows. During search only the loaded rows count.
        if (!isSearchOn()) {
            Integer sectionIndex = sectionIndexMap.get(sectionLabel);
            int sectionItemCount = 0;
            // The index comes from sectionIndexMap, built alongside the counts, and is checked
            // against the current section cursor's size before moving.
            if (sectionIndex != null && sectionIndex < this.sectionCursor.getCount()) {
                if (this.sectionCursor.moveToPosition(sectionIndex)) {
                    sectionItemCount = this.sectionCursor.getInt(SECTION_COLUMN_INDEX_ITEM_COUNT);
                }
            }
            count = Math.max(sectionItemCount, count);
        }

        // A null cursor just removes the section's entry, so outside search its rows fall back to
        // placeholders.
        Cursor old = swapSectionCursor(sectionLabel, sectionCursor);

        if (old != null) {
            old.close();
        }

        if (count != oldCount) {
            sectionItemCountMap.put(sectionLabel, count);
        }
        // The cached sectionInfo may hold the old cursor and the total depends on the counts, so
        // both are reset before the list is notified.
        invalidateSize();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Recomputed here whenever invalidateSize has marked the total stale.
        if (totalItemCount < 0) {
            countTotalItems();
        }
        return totalItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Decodes through the shared cache, so a type query followed by getView for the same
        // position reuses the first walk when that section has a child cursor.
        return getItemUsingMemoryOptimization(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Retrieves a copy of the section info for the given position. Its view type tells whether
     * the position is a section header or a typical list item.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return item at given position
     */
    @Override
    public AttendeeSectionInfo getItem(int position) {
        return getItemUsingMemoryOptimization(position).clone();
    }

    @Override
    public long getItemId(int position) {
        AttendeeSectionInfo sectionInfo = getItemUsingMemoryOptimization(position);
        // Rows of a section with no child cursor get id 0; otherwise the id adds the cursor's hash
        // to the row's offsets, so it changes whenever the section's cursor is replaced.
        return sectionInfo.getChildCursor() == null
                ? 0
                : sectionInfo.getChildCursor().hashCode()
                + sectionInfo.getTopCount()
                + sectionInfo.getDecodedPosition()
                + sectionInfo.getOriginalPosition();
    }

    public void shouldNotifyDataSetChanged(ListView listView) {
        if (null != listView) {
            // This is the number of attached children, not a position.
            int lastVisibleItem = listView.getChildCount();
            int currentFirstVisibleItem = listView.getFirstVisiblePosition();
            for (int i = 0; i < lastVisibleItem; i++) {
                View view = listView.getChildAt(i);
                // Rebinds each attached row by passing its current view as convertView. The
                // returned view is not attached, so only rows whose view getView reuses are
                // updated.
                getView(currentFirstVisibleItem + i, view, listView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the favorites indicator is handled; configureMyPlanForItem stored its uuid tag.
        if (v.getId() == R.id.myplanIndicator) {
            String uuid = (String) v.getTag(R.id.myPlanTagUuid);
            boolean isFavorited = FavoritesManager.getInstance(context).itemIsInFavorites(
                    DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);

            // Toggles membership: an attendee already in favorites is removed, otherwise added.
            if (!isFavorited) {
                FavoritesManager.getInstance(context).addItemToFavorites(
                        DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES,
                        uuid);
            } else {
                FavoritesManager.getInstance(context).removeItemFromFavorites(
                        DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES,
                        uuid);
            }

            FragmentUtils.sendFavoritesBroadcast(context);
            // v is the indicator itself, and View.findViewById matches a view's own id, so the
            // icon is refreshed directly on it.
            configureMyPlanForItem(v, uuid, this);
        }
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setSearchOn(boolean searchOn) {
        this.searchOn = searchOn;
    }

    public boolean isSearchOn() {
        return searchOn;
    }

    public void setIsFavoritesList(boolean isFavoritesList) {
        this.isFavoritesList = isFavoritesList;
    }

    public boolean isFavoritesList() {
        return isFavoritesList;
    }

    private AttendeeSectionInfo getItemUsingMemoryOptimization(int position) {
        AttendeeSectionInfo sectionInfo = this.sectionInfo;

        // The cached result is reused only for the same position when it already has a child
        // cursor; otherwise the section cursor is walked from its first row.
        if (sectionInfo.getOriginalPosition() != position || sectionInfo.getChildCursor() == null) {
            if (sectionCursor.moveToFirst()) {
                int top = 0;
                int sectionIndex = 0;
                do {
                    String sectionLabel = sectionCursor.getString(SECTION_COLUMN_INDEX_LABEL);
                    // Zero-count sections take no positions but still advance sectionIndex,
                    // keeping it aligned with rows of sectionCursor.
                    int sectionSize = sectionItemCountMap.get(sectionLabel);
                    if (sectionSize > 0) {
                        // Each nonempty section spans sectionSize + 1 positions starting at top.
                        // With counts A:2, B:0, C:3, A covers 0..2 and C covers 3..6. Position 4
                        // fails A because 3 > 4 is false, top becomes 3, B is skipped, and C
                        // matches with decoded position 1 (a child) and sectionIndex 2.
                        if ((sectionSize + 1 + top) > position) {
                            sectionInfo.setOriginalPosition(position);
                            sectionInfo.setDecodedPosition(position - top);
                            // Decoded position 0 is the header; 1 through sectionSize are
                            // children.
                            sectionInfo.setViewType(sectionInfo.getDecodedPosition() == 0 ? ITEM_VIEW_TYPE_SECTION : ITEM_VIEW_TYPE_CHILD);
                            sectionInfo.setSectionLabel(sectionLabel);

                            sectionInfo.setChildCursor(sectionCursorMap.get(sectionInfo.getSectionLabel()));
                            sectionInfo.setTopCount(top);
                            sectionInfo.setSectionIndex(sectionIndex);

                            break;
                        }

                        top += (sectionSize + 1);
                    }
                    sectionIndex++;
                } while (sectionCursor.moveToNext());
            }
        }

        return sectionInfo;
    }

    private View getSectionView(AttendeeSectionInfo sectionInfo, View convertView, ViewGroup parent) {
        View v;

        // A recycled view is reused only when it carries a tag keyed by the section layout id.
        if (convertView != null && convertView.getTag(this.sectionLayout) != null) {
            v = convertView;
        } else {
            v = inflater.inflate(this.sectionLayout, parent, false);
        }

        String sectionLabel = sectionInfo.getSectionLabel();

        v.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        ((TextView) v.findViewById(R.id.lblListHeader)).setText(sectionLabel);
        // Text color is chosen by Utils from the event's primary color string, the same color used
        // for the header background.
        int bgColor = Utils.getMatchingForegroundColorForBackgroundColor(
                CurrentEventConfigurationProvider.getEventPrimaryColorString());
        ((TextView) v.findViewById(R.id.lblListHeader)).setTextColor(bgColor);
        return v;
    }

    private View getChildView(AttendeeSectionInfo sectionInfo, View convertView, ViewGroup parent, boolean sectionContentWillBeAvailable) {
        View v;
        // Child views are tagged with their layout id when inflated, which is what lets a recycled
        // one pass this check.
        if (convertView != null && convertView.getTag(this.childLayout) != null) {
            v = convertView;
        } else {
            v = inflater.inflate(this.childLayout, parent, false);
            v.setTag(this.childLayout, new HashMap<String, String>());
        }

        Cursor childCursor = sectionInfo.getChildCursor();

        NetworkImageView niv = (NetworkImageView) v.findViewById(R.id.image);
        ((TextView) v.findViewById(R.id.txtLoading)).setText(
                LocalizationManager.getString("attendee_cell_loading"));

        // A section with a cursor fills the row from it; otherwise the row becomes a placeholder,
        // or is hidden entirely in the favorites list.
        if (childCursor != null) {
            // Visibility is restored because the favorites branch below can leave a recycled row
            // hidden.
            v.setVisibility(View.VISIBLE);
            setupAttendeeListItem(context, v, childCursor, niv,
                    getImageLoader(), this);
        } else {
            if (!isFavoritesList()) {
                // True gives the loading state in the event color with the loading text. False
                // gives a gray background with the failure layout shown and the loading text
                // hidden.
                if (sectionContentWillBeAvailable) {
                    int color = CurrentEventConfigurationProvider.getEventPrimaryColor();
                    v.findViewById(R.id.loadingBackground).setBackgroundColor(color);
                    v.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.txtLoading).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.layoutLoadingFailed).setVisibility(View.GONE);
                    v.findViewById(R.id.layoutCell).setVisibility(View.GONE);
                    niv.setVisibility(View.GONE);
                } else {
                    int color = Color.rgb(119, 119, 119);
                    v.findViewById(R.id.loadingBackground).setBackgroundColor(color);
                    v.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.txtLoading).setVisibility(View.GONE);
                    v.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.layoutLoadingFailed).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.layoutCell).setVisibility(View.GONE);
                    niv.setVisibility(View.GONE);
                }
            } else {
                v.setVisibility(View.GONE);
            }
        }

        return v;
    }

    private void invalidateSize() {
        // Called after any cursor or count change; getCount and the next lookup then rebuild from
        // the maps.
        this.sectionInfo.clear();
        this.totalItemCount = -1;
    }

    private void countTotalItems() {
        int count = 0;
        // Same rule as updateSectionCount: each nonempty section adds its count plus one header,
        // so A:2, B:0, C:3 gives 3 + 0 + 4 = 7.
        for (Map.Entry<String, Integer> entry : sectionItemCountMap.entrySet()) {
            if (entry.getValue() > 0) {
                count += entry.getValue() + 1;
            }
        }
        totalItemCount = count;
    }

    /**
     * Chooses the placeholder style for the section held in the shared sectionInfo, and may ask
     * the observer to load that section.
     */
    private boolean isSectionContentWillBeAvailable() {
        boolean willBeAvailable;
        if (sectionCursor.moveToPosition(sectionInfo.getSectionIndex())) {
            String label = sectionCursor.getString(SECTION_COLUMN_INDEX_LABEL);
            if (this.onSectionRefreshRequiredObserver != null) {
                String etag = sectionCursor.getString(SECTION_COLUMN_INDEX_ETAG);
                // An empty etag, or a section not yet recorded as visible, leaves the answer to
                // the observer's return value.
                if (TextUtils.isEmpty(etag) || !visibleSectionsSet.contains(label)) {
                    willBeAvailable =
                            this.onSectionRefreshRequiredObserver.onSectionRefreshRequired(
                                    label, etag);
                } else {
                    // A section already seen with an etag re-requests its rows only when its child
                    // cursor is missing or closed, and is reported as coming either way.
                    if (sectionInfo.getChildCursor() == null
                            || sectionInfo.getChildCursor().isClosed()) {
                        this.onSectionRefreshRequiredObserver.onSectionRequired(label);
                    }
                    willBeAvailable = true;
                }
            } else {
                // Without an observer the answer is false, which selects the failure placeholder.
                willBeAvailable = false;
            }
        } else {
            willBeAvailable = false;
        }
        return willBeAvailable;
    }

    private void updateVisibleSections(ListView parent) {
        visibleSectionsSet.clear();
        // Holds the number of attached children; each carries the section label that getView set
        // in the lblListHeader tag.
        int firstVisiblePosition = parent.getChildCount();
        for (int i = 0; i < firstVisiblePosition; i++) {
            View view = parent.getChildAt(i);
            String label = (String) view.getTag(R.id.lblListHeader);
            visibleSectionsSet.add(label);
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeAllSectionsCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param cursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     */
    private Cursor swapAllSectionsCursor(Cursor cursor) {
        Cursor oldCursor = sectionCursor;
        sectionCursor = cursor;

        if (sectionCursor != null) {
            // getColumnIndex returns -1 for a missing column, so the cursor needs LABEL,
            // ITEMS_COUNT and ETAG columns.
            SECTION_COLUMN_INDEX_LABEL = sectionCursor.getColumnIndex
                    ("LABEL");
            SECTION_COLUMN_INDEX_ITEM_COUNT = sectionCursor.getColumnIndex
                    ("ITEMS_COUNT");
            SECTION_COLUMN_INDEX_ETAG = sectionCursor.getColumnIndex
                    ("ETAG");
        }

        // Counts depend on both the new section rows and the child cursors already held, so they
        // are rebuilt on every swap.
        updateSectionCount();

        return oldCursor;
    }

    private Cursor swapSectionCursor(String sectionLabel, Cursor sectionCursor) {
        // The previous cursor is returned for the caller to close; a null argument only removes
        // the entry.
        Cursor oldSectionCursor = sectionCursorMap.remove(sectionLabel);
        if (sectionCursor != null) {
            sectionCursorMap.put(sectionLabel, sectionCursor);
        }
        return oldSectionCursor;
    }

    private void updateSectionCount() {
        sectionItemCountMap.clear();
        sectionIndexMap.clear();
        int totalItemCount = 0;
        // A null or closed section cursor leaves both maps empty and the total at 0.
        if (sectionCursor != null && !sectionCursor.isClosed()) {
            if (sectionCursor.moveToFirst()) {
                int sectionIndex = 0;
                do {
                    int sectionItemCount = sectionCursor.getInt(SECTION_COLUMN_INDEX_ITEM_COUNT);
                    String label = sectionCursor.getString(SECTION_COLUMN_INDEX_LABEL);

                    Cursor cursor = sectionCursorMap.get(label);

                    int sectionCursorItemCount = 0;
                    if (cursor != null && !cursor.isClosed()) {
                        sectionCursorItemCount = cursor.getCount();
                    }

                    // Search shows only loaded matches, while the normal list keeps room for the
                    // reported count: ITEMS_COUNT 10 with 4 loaded rows gives 10 outside search
                    // and 4 during it.
                    if (isSearchOn()) {
                        sectionItemCount = sectionCursorItemCount;
                    } else {
                        sectionItemCount = Math.max(sectionCursorItemCount, sectionItemCount);
                    }

                    // Zero counts are still stored, so later lookups by label find the section.
                    sectionItemCountMap.put(label, sectionItemCount);
                    // Records the section's row position so changeSectionCursor can read its
                    // ITEMS_COUNT back.
                    sectionIndexMap.put(label, sectionIndex);

                    if (sectionItemCount > 0) {
                        totalItemCount += (sectionItemCount + 1);
                    }
                    sectionIndex++;
                } while (sectionCursor.moveToNext());
            }
        }

        this.totalItemCount = totalItemCount;
    }

    private void setupAttendeeListItem(Context context, View v, Cursor cursor, NetworkImageView imageView,
                                       ImageLoader imageLoader, View.OnClickListener onClickListener) {
        // Reads from the child cursor's current row, looking up each column index by name for
        // every bound row.
        String uuid = cursor.getString(cursor.getColumnIndex("" +
                "UUID"));
        // The favorites icon is set up before the cell switches from the loading layout to its
        // content.
        configureMyPlanForItem(v, uuid, onClickListener);

        v.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        v.findViewById(R.id.layoutCell).setVisibility(View.VISIBLE);

        // The first line joins title, first name and last name in that order, skipping any that
        // are empty.
        StringBuilder firstLine = new StringBuilder();

        String title = cursor.getString(cursor.getColumnIndex("TITLE"));
        if (!TextUtils.isEmpty(title)) {
            firstLine.append(title).append(" ");
        }

        String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
        if (!TextUtils.isEmpty(firstName)) {
            firstLine.append(firstName).append(" ");
        }

        String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
        if (!TextUtils.isEmpty(lastName)) {
            firstLine.append(lastName);
        }

        firstLine.trimToSize();

        // Each text line is cleared and hidden when its value is empty, so a recycled view keeps
        // no text from a previous attendee.
        if (!TextUtils.isEmpty(firstLine.toString())) {
            ((TextView) v.findViewById(R.id.txtFirstLine)).setText(firstLine.toString());
            ((TextView) v.findViewById(R.id.txtFirstLine)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) v.findViewById(R.id.txtFirstLine)).setText(null);
            ((TextView) v.findViewById(R.id.txtFirstLine)).setVisibility(View.GONE);
        }

        String position = cursor.getString(cursor.getColumnIndex("POSITION"));
        if (!TextUtils.isEmpty(position)) {
            ((TextView) v.findViewById(R.id.txtSecondLine)).setText(position);
            ((TextView) v.findViewById(R.id.txtSecondLine)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) v.findViewById(R.id.txtSecondLine)).setText(null);
            ((TextView) v.findViewById(R.id.txtSecondLine)).setVisibility(View.GONE);
        }

        String company = cursor.getString(cursor.getColumnIndex("COMPANY"));
        if (!TextUtils.isEmpty(company)) {
            ((TextView) v.findViewById(R.id.txtThirdLine)).setText(company);
            ((TextView) v.findViewById(R.id.txtThirdLine)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) v.findViewById(R.id.txtThirdLine)).setText(null);
            ((TextView) v.findViewById(R.id.txtThirdLine)).setVisibility(View.GONE);
        }

        String tags = cursor.getString(cursor.getColumnIndex("TAGS"));
        // The raw TAGS column is turned into a list by TagsManager and then added to the row.
        ArrayList<String> tagsList = TagsManager.getAttendeeTagsList(tags);
        TagsManager.addTagsToView(context, v, tagsList, 11);

        imageView.setVisibility(View.VISIBLE);

        setupItemImage(imageLoader, imageView, cursor);
    }

    /**
     * Colors the indicator and sets its icon from the current favorites state. It also stores the
     * uuid and entity tags that onClick reads back; a layout without the indicator is skipped.
     */
    private static void configureMyPlanForItem(View v, String uuid, View.OnClickListener onClickListener) {
        ImageView myplanIndicator = (ImageView) v.findViewById(R.id.myplanIndicator);

        if (myplanIndicator != null) {
            myplanIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
            boolean isMyPlan = FavoritesManager.getInstance(v.getContext()).itemIsInFavorites(
                    DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
            setMyPlanIcon(myplanIndicator, isMyPlan);
            myplanIndicator.setOnClickListener(onClickListener);
            myplanIndicator.setTag(R.id.myPlanTagUuid, uuid);
            myplanIndicator.setTag(R.id.myPlanTagEntity, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
        }
    }

    private static void setMyPlanIcon(ImageView v, boolean isMyPlan) {
        int myplanIndicator;
        if (isMyPlan) {
            myplanIndicator = R.styleable.MEGAppList_listMyplanIconOn;
        } else {
            myplanIndicator = R.styleable.MEGAppList_listMyplanIconOff;
        }

        // The on/off icon is resolved through the app list style attributes rather than a fixed
        // drawable.
        int myplanIndicatorResource = StylesAndThemesUtils.getAppListResourceId(v.getContext(), myplanIndicator);
        v.setImageResource(myplanIndicatorResource);
    }

    private static void setupItemImage(ImageLoader imageLoader, NetworkImageView imageView, Cursor cursor) {
        String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
        String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
        StringBuilder initialsBuilder = new StringBuilder();
        // Initials are the first letters of first and last name, upper-cased: names starting with
        // 'a' and 'b' give "AB", and an empty name simply drops its letter.
        if (!TextUtils.isEmpty(firstName) && firstName.length() > 0) {
            initialsBuilder.append(String.valueOf(firstName.charAt(0)));
        }
        if (!TextUtils.isEmpty(lastName) && lastName.length() > 0) {
            initialsBuilder.append(String.valueOf(lastName.charAt(0)));
        }
        initialsBuilder.trimToSize();
        String fluid = initialsBuilder.toString().toUpperCase();
        String url = cursor.getString(cursor.getColumnIndex("TABLE_IMAGE_URL"));
        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imageView, fluid.trim(), url, 28);
    }

    /**
     * The return value of onSectionRefreshRequired picks the loading placeholder (true) or the
     * failure one (false). onSectionRequired is called only for a section already seen with a
     * nonempty etag whose child cursor is missing or closed.
     */
    public interface OnSectionRefreshRequiredObserver {
        /**
         * Called whether listview is scrolled to a section for the first time and needs to update.
         *
         * @param sectionLabel The section's label
         */
        void onSectionRequired(String sectionLabel);

        /**
         * Called to check whether to force a section refresh or not where the etag is the
         * etag for the section.
         * @param sectionLabel The section's label
         * @param etag The section's etag (may be null)
         *
         * @return Whether to force section
         */
        boolean onSectionRefreshRequired(String sectionLabel, String etag);
    }
}
