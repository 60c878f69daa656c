// Stands in for the Android support library (android.support.v4.app.Fragment), built on the framework.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of an activity's screen with its own lifecycle, driven by the FragmentManager that
 * holds it.
 */
public class Fragment {

    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    static final String VIEW_STATE_TAG = "android:view_state";
    static final String CHILD_STATE_TAG = "android:support:fragments";

    int state = INITIALIZING;
    Bundle savedState;
    SparseArray<Parcelable> savedViewState;
    Bundle arguments;

    FragmentActivity activity;
    FragmentManager fragmentManager;
    FragmentManager childManager;
    LoaderManager loaderManager;
    boolean loadersStarted;

    int fragmentId;
    int containerId;
    boolean added;
    boolean removing;
    boolean detached;
    int backStackNesting;
    boolean hasMenu;
    boolean menuVisible = true;

    ViewGroup container;
    View view;

    public Fragment() {
    }

    static Fragment instantiate(Context context, String className) {
        try {
            return (Fragment) context.getClassLoader().loadClass(className).getConstructor().newInstance();
        } catch (Exception e) {
            // The library throws Fragment.InstantiationException for a class it cannot load or
            // construct, while this stub wraps the failure in a plain RuntimeException that
            // carries the same message.
            throw new RuntimeException("Unable to instantiate fragment " + className
                    + ": make sure class name exists, is public, and has an empty constructor that is public", e);
        }
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final Resources getResources() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return activity.getResources();
    }

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(activity, this);
            // A manager made late catches up with the state this fragment has already reached.
            if (state >= RESUMED) {
                childManager.dispatchResume();
            } else if (state >= STARTED) {
                childManager.dispatchStart();
            } else if (state >= ACTIVITY_CREATED) {
                childManager.dispatchActivityCreated();
            } else if (state >= CREATED) {
                childManager.dispatchCreate();
            }
        }
        return childManager;
    }

    public LoaderManager getLoaderManager() {
        if (loaderManager == null) {
            if (activity == null) {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            loaderManager = new LoaderManager(loadersStarted);
        }
        return loaderManager;
    }

    public View getView() {
        return view;
    }

    public final int getId() {
        return fragmentId;
    }

    public final boolean isAdded() {
        return activity != null && added;
    }

    /** This stand-in has no hide()/show() transactions, so a fragment is never hidden. */
    public final boolean isHidden() {
        return false;
    }

    public final boolean isVisible() {
        return isAdded() && view != null && view.getWindowToken() != null
                && view.getVisibility() == View.VISIBLE;
    }

    public void setArguments(Bundle args) {
        if (state > INITIALIZING || fragmentManager != null) {
            throw new IllegalStateException("Fragment already active");
        }
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (this.hasMenu != hasMenu) {
            this.hasMenu = hasMenu;
            if (isAdded() && menuVisible) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    public void setMenuVisibility(boolean menuVisible) {
        if (this.menuVisible != menuVisible) {
            this.menuVisible = menuVisible;
            if (hasMenu && isAdded()) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    public void startActivity(Intent intent) {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // ---- driven by FragmentManager ----

    LayoutInflater layoutInflater(Bundle savedInstanceState) {
        return activity.getLayoutInflater().cloneInContext(activity);
    }

    void performCreate(Bundle saved) {
        // The library checks that an override of onCreate called super and throws
        // SuperNotCalledException if it did not; this stub makes no such check here or around any
        // other lifecycle callback it invokes.
        onCreate(saved);
        if (saved != null) {
            Bundle childState = saved.getBundle(CHILD_STATE_TAG);
            if (childState != null) {
                getChildFragmentManager().restoreAllState(childState);
            }
        }
        if (childManager != null) {
            childManager.dispatchCreate();
        }
    }

    void performActivityCreated(Bundle saved) {
        onActivityCreated(saved);
        if (childManager != null) {
            childManager.dispatchActivityCreated();
        }
    }

    void restoreViewState() {
        if (savedViewState != null) {
            view.restoreHierarchyState(savedViewState);
            savedViewState = null;
        }
    }

    void performStart() {
        if (childManager != null) {
            childManager.executePendingTransactions();
        }
        onStart();
        if (!loadersStarted) {
            loadersStarted = true;
            if (loaderManager != null) {
                loaderManager.doStart();
            }
        }
        if (childManager != null) {
            childManager.dispatchStart();
        }
    }

    void performResume() {
        if (childManager != null) {
            childManager.executePendingTransactions();
        }
        onResume();
        if (childManager != null) {
            childManager.dispatchResume();
        }
    }

    void performPause() {
        if (childManager != null) {
            childManager.dispatchPause();
        }
        onPause();
    }

    void performStop() {
        if (childManager != null) {
            childManager.dispatchStop();
        }
        onStop();
        if (loadersStarted) {
            loadersStarted = false;
            if (loaderManager != null) {
                loaderManager.doStop();
            }
        }
    }

    void performDestroyView() {
        if (childManager != null) {
            childManager.dispatchDestroyView();
        }
        onDestroyView();
    }

    void performDestroy() {
        if (childManager != null) {
            childManager.dispatchDestroy();
        }
        onDestroy();
        if (loaderManager != null) {
            loaderManager.doDestroy();
        }
    }

    void performSaveInstanceState(Bundle outState) {
        onSaveInstanceState(outState);
        if (childManager != null) {
            Bundle childState = childManager.saveAllState();
            if (childState != null) {
                outState.putBundle(CHILD_STATE_TAG, childState);
            }
        }
    }

    void performConfigurationChanged(Configuration newConfig) {
        onConfigurationChanged(newConfig);
        if (childManager != null) {
            childManager.dispatchConfigurationChanged(newConfig);
        }
    }

    boolean performCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        if (hasMenu && menuVisible) {
            show = true;
            onCreateOptionsMenu(menu, inflater);
        }
        if (childManager != null) {
            show |= childManager.dispatchCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean performOptionsItemSelected(MenuItem item) {
        if (hasMenu && menuVisible && onOptionsItemSelected(item)) {
            return true;
        }
        return childManager != null && childManager.dispatchOptionsItemSelected(item);
    }

    /** Back to the blank state of a new instance once the manager lets go of it. */
    void initState() {
        activity = null;
        fragmentManager = null;
        childManager = null;
        loaderManager = null;
        loadersStarted = false;
        fragmentId = 0;
        containerId = 0;
        added = false;
        removing = false;
        detached = false;
        backStackNesting = 0;
    }
}
