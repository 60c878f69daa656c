/*
 * Draws its own string vertically, reading bottom to top, centered in the view. setText stores the
 * string and color, uppercasing the string when the KM app flag is set, then invalidates. onDraw
 * builds a fresh paint on each pass. The typeface comes from the application font style, and the
 * size comes from an integer resource looked up by name and converted from dp to pixels. The text
 * is drawn along a vertical path after the base view's own drawing.
 */
package com.meldavo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class TextRotated extends MegTextView {

	private String text;
	private TextPaint paint;
	private Rect textBounds;
	private int color;
	private Context context;
	
	public TextRotated(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public TextRotated(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);

		String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
		// "Default" uses the bold system font and "Style1" loads an asset font built from the
		// style name. Any other style keeps the paint's default typeface.
		if(fontStyle.equals("Default")) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		} else if(fontStyle.equals("Style1")) {
			paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + "bold" + fontStyle + ".ttf"));
		}
		// The resource name joins a size prefix and the style, for example "xsmallDefault", or
		// "xxsmall" for the smaller KM app size.
		int setTextSize = getContext().getResources().getInteger(Utils.getResourcesInteger("xsmall" + fontStyle));
		if(EventsManager.getInstance().isKMApp()) {
			setTextSize = getContext().getResources().getInteger(Utils.getResourcesInteger("xxsmall" + fontStyle));
		}
		setTextSize = Utils.dpToPx(setTextSize, context);
		paint.setTextSize(setTextSize);
		paint.setStrokeWidth(0.01f);

		// With no text set, nothing is drawn at all, not even the base view's content, because
		// super.onDraw runs only inside this branch.
		if(this.text != null) {
			canvas.save();
			super.onDraw(canvas);
			final int phoneHeight = super.getHeight();
		    final int phoneWidth = super.getWidth();
			Rect bounds = new Rect();
		    paint.getTextBounds(this.text, 0, this.text.length(), bounds);
		    // Text on an upward path has its glyphs on the left of the line, so shifting x right
		    // by half the text height centers it. For a width of 40 and text height 10, x is 25.
		    final int xStart = phoneWidth/2 + bounds.height()/2;
		    // The path spans exactly the text width around the vertical center. For a height of
		    // 200 and text width 60, it runs from y 130 up to y 70.
		    final int yStart = phoneHeight/2 + bounds.width()/2;
			final int yEnd = phoneHeight/2 - bounds.width()/2; 
		    Path path = new Path();
	        path.moveTo(xStart, yStart);
	        path.lineTo(xStart, yEnd);
			canvas.drawTextOnPath(this.text, path, 0, 0, paint);
			canvas.restore();
		}
	}

	public void setText(String newText, int color) {
		this.text = newText;
		this.color = color;
		textBounds = null;
		if(EventsManager.getInstance().isKMApp()) {
			text = StringUtils.upperCase(newText);
		}
		invalidate();
	}
}
