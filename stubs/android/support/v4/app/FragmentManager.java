// Stands in for the Android support library (android.support.v4.app.FragmentManager), built on the framework.
package android.support.v4.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fragments of an activity (or of a parent fragment), runs their transactions on the
 * main thread and moves them through their lifecycle as the host moves.
 */
public class FragmentManager {

    final FragmentActivity activity;
    final Fragment parent;
    final ArrayList<Fragment> active = new ArrayList<Fragment>();
    final ArrayList<Fragment> added = new ArrayList<Fragment>();
    final ArrayList<FragmentTransaction> backStack = new ArrayList<FragmentTransaction>();
    private final ArrayList<Runnable> pending = new ArrayList<Runnable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable execPending = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };
    int curState = Fragment.INITIALIZING;
    private int nextBackStackIndex;
    private boolean executing;
    private boolean stateSaved;
    private boolean destroyed;
    private boolean needMenuInvalidate;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        if (executing) {
            throw new IllegalStateException("Recursive entry to executePendingTransactions");
        }
        // The library throws IllegalStateException when pending actions are run from a thread
        // other than the host's main thread, but this stub has no thread check here.
        handler.removeCallbacks(execPending);
        boolean didSomething = false;
        while (!pending.isEmpty()) {
            Runnable[] actions = pending.toArray(new Runnable[pending.size()]);
            pending.clear();
            executing = true;
            try {
                for (Runnable action : actions) {
                    action.run();
                }
            } finally {
                executing = false;
            }
            didSomething = true;
        }
        return didSomething;
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).fragmentId == id) {
                return added.get(i);
            }
        }
        for (int i = active.size() - 1; i >= 0; i--) {
            if (active.get(i).fragmentId == id) {
                return active.get(i);
            }
        }
        return null;
    }

    /** The fragments currently added, in the order they were added. */
    public List<Fragment> getFragments() {
        return new ArrayList<Fragment>(added);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                popBackStackState();
            }
        }, false);
    }

    public boolean popBackStackImmediate() {
        checkStateLoss();
        executePendingTransactions();
        return popBackStackState();
    }

    // ---- internals ----

    private boolean popBackStackState() {
        if (backStack.isEmpty()) {
            return false;
        }
        backStack.remove(backStack.size() - 1).popFromBackStack();
        return true;
    }

    private void checkStateLoss() {
        if (stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
    }

    void enqueue(Runnable action, boolean allowStateLoss) {
        if (!allowStateLoss) {
            checkStateLoss();
        }
        if (destroyed) {
            if (allowStateLoss) {
                return;
            }
            throw new IllegalStateException("Activity has been destroyed");
        }
        pending.add(action);
        if (pending.size() == 1) {
            handler.post(execPending);
        }
    }

    int allocBackStackIndex() {
        return nextBackStackIndex++;
    }

    void addFragment(Fragment f, boolean moveNow) {
        if (!active.contains(f)) {
            active.add(f);
        }
        if (!f.detached) {
            if (added.contains(f)) {
                throw new IllegalStateException("Fragment already added: " + f);
            }
            added.add(f);
            f.added = true;
            f.removing = false;
            if (f.hasMenu && f.menuVisible) {
                needMenuInvalidate = true;
            }
            if (moveNow) {
                moveToState(f, curState);
            }
        }
    }

    void removeFragment(Fragment f) {
        boolean inactive = f.backStackNesting <= 0;
        if (!f.detached || inactive) {
            added.remove(f);
            if (f.hasMenu && f.menuVisible) {
                needMenuInvalidate = true;
            }
            f.added = false;
            f.removing = true;
            moveToState(f, inactive ? Fragment.INITIALIZING : Fragment.CREATED);
        }
    }

    void detachFragment(Fragment f) {
        if (!f.detached) {
            f.detached = true;
            if (f.added) {
                added.remove(f);
                if (f.hasMenu && f.menuVisible) {
                    needMenuInvalidate = true;
                }
                f.added = false;
                moveToState(f, Fragment.CREATED);
            }
        }
    }

    void attachFragment(Fragment f) {
        if (f.detached) {
            f.detached = false;
            if (!f.added) {
                added.add(f);
                f.added = true;
                if (f.hasMenu && f.menuVisible) {
                    needMenuInvalidate = true;
                }
                moveToState(f, curState);
            }
        }
    }

    void moveToState(int newState) {
        curState = newState;
        for (Fragment f : new ArrayList<Fragment>(active)) {
            moveToState(f, newState);
        }
        if (needMenuInvalidate && curState == Fragment.RESUMED) {
            needMenuInvalidate = false;
            activity.supportInvalidateOptionsMenu();
        }
    }

    void moveToState(Fragment f, int newState) {
        if ((!f.added || f.detached) && newState > Fragment.CREATED) {
            newState = Fragment.CREATED;
        }
        if (f.removing && newState > f.state) {
            newState = f.state;
        }
        while (f.state < newState) {
            int from = f.state;
            f.state = from + 1;
            switch (from) {
                case Fragment.INITIALIZING:
                    if (f.savedState != null) {
                        f.savedState.setClassLoader(f.getClass().getClassLoader());
                        f.savedViewState = f.savedState.getSparseParcelableArray(Fragment.VIEW_STATE_TAG);
                    }
                    f.activity = activity;
                    f.fragmentManager = this;
                    // In the library, an onAttach override that skips super causes
                    // SuperNotCalledException; this stub calls onAttach without that check.
                    f.onAttach(activity);
                    f.performCreate(f.savedState);
                    break;
                case Fragment.CREATED:
                    ViewGroup container = null;
                    if (f.containerId != 0) {
                        View found = parent != null
                                ? (parent.view != null ? parent.view.findViewById(f.containerId) : null)
                                : activity.findViewById(f.containerId);
                        if (found == null) {
                            throw new IllegalArgumentException("No view found for id 0x"
                                    + Integer.toHexString(f.containerId) + " for fragment " + f);
                        }
                        container = (ViewGroup) found;
                    }
                    f.container = container;
                    f.view = f.onCreateView(f.layoutInflater(f.savedState), container, f.savedState);
                    if (f.view != null) {
                        if (container != null) {
                            container.addView(f.view);
                        }
                        f.onViewCreated(f.view, f.savedState);
                    }
                    f.performActivityCreated(f.savedState);
                    if (f.view != null) {
                        f.restoreViewState();
                    }
                    f.savedState = null;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                case Fragment.STARTED:
                    f.performResume();
                    break;
            }
        }
        while (f.state > newState) {
            int from = f.state;
            f.state = from - 1;
            switch (from) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    if (f.view != null && f.savedViewState == null && !activity.isFinishing()) {
                        saveViewState(f);
                    }
                    f.performDestroyView();
                    if (f.view != null && f.container != null) {
                        f.container.removeView(f.view);
                    }
                    f.container = null;
                    f.view = null;
                    break;
                case Fragment.CREATED:
                    f.performDestroy();
                    break;
            }
        }
        if (newState == Fragment.INITIALIZING && active.remove(f)) {
            f.initState();
        }
    }

    void dispatchCreate() {
        stateSaved = false;
        moveToState(Fragment.CREATED);
    }

    void dispatchActivityCreated() {
        stateSaved = false;
        moveToState(Fragment.ACTIVITY_CREATED);
    }

    void dispatchStart() {
        stateSaved = false;
        moveToState(Fragment.STARTED);
    }

    void dispatchResume() {
        stateSaved = false;
        moveToState(Fragment.RESUMED);
    }

    void dispatchPause() {
        moveToState(Fragment.STARTED);
    }

    void dispatchStop() {
        moveToState(Fragment.ACTIVITY_CREATED);
    }

    void dispatchDestroyView() {
        moveToState(Fragment.CREATED);
    }

    void dispatchDestroy() {
        destroyed = true;
        executePendingTransactions();
        moveToState(Fragment.INITIALIZING);
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : new ArrayList<Fragment>(added)) {
            f.performConfigurationChanged(newConfig);
        }
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<Fragment>(added)) {
            show |= f.performCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<Fragment>(added)) {
            if (f.performOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    private void saveViewState(Fragment f) {
        SparseArray<Parcelable> viewState = new SparseArray<Parcelable>();
        f.view.saveHierarchyState(viewState);
        if (viewState.size() > 0) {
            f.savedViewState = viewState;
        }
    }

    /** The state a fragment is recreated from: its own saved values, its children and its views. */
    Bundle saveFragmentState(Fragment f) {
        Bundle out = new Bundle();
        f.performSaveInstanceState(out);
        if (f.view != null) {
            saveViewState(f);
        }
        if (f.savedViewState != null) {
            out.putSparseParcelableArray(Fragment.VIEW_STATE_TAG, f.savedViewState);
        }
        return out.isEmpty() ? null : out;
    }

    /** Saves the added fragments so restoreAllState can recreate them; the back stack is not kept. */
    Bundle saveAllState() {
        executePendingTransactions();
        stateSaved = true;
        if (added.isEmpty()) {
            return null;
        }
        ArrayList<Bundle> fragments = new ArrayList<Bundle>();
        // Only fragments in the added list are written, so a detached fragment, or one that was
        // removed but is still held by the back stack, is not written and is not recreated by
        // restoreAllState. The library saves every active fragment and records separately which of
        // them are added.
        for (Fragment f : added) {
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putInt("id", f.fragmentId);
            b.putInt("container", f.containerId);
            b.putBundle("args", f.arguments);
            b.putBundle("state", f.state > Fragment.INITIALIZING ? saveFragmentState(f) : f.savedState);
            fragments.add(b);
        }
        Bundle out = new Bundle();
        out.putParcelableArrayList("added", fragments);
        return out;
    }

    void restoreAllState(Bundle state) {
        state.setClassLoader(activity.getClassLoader());
        ArrayList<Bundle> fragments = state.getParcelableArrayList("added");
        for (Bundle b : fragments) {
            Fragment f = Fragment.instantiate(activity, b.getString("class"));
            f.arguments = b.getBundle("args");
            f.fragmentId = b.getInt("id");
            f.containerId = b.getInt("container");
            f.savedState = b.getBundle("state");
            f.fragmentManager = this;
            active.add(f);
            added.add(f);
            f.added = true;
        }
    }
}
