/*
 * Installs its own scroll listener, which forwards to the caller's listener. On each scroll with
 * visible rows, that listener recomputes the pinned group and its push-up offset and reports the
 * scroll direction. The pinned header is a separate view built from the adapter and measured and
 * laid out by hand. It is drawn over the rows in dispatchDraw and intercepts touches in its area
 * in dispatchTouchEvent. A data-set observer on the adapter forgets the pinned group on any
 * change, so the header is rebuilt on the next scroll.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meldavo.interfaces.OnAdsTitleBarListener;

/**
 * ExpandableListView that pins the header of the group being scrolled through to its top, until
 * the next group's header pushes it away. A tap on the pinned header acts as a tap on the group.
 * Scrolling up or down is also reported to the ads title bar listener.
 */
public class DetailViewFloatingGroupExpandableListView extends ExpandableListView {

    private ExpandableListAdapter adapter;
    private boolean floatingGroupEnabled = true;
    private View floatingGroupView;
    /**
     * -1 means no group is pinned.
     */
    private int floatingGroupPosition = -1;
    /**
     * Zero or negative: how far the pinned header is drawn above the top padding while the next
     * group header pushes it.
     */
    private int floatingGroupOffset;
    /**
     * True from an ACTION_DOWN inside the pinned header until UP or CANCEL; while true, every
     * event of the gesture goes to the header, not the list.
     */
    private boolean floatingGroupTouched;
    private float touchDownX;
    private float touchDownY;
    private OnScrollListener onScrollListener;
    private OnGroupClickListener onGroupClickListener;
    private OnAdsTitleBarListener onAdsTitleBarListener;
    private Context context;
    /**
     * Row index and top of the first visible row at the previous scroll event, compared with the
     * current ones to tell the direction.
     */
    private int oldFirstVisibleItem;
    private int oldTop;
    /**
     * Starts false, so the first downward scroll is reported but a first upward one is not.
     */
    private boolean lastScrolledDown;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The header is built again from the new data on the next scroll event.
            floatingGroupPosition = -1;
        }

        @Override
        public void onInvalidated() {
            floatingGroupPosition = -1;
        }
    };

    public DetailViewFloatingGroupExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // super is called because this class's own setOnScrollListener only stores the caller's
        // listener; the listener installed here is the one the list calls.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // With no visible rows there is no first child for reportScrollDirection to read
                // and no row to pin.
                if (visibleItemCount > 0) {
                    updateFloatingGroup(firstVisibleItem, visibleItemCount);
                    reportScrollDirection(firstVisibleItem);
                }
            }
        });
    }

    /**
     * The context the pinned header's tap detection measures its touch slop with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setFloatingGroupEnabled(boolean floatingGroupEnabled) {
        this.floatingGroupEnabled = floatingGroupEnabled;
        if (!floatingGroupEnabled) {
            floatingGroupView = null;
            floatingGroupPosition = -1;
        }
        invalidate();
    }

    public void setOnAdsTitleBarListener(OnAdsTitleBarListener onAdsTitleBarListener) {
        this.onAdsTitleBarListener = onAdsTitleBarListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // The caller's listener is only stored, so the internal listener from init stays installed
        // and forwards to it.
        this.onScrollListener = onScrollListener;
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        super.setOnGroupClickListener(onGroupClickListener);
        // Also kept here because taps on the pinned header reach it through
        // performFloatingGroupClick rather than through the list.
        this.onGroupClickListener = onGroupClickListener;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Moving the observer from the old adapter to the new one keeps changes in a replaced
        // adapter from clearing the pinned group.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    private void reportScrollDirection(int firstVisibleItem) {
        // Direction comes from the first row's index and top. For example, row 3 with its top
        // moving from -10 to -40 is a downward scroll, and a larger index is also downward. Any
        // other change counts as upward.
        int top = getChildAt(0).getTop();
        if (onAdsTitleBarListener != null && (firstVisibleItem != oldFirstVisibleItem || top != oldTop)) {
            boolean scrolledDown = firstVisibleItem > oldFirstVisibleItem
                    || (firstVisibleItem == oldFirstVisibleItem && top < oldTop);
            // Only a change of direction is reported, not every step of a scroll.
            if (scrolledDown != lastScrolledDown) {
                lastScrolledDown = scrolledDown;
                if (scrolledDown) {
                    onAdsTitleBarListener.onDownScrolling();
                } else {
                    onAdsTitleBarListener.onUpScrolling();
                }
            }
        }
        // The previous position is updated even without a listener, so a listener set later
        // compares against the latest scroll event.
        oldFirstVisibleItem = firstVisibleItem;
        oldTop = top;
    }

    /**
     * Pins the header of the expanded group the first visible row belongs to; when the next
     * group's header reaches it, the pinned header is pushed up by the overlap.
     */
    private void updateFloatingGroup(int firstVisibleItem, int visibleItemCount) {
        if (!floatingGroupEnabled || adapter == null) {
            return;
        }
        // Any row of a group, header or child, selects that group for pinning.
        long packedPosition = getExpandableListPosition(firstVisibleItem);
        int groupPosition = getPackedPositionGroup(packedPosition);
        // Nothing is pinned when the row maps to no group, e.g. a list header view, or when its
        // group is collapsed.
        if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_NULL || !isGroupExpanded(groupPosition)) {
            setFloatingGroupView(null, -1);
            return;
        }
        // The header view is built only when the pinned group changes or was dropped, and with a
        // null convertView, so no list row is handed over for reuse.
        if (groupPosition != floatingGroupPosition || floatingGroupView == null) {
            View groupView = adapter.getGroupView(groupPosition, true, null, this);
            // Width is the list's inner width, exact. Height is exact only for a positive layout
            // height; wrap_content (-2) and match_parent (-1) fall to unbounded, so the view takes
            // its own measured height.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = groupView.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            groupView.measure(widthSpec, heightSpec);
            // Laid out at 0,0 because dispatchDraw translates the canvas to the padding before
            // drawing it.
            groupView.layout(0, 0, groupView.getMeasuredWidth(), groupView.getMeasuredHeight());
            setFloatingGroupView(groupView, groupPosition);
        }

        floatingGroupOffset = 0;
        int floatingHeight = floatingGroupView.getHeight();
        // Looks for the first group header below the first row. If its top, measured from the top
        // padding, lies within the pinned header, the header shifts up by the overlap. For
        // example, a height of 60 and a next top of 45 give an offset of -15.
        for (int i = 1; i < visibleItemCount; i++) {
            long packed = getExpandableListPosition(firstVisibleItem + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP) {
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                if (nextTop < floatingHeight) {
                    floatingGroupOffset = nextTop - floatingHeight;
                }
                break;
            }
        }
        invalidate();
    }

    private void setFloatingGroupView(View view, int groupPosition) {
        if (view != null) {
            // The pinned header is no child of the list; sharing the list's attach info lets it
            // draw and handle its drawables as an attached view.
            Object attachInfo = DetailViewFloatingGroupListViewReflectionUtils.getFieldValue(View.class, "mAttachInfo", this);
            DetailViewFloatingGroupListViewReflectionUtils.setFieldValue(View.class, "mAttachInfo", view, attachInfo);
        }
        // Redraws when the pinned view is swapped, e.g. set to null, even if no scroll follows.
        if (view != floatingGroupView) {
            invalidate();
        }
        floatingGroupView = view;
        floatingGroupPosition = groupPosition;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The row of the pinned group's own header is covered by the pinned copy.
        if (floatingGroupView != null) {
            long packed = getExpandableListPosition(getPositionForView(child));
            // A row is skipped only while it is the pinned group's header with its top at or above
            // the top padding; once it moves below, it is drawn again.
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
                    && getPackedPositionGroup(packed) == floatingGroupPosition
                    && child.getTop() <= getPaddingTop()) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatingGroupEnabled && floatingGroupView != null) {
            canvas.save();
            // Clipping to the padded area keeps a header pushed up by a negative offset from
            // drawing into the top padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop() + floatingGroupOffset);
            floatingGroupView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (floatingGroupEnabled && floatingGroupView != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // The touch area follows the drawn header: with an offset of -15 and a height of
                // 60, it is the band from the top padding to 45 pixels below it.
                float bottom = getPaddingTop() + floatingGroupOffset + floatingGroupView.getHeight();
                floatingGroupTouched = ev.getY() >= getPaddingTop() && ev.getY() < bottom;
                touchDownX = ev.getX();
                touchDownY = ev.getY();
            }
            if (floatingGroupTouched) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    floatingGroupTouched = false;
                    // A tap is an UP within touch slop of the DOWN on both axes; a CANCEL, or a
                    // move of the slop or more, ends the gesture with no click.
                    int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                    if (action == MotionEvent.ACTION_UP && Math.abs(ev.getX() - touchDownX) < slop
                            && Math.abs(ev.getY() - touchDownY) < slop) {
                        performFloatingGroupClick();
                    }
                }
                // Every event of a gesture that started on the header is consumed, so the list
                // underneath neither scrolls nor clicks.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void performFloatingGroupClick() {
        // The group is copied first because setFloatingGroupView below resets
        // floatingGroupPosition to -1.
        int groupPosition = floatingGroupPosition;
        playSoundEffect(SoundEffectConstants.CLICK);
        // A listener returning true takes over the tap; otherwise the group toggles, as a tap on a
        // group row does.
        boolean handled = onGroupClickListener != null && onGroupClickListener.onGroupClick(this,
                floatingGroupView, groupPosition, adapter.getGroupId(groupPosition));
        if (!handled) {
            if (isGroupExpanded(groupPosition)) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
        }
        // A collapsed group is brought back into view at the top.
        if (!isGroupExpanded(groupPosition)) {
            // The header is dropped at once, so a stale copy is not drawn over the collapsed list
            // before the next scroll event.
            setFloatingGroupView(null, -1);
            setSelectedGroup(groupPosition);
        }
    }
}
