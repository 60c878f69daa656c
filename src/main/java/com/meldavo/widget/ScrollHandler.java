package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * Layer of annotation buttons laid over the map image of InteractiveMapView. Each button is
 * placed with AbsoluteLayout.LayoutParams in image-matrix coordinates, and the layer is scrolled
 * by the same offsets as the image while it is panned.
 */
@SuppressWarnings("deprecation")
public class ScrollHandler extends AbsoluteLayout {

    /**
     * All three View constructors are kept so the layer can be built in code or inflated from
     * layout XML, with or without a style.
     */
    public ScrollHandler(Context context) {
        super(context);
    }

    public ScrollHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollHandler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
