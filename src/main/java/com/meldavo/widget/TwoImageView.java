/*
 * ImageView that draws an optional overlay bitmap over its normal content. The overlay is either a
 * gray-tinted zoom icon in the bottom-right corner or a "new" icon scaled into a small top-left
 * box. The two show methods exclude each other: each clears the other's flag and replaces
 * secondImage, so the last call wins. Neither method invalidates, so the change appears on the
 * next draw.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldavo.R;

public class TwoImageView extends ImageView {

	private boolean showEnlargeImage;
	private boolean showNewIconImage;
	private Bitmap secondImage;
	
	public TwoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TwoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoImageView(Context context) {
		super(context);
	}
	
	public void showEnlargeButton(boolean isShow) {
		showEnlargeImage = isShow;
		showNewIconImage = false;
		
		if(isShow) {
			// The cast requires the resource to be a BitmapDrawable.
			secondImage = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.menu_icons_zoom)).getBitmap();
		} else {
			secondImage = null;
		}
	}
	
	public void showNewIcon(boolean isShow) {
		showEnlargeImage = false;
		showNewIconImage = isShow;
		
		if(isShow) {
			secondImage = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_new)).getBitmap();
		} else {
			secondImage = null;
		}
	}

	@Override  
	protected void onDraw(Canvas canvas) {  
		super.onDraw(canvas);  

		// Both the bitmap and one of the flags must be set, and the flag picks the placement.
		if(secondImage != null) {
			if(showEnlargeImage) {
				Paint paint = new Paint(Color.LTGRAY);
				ColorFilter filter = new LightingColorFilter(Color.LTGRAY, 1);
				paint.setColorFilter(filter);
				// The icon sits flush with the bottom-right corner: in a 200x100 view, a 40x30
				// icon is drawn at (160, 70).
				canvas.drawBitmap(secondImage, getWidth() - secondImage.getWidth(), getHeight() - secondImage.getHeight(), paint); 
			} else if(showNewIconImage) {
				Matrix matrix = new Matrix();
				// START scaling keeps the icon's aspect ratio and aligns it to the top-left of the
				// target box.
				matrix.setRectToRect(new RectF(0, 0, secondImage.getWidth(), secondImage.getHeight()), new RectF(0, 0, MeasureSpec.makeMeasureSpec(30, 1), MeasureSpec.makeMeasureSpec(30, 1)), Matrix.ScaleToFit.START );
				canvas.drawBitmap(secondImage, matrix, new Paint()); 
			}
		}
	}  
}
