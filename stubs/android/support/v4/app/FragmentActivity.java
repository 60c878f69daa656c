// Stands in for the Android support library (android.support.v4.app.FragmentActivity), built on the framework.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

/**
 * An activity hosting support fragments: its lifecycle, back press, options menu, results and
 * saved state reach the fragments of its FragmentManager.
 */
public class FragmentActivity extends Activity {

    private static final String FRAGMENTS_TAG = "android:support:fragments";

    private final FragmentManager fragments = new FragmentManager(this, null);
    private final SparseArray<Fragment> resultFragments = new SparseArray<Fragment>();
    private int nextResultIndex;
    private boolean created;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Bundle state = savedInstanceState.getBundle(FRAGMENTS_TAG);
            if (state != null) {
                fragments.restoreAllState(state);
            }
        }
        fragments.dispatchCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!created) {
            created = true;
            fragments.dispatchActivityCreated();
        }
        fragments.executePendingTransactions();
        fragments.dispatchStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.executePendingTransactions();
        fragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = fragments.saveAllState();
        if (state != null) {
            outState.putBundle(FRAGMENTS_TAG, state);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= fragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        // The library also routes items picked with Window.FEATURE_CONTEXT_MENU to the fragments'
        // context-item handlers, while this stub passes only options-panel items to the fragments
        // and returns false for any other feature when super has not handled the item.
        return featureId == Window.FEATURE_OPTIONS_PANEL && fragments.dispatchOptionsItemSelected(item);
    }

    /**
     * A fragment's request is sent with an index in the upper 16 bits, so onActivityResult can hand
     * the result back to that fragment with its own request code.
     */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        nextResultIndex = nextResultIndex % 0xfffe + 1;
        resultFragments.put(nextResultIndex, fragment);
        startActivityForResult(intent, (nextResultIndex << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        if (index != 0) {
            Fragment fragment = resultFragments.get(index);
            resultFragments.remove(index);
            if (fragment != null) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
