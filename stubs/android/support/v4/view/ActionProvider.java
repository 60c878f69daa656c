// Stands in for the Android support library (android.support.v4.view.ActionProvider), built on the framework.
package android.support.v4.view;

import android.view.View;

/** Supplies the action view of a menu item set through MenuItemCompat.setActionProvider. */
public abstract class ActionProvider {

    public abstract View onCreateActionView();
}
