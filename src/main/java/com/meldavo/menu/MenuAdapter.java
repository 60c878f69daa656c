/*
 * Feeds an expandable list with menu sections as groups and their shortcut items as children.
 * getGroupView and getChildView inflate a fresh row on every call and hand it to private helpers
 * that fill in the header, icon, badge, title, indicator and background. Styling branches on
 * whether EventsManager reports the KM app. That mode uses the event primary colour, state-based
 * text colours and backgrounds, and marks rows selected through KMShortcutsManager, while the
 * other mode tints icons from the theme and shows expand indicators. The unread count and the
 * remembered group and child positions are set from outside and read while rows are built.
 */
package com.meldavo.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.StylesAndThemesUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class MenuAdapter extends BaseExpandableListAdapter {
    public final static int TYPE_SECTION_HEADER = 0;
    /**
     * Holds a copy of the list passed to the constructor, so add and clear change this copy and
     * not the caller's list.
     */
    private List<MenuSection> menus;
    private Context context;
    private float menuTextSize;
    /**
     * Unread news count used for the news badge; zero or less shows no news badge.
     */
    private int unreaditems = 0;
    /**
     * Group and child of the row marked as selected; -1 matches no real position, so no row starts
     * selected.
     */
    private int groupPosition = -1;
    private int childPosition = -1;


    public MenuAdapter(Context context, List<MenuSection> items) {
        this.context = context;
        this.menus = new Vector<MenuSection>(items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    public Object getChild(int groupPosition, int childPosition) {
        return ((MenuSection) getGroup(groupPosition)).getMenuItems().get(
                childPosition);
    }

    /**
     * All ids are 0 and hasStableIds returns false, so the list cannot tell rows apart by id.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        // Each call inflates its own row from the themed layout rather than reusing convertView,
        // so no state from an earlier row carries over.
        int layoutID = StylesAndThemesUtils.getAppListResourceId(context, R.styleable.MEGAppList_MenuItemLayout);
        View view = View.inflate(context, layoutID, null);

        // The cast holds because MenuSection stores only MenuShortcutItem objects.
        MenuShortcutItem item = (MenuShortcutItem) getChild(groupPosition, childPosition);

        return getChildView(item, view, groupPosition, childPosition);

    }

    public int getChildrenCount(int groupPosition) {
        return ((MenuSection) getGroup(groupPosition)).getMenuItems().size();
    }

    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    public Object getGroup(int groupPosition) {
        return menus.get(groupPosition);
    }

    public int getGroupCount() {
        // A null list counts as no groups.
        return menus == null ? 0 : menus.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view;

        int layoutID = StylesAndThemesUtils.getAppListResourceId(context, R.styleable.MEGAppList_MenuHeaderLayout);
        view = View.inflate(context, layoutID, null);

        MenuSection sec = (MenuSection) getGroup(groupPosition);
        return getHeaderView(sec, view, isExpanded);

    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean isEmpty() {
        // Reports non-empty even with no sections, so the list never switches to its empty view.
        return false;

    }

    public void setUnreadEventNewsitems(int unreaditems) {
        this.unreaditems = unreaditems;
    }

    public void add(MenuSection item) {
        menus.add(item);
    }

    public void clear() {
        if (menus != null)
            menus.clear();
        // Unlike add, clear notifies observers itself, even when there was no list to clear.
        notifyDataSetChanged();
    }

    /**
     * Helper method to set selected in list.
     */
    public void setSelected(int groupPosition, int childPosition) {
        // Only stores the positions; rows already built change only when getChildView runs for
        // them again.
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    /**
     * Helper method to get selected group position.
     */
    public int getSelectedGroupPosition() {
        return groupPosition;
    }

    /**
     * Helper method to get selected child position.
     */
    public int getSelectedChildPosition() {
        return childPosition;
    }

    private View getHeaderView(MenuSection s, View view, boolean isExpanded) {
        boolean headerVisible = s.isHeaderVisible();
        String title = s.getTitle();
        // A header with visibility off or an empty title is returned as inflated, without its
        // title or state being set.
        if (headerVisible && !TextUtils.isEmpty(title)) {
            view.setVisibility(View.VISIBLE);
            view.findViewById(R.id.menuHeaderLayout).setVisibility(View.VISIBLE);
            TextView textview = (TextView) view.findViewById(android.R.id.title);
            textview.setGravity(Gravity.CENTER_VERTICAL);
            textview.setText(LocalizationManager.getString(title));
            // Headers are made neither enabled nor focusable so they act as labels, not selectable
            // items.
            view.setEnabled(false);
            view.setFocusable(false);
            if (!EventsManager.getInstance().isKMApp()) {
                // The indicator is optional in the layout; when present it shows collapse for an
                // open group and expand for a closed one.
                if (view.findViewById(R.id.groupIndicator) != null) {
                    ((ImageView) view.findViewById(R.id.groupIndicator)).setImageResource(
                            isExpanded ? R.drawable.navigation_collapse : R.drawable.navigation_expand);
                }
            }
        }
        return view;
    }

    private View getChildView(final MenuShortcutItem item, final View view, final int groupPosition, final int childPosition) {
        // Put position of group and child into tag so they can be passed to onClick in quick actions layout
        view.setTag(R.id.groupPosition, groupPosition);
        view.setTag(R.id.childPosition, childPosition);
        String title = LocalizationManager.getString(item.getTitle());
        String meglink = item.getLocation();
        String image_normal = item.getNormalImageFile();
        String style = item.getStyle();

        // The indicator is set up only outside the KM app, while the background below is set up
        // only inside it.
        if (!EventsManager.getInstance().isKMApp()) {
            configureMenuIndicator(view, meglink);
        }

        configureMenuIcon(view, image_normal);
        configureMenuBadge(view, style, meglink);
        configureMenuTitle(view, title, meglink);

        if (EventsManager.getInstance().isKMApp()) {
            configureMenuItemBackground(view, meglink);
        }

        // The row matching the stored selection is shown pressed. The call is posted to a Handler
        // so it runs after this method has returned the view, not while the row is still being
        // built.
        if (this.groupPosition == groupPosition && this.childPosition == childPosition) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.setPressed(true);
                }
            });
        }

        return view;
    }

    private void configureMenuItemBackground(View view, String meglink) {
        View cellLayout = view.findViewById(R.id.cell_holder);
        int colorPressed = context.getResources().getColor(R.color.km_menu_item_background_pressed_color);
        int colorNormal = context.getResources().getColor(R.color.km_menu_item_background_normal_color);
        // A StateListDrawable uses the first entry whose states match. Pressed, selected and
        // focused all take the pressed colour, and the empty state set, added last, catches every
        // other case with the normal colour.
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(colorPressed);
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(colorPressed));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(colorPressed));
        states.addState(new int[]{}, new ColorDrawable(colorNormal));
        cellLayout.setBackgroundDrawable(states);
        setViewSelected(cellLayout, meglink);
    }

    private void configureMenuTitle(View view, String title, String meglink) {
        TextView txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtTitle.setText(title);
        float textSize = getMenuItemTextSize();
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        if (EventsManager.getInstance().isKMApp()) {
            // Entries match in order, so a pressed row shows the normal text colour even when also
            // selected. A selected row shows the event primary colour, and an unselected one the
            // normal colour.
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_selected},
                            new int[]{-android.R.attr.state_selected}
                    },
                    new int[]{
                            getAttributeColor(R.attr.menu_text_color_normal),
                            CurrentEventConfigurationProvider.getEventPrimaryColor(),
                            getAttributeColor(R.attr.menu_text_color_normal)
                    }
            );
            txtTitle.setTextColor(csl);
            setViewSelected(txtTitle, meglink);
        }
    }

    private void configureMenuBadge(final View view, String style, String meglink) {
        String str_badge = null;
        // The three checks run in order and a later match replaces the earlier text, even with
        // null. A news item whose link contains "update" shows the update badge or none, never the
        // unread count.
        if ((style.equals("news")) && (unreaditems > 0)) {
            str_badge = getNewsMenuItemBadgeText();
        }
        if (meglink.contains("update")) {
            str_badge = getUpdatesMenuItemBadgeText();
        }
        if (style.equals("badge")) {
            str_badge = getFavoritesMenuItemBadge(meglink);
        }
        // A null or empty result hides the badge with GONE so it takes no space.
        if (!TextUtils.isEmpty(str_badge)) {
            ((TextView) view.findViewById(R.id.badgeText)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.badgeText)).setText(str_badge);
            if (EventsManager.getInstance().isKMApp()) {
                ((TextView) view.findViewById(R.id.badgeText)).setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                float textSize = getMenuItemTextSize();
                ((TextView) view.findViewById(R.id.badgeText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        } else {
            ((TextView) view.findViewById(R.id.badgeText)).setVisibility(View.GONE);
        }
    }

    private String getFavoritesMenuItemBadge(String meglink) {
        String str_badge = null;
        int favorits_count = 0;
        // Link substrings choose which counts to add. The combined collection links count
        // favourites plus notes outside the KM app but favourites only inside it, and a link
        // matching none leaves the count at 0 and no badge.
        if (meglink.contains("favoritesAndNotes/collection")
                || (meglink.contains("favorites/collection"))) {
            if (!EventsManager.getInstance().isKMApp()) {
                favorits_count = FavoritesManager.getInstance(context).getFavoritesCount() +
                        NotesManager.getInstance(context).getNotesCount();
            } else {
                favorits_count = FavoritesManager.getInstance(context).getFavoritesCount();
            }
        } else if (meglink.contains("favoritesOnly/collection")) {
            favorits_count = FavoritesManager.getInstance(context).getFavoritesCount();
        } else if (meglink.contains("notesOnly/collection")) {
            favorits_count = NotesManager.getInstance(context).getNotesCount();
        }

        // Counts up to 99 show as the number and anything higher as "99+": 42 gives "42" and 150
        // gives "99+".
        if (favorits_count > 0) {
            if (favorits_count <= 99) {
                str_badge = Integer.toString(favorits_count);
            } else {
                str_badge = "99+";
            }
        }
        return str_badge;
    }

    private String getUpdatesMenuItemBadgeText() {
        String updatesBadgeText = null;
        Event event = EventsManager.getInstance().getCurrentEvent();
        // With no current event there is no update directory to check, so no badge.
        if (event != null) {
            File updateDir = PackageManager
                    .getInstance().getSubpackageUpdateDirectory(event.getIdentifier(), "android_data");
            if (updateDir != null && updateDir.exists() && updateDir.isDirectory()) {
                // The badge reads "1" whenever the event's android_data update directory exists,
                // without counting its contents.
                updatesBadgeText = "1";
            }
        }
        return updatesBadgeText;
    }

    private String getNewsMenuItemBadgeText() {
        String newsBadgeText;
        // Values below 100 are shown as they are and 100 or more as "99+". The only caller asks
        // only when the count is above zero.
        if (unreaditems < 100) {
            newsBadgeText = Integer.toString(unreaditems);
        } else {
            newsBadgeText = "99+";
        }
        return newsBadgeText;
    }

    private void configureMenuIcon(final View view, String image_normal) {
        Drawable menuItemDrawable = null;
        try {
            // The image file name minus ".png" is looked up by reflection as a field of
            // R.drawable, so "home.png" becomes field "home". A name with no matching field
            // throws, leaving the drawable null and the icon empty.
            int image_norm = R.drawable.class.getField(
                    image_normal.replace(".png", "")).getInt(null);
            menuItemDrawable = context.getResources().getDrawable(image_norm);
            int color;
            if (!EventsManager.getInstance().isKMApp()) {
                color = getAttributeColor(R.attr.menu_icon_color);
            } else {
                color = CurrentEventConfigurationProvider.getEventPrimaryColor();
            }

            // icon.png keeps its own colours; every other icon is tinted with SRC_IN so its shape
            // is filled with the chosen colour.
            if (!image_normal.equals("icon.png") && menuItemDrawable != null) {
                menuItemDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            // no icon
            e.printStackTrace();
        }
        ((ImageView) view.findViewById(R.id.menu_icon)).setBackgroundDrawable(menuItemDrawable);
    }

    private int getAttributeColor(int attributeColor) {
        TypedValue typedValue = new TypedValue();
        // Resolves the attribute against the current theme, following references, and data then
        // holds the resulting colour value.
        context.getTheme().resolveAttribute(attributeColor, typedValue, true);
        return typedValue.data;
    }

    private void configureMenuIndicator(final View view, String meglink) {
        ImageView menu_indicator = (ImageView) view.findViewById(R.id.menu_indicator);
        if (menu_indicator != null) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_selected},
                    new ColorDrawable(CurrentEventConfigurationProvider.getEventPrimaryColor()));
            // Selected shows the event primary colour and every other state is transparent, so the
            // strip appears only on the selected row.
            states.addState(new int[]{}, context.getResources().getDrawable(android.R.color.transparent));
            menu_indicator.setBackgroundDrawable(states);
        }
        // Called even when the layout has no indicator; setViewSelected ignores a null view.
        setViewSelected(menu_indicator, meglink);
    }

    private float getMenuItemTextSize() {
        float textSize;
        if (!EventsManager.getInstance().isKMApp()) {
            textSize = 14;
        } else {
            // The KM app uses a slightly larger size; callers apply it in sp.
            textSize = (float) 14.5;
        }
        return textSize;
    }

    private void setViewSelected(View view, String meglink) {
        // Selection is decided by KMShortcutsManager comparing its selected link with this row's
        // link, independent of the positions stored by setSelected.
        String shortcutSelecetdMeglink = KMShortcutsManager.getInstance(context).getShortcutMeglinkSelected();
        if (view != null) {
            view.setSelected(KMShortcutsManager.getInstance(context).isKMMeglinkSelected(shortcutSelecetdMeglink, meglink));
        }
    }
}
