/*
 * Draws one tinted marker bitmap at each normalized point on a transparent overlay. The
 * constructor composes the marker once, onSizeChanged records the view size, and onDraw multiplies
 * each point's 0–1 coordinates by that size to place the marker. setupVenueToursInMapFromCursor
 * replaces the point list from a cursor and triggers a redraw. Until onSizeChanged has run, width
 * and height are 0, so every marker lands at the top-left corner.
 */
package com.meldavo.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapVenueView extends View {

	private int width;
	private int height;
	private List<PointF> favoritePointsList;
	private List<PointF> venueToursList;
	private final int adjustTop;

	private Paint coveredPaint;
	Paint backPaint;
	private Bitmap indicator;
	private float bitmapWidthHalf;
	private float bitmapHeightHalf;

	public MapVenueView(Context context) {
		super(context);
		// Upward shift in pixels, applied only when markers are centred on their point.
		adjustTop = Utils.dpToPx(5, context);

		// Side of the square marker in pixels; each drawable is scaled into this square.
		int size = Utils.dpToPx(22, context);

		favoritePointsList = new ArrayList<PointF>();
		venueToursList = new ArrayList<PointF>();

		coveredPaint = new Paint();
		coveredPaint.setAlpha(255);

		backPaint = new Paint();
		backPaint.setAlpha(255);
		// LightingColorFilter computes channel × multiply + add, clamped to 255. Adding white
		// pushes every RGB channel to 255 and leaves alpha alone, so this paint draws the marker's
		// shape in solid white.
		backPaint.setColorFilter(new LightingColorFilter(Color.WHITE,
				Color.WHITE));

		BitmapDrawable indicatorView = null;
		BitmapDrawable indicatorBackgroundView = null;

		indicator = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		if (EventsManager.getInstance().isKMApp()) {
			indicatorView = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.venuetours);
			indicatorBackgroundView = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.km_map_favorite_background);
		} else {
			indicatorView = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.action_myplan_on);
		}

		// SRC_IN keeps the icon's alpha but replaces its colour with the event's primary colour.
		// Only the icon is tinted; the background drawable keeps its own colours.
		indicatorView.setColorFilter(
				CurrentEventConfigurationProvider.getEventPrimaryColor(),
				PorterDuff.Mode.SRC_IN);
		indicatorView.setBounds(0, 0, size, size);

		Canvas c1 = new Canvas(indicator);

		// The background is drawn before the icon so that the icon lands on top of it in the
		// shared bitmap.
		if (indicatorBackgroundView != null) {
			indicatorBackgroundView.setBounds(0, 0, size, size);
			indicatorBackgroundView.draw(c1);
		}

		indicatorView.draw(c1);

		// Half sizes centre the marker horizontally on its point, and vertically in the non-KM
		// branch.
		bitmapWidthHalf = (indicator.getWidth() / 2.0f);
		bitmapHeightHalf = (indicator.getHeight() / 2.0f);

		Drawable layoutBackgroundColor = MapUtils
				.getLayoutBackgroundColor(context.getResources().getColor(
						android.R.color.transparent));
		setBackgroundDrawable(layoutBackgroundColor);
	}

	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		// These are cached so that onDraw can turn normalized coordinates into pixels.
		width = xNew;
		height = yNew;
		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}

	protected void onDraw(Canvas c) {
		super.onDraw(c);

		// In the KM branch the marker's bottom edge sits on the point, like a pin. For example, in
		// a 1000×800 view a 66 px marker at (0.5, 0.25) is drawn at left 467, top 134.
		if (EventsManager.getInstance().isKMApp()) {
			for (PointF pf : favoritePointsList) {
				c.drawBitmap(indicator, pf.x * width - bitmapWidthHalf, pf.y
						* height - indicator.getHeight(), coveredPaint);
			}

		} else {
			// The marker is centred on the point, raised by adjustTop, and drawn twice at the same
			// spot. The white silhouette underneath shows only through partly transparent pixels
			// of the marker on top.
			for (PointF pf : favoritePointsList) {
				c.drawBitmap(indicator, pf.x * width - bitmapWidthHalf, pf.y
						* height - bitmapHeightHalf - adjustTop, backPaint);
				c.drawBitmap(indicator, pf.x * width - bitmapWidthHalf, pf.y
						* height - bitmapHeightHalf - adjustTop, coveredPaint);
			}
		}

	}

	/**
	 * Column 0 of each row must hold a normalized centroid string parsed by AnnotationWrapper. A
	 * null or empty cursor clears all markers.
	 */
	public void setupVenueToursInMapFromCursor(Cursor cursor) {

		ArrayList<PointF> output = new ArrayList<PointF>();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String centroidNormalized = cursor.getString(0);
					PointF p1 = AnnotationWrapper
							.getCentroidNormalizedPoint(centroidNormalized);
					output.add(p1);
					Log.d("Map", "X: " + p1.x + ", Y: " + p1.y);
				} while (cursor.moveToNext());
			}
		}

		// The new points are collected first and swapped in afterwards, so the drawn list changes
		// only once the whole cursor has been read.
		favoritePointsList.clear();
		favoritePointsList.addAll(output);

		// This schedules onDraw so the new points appear.
		invalidate();
	}

}
