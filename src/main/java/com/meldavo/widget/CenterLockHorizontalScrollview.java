package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip that shows every view of an adapter in a row and can scroll a given item to
 * its centre.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

    private LinearLayout container;

    public CenterLockHorizontalScrollview(Context context) {
        super(context);
    }

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the content with one view per adapter item, in adapter order.
     */
    public void setAdapter(BaseAdapter adapter) {
        // A HorizontalScrollView takes one direct child, so the old row goes before the new
        // container is added.
        removeAllViews();
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item view is built up front without recycling, so a changed adapter needs
            // another setAdapter call.
            container.addView(adapter.getView(i, null, container));
        }
        addView(container);
    }

    /**
     * Scrolls so the item at index is centred; runs after layout, when the items have sizes.
     */
    public void setCenter(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                // An index out of range is ignored, including any index set before setAdapter.
                if (container == null || index < 0 || index >= container.getChildCount()) {
                    return;
                }
                View item = container.getChildAt(index);
                // The scroll is the item centre minus half the view width: left 400 and width 200
                // in a 600-wide view give 200. smoothScrollTo clamps to the scroll range.
                int x = item.getLeft() + item.getWidth() / 2 - getWidth() / 2;
                smoothScrollTo(x, 0);
            }
        });
    }
}
