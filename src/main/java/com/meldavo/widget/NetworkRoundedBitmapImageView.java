/*
 * Shows each non-null bitmap as a rounded drawable that cross-fades in over the image shown before
 * it. A null bitmap goes straight to the superclass. The fade starts from the previous rounded
 * bitmap only when the current drawable is a transition left by an earlier call, its second layer
 * still holds a live bitmap, and defaultImageSet is false. Otherwise the fade starts from a
 * ColorDrawable layer. defaultImageSet is cleared after every rounded image is set.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.Gravity;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Used together with android.support.v4.graphics.drawable.RoundedBitmapDrawable class. Make bitmap round.
 */
public class NetworkRoundedBitmapImageView extends NetworkImageView {

    public NetworkRoundedBitmapImageView(Context context) {
        super(context);
    }

    public NetworkRoundedBitmapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkRoundedBitmapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
    	if(bm != null) {
    		Drawable current = getDrawable();
    		// Any other drawable, including the default image, is not reused as the starting
    		// layer, so the fade begins from a blank layer.
    		if (defaultImageSet || current == null || !(current instanceof TransitionDrawable)) {
    			current = null;
    		} else {
    			// Layer 1 is the rounded bitmap placed there by an earlier call, because the array
    			// built below puts the new image second.
    			current = ((TransitionDrawable) current).getDrawable(1);
        		if (!(current instanceof RoundedBitmapDrawable)) {
        			current = null;
        		} else {
        			Bitmap oldBitmap = ((RoundedBitmapDrawable) current).getBitmap();
        			// A recycled bitmap cannot be drawn, so fading out from it would fail.
        			if(oldBitmap == null || oldBitmap.isRecycled()) {
        				current = null;
        			}
        		}
    		}
    		
    		if(current == null) {
    			current = new ColorDrawable(android.R.color.transparent);
    		}
    		
	    	RoundedBitmapDrawable roundedBitmapDrawable =
	                RoundedBitmapDrawableFactory.create(getResources(), bm);
			// Half the height fully rounds the short sides: a height of 100 px gives a radius of
			// 50, and 101 px also gives 50 through integer division. Before layout the height is
			// 0, so the corners stay square.
			roundedBitmapDrawable.setCornerRadius(getHeight() / 2);
			roundedBitmapDrawable.setGravity(Gravity.FILL_VERTICAL);
			TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
					current,
			        roundedBitmapDrawable
			});
			defaultImageSet = false;
	        setImageDrawable(transition);
            // Fades from layer 0 to layer 1 over 400 ms.
            transition.startTransition(400);
    	} else {
    		super.setImageBitmap(bm);
    	}
    }
}
