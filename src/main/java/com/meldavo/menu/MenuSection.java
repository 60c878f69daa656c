/*
 * Holds one menu section's header settings and its ordered list of shortcut items. addMenuItem
 * appends without a duplicate check, while addItems skips items the list already contains.
 * getMenuItems returns the section's own list, so changes made through it change the section.
 */
package com.meldavo.menu;

import java.util.ArrayList;

public class MenuSection {
    private String uuid;
    private String title;
    private boolean expandable;
    private boolean expanded;
    private boolean headerVisible;
    private ArrayList<MenuShortcutItem> menuItems;

    public MenuSection(final String uuid, final String title, final boolean expandable, final boolean expanded, final boolean headerVisible) {
        this.uuid = uuid;
        this.title = title;
        this.expandable = expandable;
        this.expanded = expanded;
        this.headerVisible = headerVisible;
        menuItems = new ArrayList<>();
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void toggleExpanded() {
        // A section that is not expandable keeps the expanded flag it was built with.
        if (expandable) {
            expanded = !expanded;
        }
    }

    public ArrayList<MenuShortcutItem> getMenuItems() {
        return menuItems;
    }

    public void addMenuItem(MenuShortcutItem menuItem) {
        menuItems.add(menuItem);
    }

    public void addItems(ArrayList<MenuShortcutItem> menuShortcutItems) {
        for (MenuShortcutItem menuShortcutItem : menuShortcutItems) {
            // Uses contains, and so the items' equals method, to skip repeats, including repeats
            // within the same batch.
            if (!menuItems.contains(menuShortcutItem)) {
                menuItems.add(menuShortcutItem);
            }
        }
    }
}
