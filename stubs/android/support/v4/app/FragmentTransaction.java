// Stands in for the Android support library (android.support.v4.app.FragmentTransaction), built on the framework.
package android.support.v4.app;

import java.util.ArrayList;

/**
 * A set of fragment operations run together on the main thread after commit, and undone together
 * when popped from the back stack.
 */
public class FragmentTransaction {

    public static final int TRANSIT_FRAGMENT_OPEN = 0x1001;
    public static final int TRANSIT_FRAGMENT_FADE = 0x1003;

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_DETACH = 4;
    private static final int OP_ATTACH = 5;

    private static final class Op {
        final int cmd;
        Fragment fragment;
        ArrayList<Fragment> removed;

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    private final ArrayList<Op> ops = new ArrayList<Op>();
    private boolean addToBackStack;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAddOp(containerViewId, fragment, OP_ADD);
    }

    /** Adds a fragment without a container (a shown dialog); tags are not looked up in this stand-in. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return doAddOp(0, fragment, OP_ADD);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        return doAddOp(containerViewId, fragment, OP_REPLACE);
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        ops.add(new Op(OP_DETACH, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        ops.add(new Op(OP_ATTACH, fragment));
        return this;
    }

    /** Views are swapped without animation in this stand-in. */
    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        // The back stack name is dropped, unlike the support library, which keeps it with the
        // entry so that popping by name can find it.
        addToBackStack = true;
        return this;
    }

    public int commit() {
        return commitInternal(false);
    }

    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    private FragmentTransaction doAddOp(int containerViewId, Fragment fragment, int cmd) {
        fragment.fragmentManager = manager;
        if (containerViewId != 0) {
            // A fragment already placed in another container is silently moved to this one here,
            // while the support library throws IllegalStateException when a fragment's container
            // id would change.
            fragment.containerId = containerViewId;
            fragment.fragmentId = containerViewId;
        }
        ops.add(new Op(cmd, fragment));
        return this;
    }

    private int commitInternal(boolean allowStateLoss) {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        int index = addToBackStack ? manager.allocBackStackIndex() : -1;
        manager.enqueue(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, allowStateLoss);
        return index;
    }

    private void execute() {
        if (addToBackStack) {
            bumpBackStackNesting(1);
        }
        for (Op op : ops) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    manager.addFragment(f, false);
                    break;
                case OP_REPLACE:
                    for (Fragment old : new ArrayList<Fragment>(manager.added)) {
                        if (old.containerId != f.containerId) {
                            continue;
                        }
                        if (old == f) {
                            // Already in place: nothing to add, and nothing for the back stack to undo.
                            op.fragment = null;
                            if (addToBackStack) {
                                f.backStackNesting--;
                            }
                        } else {
                            if (op.removed == null) {
                                op.removed = new ArrayList<Fragment>();
                            }
                            op.removed.add(old);
                            if (addToBackStack) {
                                old.backStackNesting++;
                            }
                            manager.removeFragment(old);
                        }
                    }
                    if (op.fragment != null) {
                        manager.addFragment(f, false);
                    }
                    break;
                case OP_REMOVE:
                    manager.removeFragment(f);
                    break;
                case OP_DETACH:
                    manager.detachFragment(f);
                    break;
                case OP_ATTACH:
                    manager.attachFragment(f);
                    break;
            }
        }
        manager.moveToState(manager.curState);
        if (addToBackStack) {
            manager.backStack.add(this);
        }
    }

    void popFromBackStack() {
        bumpBackStackNesting(-1);
        for (int i = ops.size() - 1; i >= 0; i--) {
            Op op = ops.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    manager.removeFragment(f);
                    break;
                case OP_REPLACE:
                    if (f != null) {
                        manager.removeFragment(f);
                    }
                    if (op.removed != null) {
                        for (Fragment old : op.removed) {
                            manager.addFragment(old, false);
                        }
                    }
                    break;
                case OP_REMOVE:
                    manager.addFragment(f, false);
                    break;
                case OP_DETACH:
                    manager.attachFragment(f);
                    break;
                case OP_ATTACH:
                    manager.detachFragment(f);
                    break;
            }
        }
        manager.moveToState(manager.curState);
    }

    private void bumpBackStackNesting(int amount) {
        for (Op op : ops) {
            if (op.fragment != null) {
                op.fragment.backStackNesting += amount;
            }
            if (op.removed != null) {
                for (Fragment r : op.removed) {
                    r.backStackNesting += amount;
                }
            }
        }
    }
}
