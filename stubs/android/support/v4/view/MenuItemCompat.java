// Stands in for the Android support library (android.support.v4.view.MenuItemCompat), built on the framework.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

import java.util.WeakHashMap;

/** Action-view helpers over the framework MenuItem. */
public final class MenuItemCompat {

    public static final int SHOW_AS_ACTION_IF_ROOM = MenuItem.SHOW_AS_ACTION_IF_ROOM;
    public static final int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;

    public interface OnActionExpandListener {
        boolean onMenuItemActionExpand(MenuItem item);

        boolean onMenuItemActionCollapse(MenuItem item);
    }

    // The framework MenuItem holds only framework providers, so support providers are kept here.
    private static final WeakHashMap<MenuItem, ActionProvider> providers = new WeakHashMap<MenuItem, ActionProvider>();

    private MenuItemCompat() {
    }

    public static void setShowAsAction(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }

    public static MenuItem setActionView(MenuItem item, int resId) {
        return item.setActionView(resId);
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }

    /**
     * Unlike the library, which ignores a support provider on an item that is not a
     * SupportMenuItem, this keeps it and sets its view.
     */
    public static MenuItem setActionProvider(MenuItem item, ActionProvider provider) {
        if (provider == null) {
            providers.remove(item);
        } else {
            providers.put(item, provider);
        }
        return item.setActionView(provider != null ? provider.onCreateActionView() : null);
    }

    public static ActionProvider getActionProvider(MenuItem item) {
        return providers.get(item);
    }

    public static boolean expandActionView(MenuItem item) {
        return item.expandActionView();
    }

    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }

    public static boolean isActionViewExpanded(MenuItem item) {
        return item.isActionViewExpanded();
    }

    public static MenuItem setOnActionExpandListener(MenuItem item, final OnActionExpandListener listener) {
        if (listener == null) {
            return item.setOnActionExpandListener(null);
        }
        return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.onMenuItemActionExpand(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.onMenuItemActionCollapse(menuItem);
            }
        });
    }
}
