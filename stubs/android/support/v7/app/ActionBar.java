// Stands in for the Android support library (android.support.v7.app.ActionBar), on the framework's ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.widget.SpinnerAdapter;

/** The activity's action bar, including list navigation, as seen through the support API. */
public class ActionBar {

    @SuppressWarnings("deprecation")
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;
    @SuppressWarnings("deprecation")
    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    final android.app.ActionBar bar;

    /**
     * The library's ActionBar is abstract with its own implementations; this stub instead forwards
     * each call to the wrapped framework ActionBar.
     */
    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public int getHeight() {
        return bar.getHeight();
    }

    public void show() {
        bar.show();
    }

    public void hide() {
        bar.hide();
    }

    public void setIcon(int resId) {
        bar.setIcon(resId);
    }

    public void setIcon(Drawable icon) {
        bar.setIcon(icon);
    }

    public void setHomeAsUpIndicator(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    @SuppressWarnings("deprecation")
    public void setNavigationMode(int mode) {
        bar.setNavigationMode(mode);
    }

    @SuppressWarnings("deprecation")
    public int getNavigationMode() {
        return bar.getNavigationMode();
    }

    @SuppressWarnings("deprecation")
    public void setListNavigationCallbacks(SpinnerAdapter adapter, final OnNavigationListener callback) {
        bar.setListNavigationCallbacks(adapter, callback == null ? null : new android.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return callback.onNavigationItemSelected(itemPosition, itemId);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void setSelectedNavigationItem(int position) {
        bar.setSelectedNavigationItem(position);
    }
}
