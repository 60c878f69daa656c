// Stands in for the Android support library (android.support.v4.widget.DrawerLayout), built on the framework.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays out a content child full size and drawer children (those with a left/right/start/end
 * layout_gravity) at its edges, in or out of view. A drag from the edge opens a drawer unless it
 * is locked closed; a touch beside an open drawer closes it. Drawers move without animation.
 */
public class DrawerLayout extends ViewGroup {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private static final class DrawerParams extends MarginLayoutParams {
        int gravity = Gravity.NO_GRAVITY;
        float onScreen;

        DrawerParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        DrawerParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof DrawerParams) {
                gravity = ((DrawerParams) source).gravity;
            }
        }
    }

    private final int minDrawerMargin;
    private final int edgeSize;
    private final int touchSlop;
    /**
     * Listeners here get onDrawerSlide only with 0 or 1 and never get onDrawerStateChanged; the
     * library reports each slide offset during a drag or settle and each change of drag state.
     */
    private DrawerListener listener;
    private int lockMode = LOCK_MODE_UNLOCKED;
    private float downX;
    private View edgeDrawer;
    private boolean closeOnUp;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        minDrawerMargin = (int) (64 * density + 0.5f);
        edgeSize = (int) (20 * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    public boolean isDrawerOpen(int drawerGravity) {
        View drawer = findDrawer(drawerGravity);
        return drawer != null && params(drawer).onScreen == 1f;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + "0x" + Integer.toHexString(gravity));
        }
        moveDrawer(drawer, 1f);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                moveDrawer(child, 0f);
            }
        }
    }

    private void moveDrawer(View drawer, float onScreen) {
        DrawerParams lp = params(drawer);
        if (lp.onScreen == onScreen) {
            return;
        }
        lp.onScreen = onScreen;
        requestLayout();
        if (listener != null) {
            listener.onDrawerSlide(drawer, onScreen);
            if (onScreen == 1f) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private static DrawerParams params(View child) {
        return (DrawerParams) child.getLayoutParams();
    }

    private int absoluteGravity(View child) {
        return Gravity.getAbsoluteGravity(params(child).gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int g = absoluteGravity(child);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && absoluteGravity(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    private View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && params(child).onScreen > 0f) {
                return child;
            }
        }
        return null;
    }

    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                edgeDrawer = null;
                View open = findOpenDrawer();
                closeOnUp = open != null && (ev.getX() < open.getLeft() || ev.getX() >= open.getRight());
                if (open == null && lockMode == LOCK_MODE_UNLOCKED) {
                    if (downX < edgeSize) {
                        edgeDrawer = findDrawer(Gravity.LEFT);
                    } else if (downX > getWidth() - edgeSize) {
                        edgeDrawer = findDrawer(Gravity.RIGHT);
                    }
                }
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                // The drawer opens fully once the finger passes the touch slop; in the library it
                // follows the finger and settles open or shut on release, and an open drawer can
                // be dragged shut, which is not handled here.
                if (edgeDrawer != null && Math.abs(ev.getX() - downX) > touchSlop) {
                    View drawer = edgeDrawer;
                    edgeDrawer = null;
                    // Only a drag away from the drawer's own edge opens it.
                    if ((ev.getX() > downX) == (absoluteGravity(drawer) == Gravity.LEFT)) {
                        moveDrawer(drawer, 1f);
                        return true;
                    }
                }
                return closeOnUp;
            // An up after a down beside the open drawer closes it even after a long move; the
            // library closes it only on a tap that stays within the touch slop.
            case MotionEvent.ACTION_UP:
                boolean close = closeOnUp;
                closeOnUp = false;
                edgeDrawer = null;
                if (close) {
                    closeDrawers();
                }
                return close;
            case MotionEvent.ACTION_CANCEL:
                closeOnUp = false;
                edgeDrawer = null;
                return false;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec modes are ignored here; outside edit mode the library throws
        // IllegalArgumentException unless both specs are EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            DrawerParams lp = params(child);
            if (isDrawer(child)) {
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, minDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            } else {
                // Any child without a left or right gravity is measured as content here, whereas
                // the library throws IllegalStateException for a child whose gravity is neither
                // none nor an edge.
                child.measure(
                        MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            DrawerParams lp = params(child);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (!isDrawer(child)) {
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + childWidth, lp.topMargin + childHeight);
            } else {
                int shown = (int) (childWidth * lp.onScreen);
                int left = absoluteGravity(child) == Gravity.LEFT ? shown - childWidth : width - shown;
                child.layout(left, lp.topMargin, left + childWidth, lp.topMargin + childHeight);
                child.setVisibility(lp.onScreen > 0f ? VISIBLE : INVISIBLE);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new DrawerParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new DrawerParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new DrawerParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof DrawerParams;
    }
}
