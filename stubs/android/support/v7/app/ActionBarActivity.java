// Stands in for the Android support library (android.support.v7.app.ActionBarActivity), built on the framework.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/** A FragmentActivity whose framework action bar is reached through the support ActionBar. */
public class ActionBarActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /** Null when the window has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.bar != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }
}
