/*
 * Draws a favorite marker at each normalized point taken from an annotation cursor. The
 * constructor renders the marker once into a 22 dp bitmap tinted with the event's primary color.
 * setupFavoritesInMapFromCursor replaces the point list and invalidates, and onDraw scales each
 * point by the size recorded in onSizeChanged.
 */
package com.meldavo.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class MapFavoriteView extends View {
	private Bitmap indicator;
	private float bitmapWidthHalf;
	private float bitmapHeightHalf;
	private final int adjustTop;
	private int width;
	private int height;
	Paint backPaint;

	private List<PointF> favoritePointsList;
	private Paint coveredPaint;

	public MapFavoriteView(Context context) {
		super(context);

		// Lifts the marker of the non-KM variant 5 dp above its point.
		adjustTop = Utils.dpToPx(5, context);
		int size = Utils.dpToPx(22, context);

		favoritePointsList = new ArrayList<PointF>();

		coveredPaint = new Paint();
		coveredPaint.setAlpha(255);

		backPaint = new Paint();
		backPaint.setAlpha(255);
		// LightingColorFilter multiplies each color channel by 0xFF and adds 0xFF, so every
		// channel clamps to full and the bitmap draws as a white silhouette of the same shape.
		backPaint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));

		indicator = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		BitmapDrawable favoriteMarker;
		BitmapDrawable favoriteMarkerBG = null;
		if(EventsManager.getInstance().isKMApp()){
			favoriteMarker = (BitmapDrawable) context.getResources().getDrawable(R.drawable.km_map_favorite_foreground);
			favoriteMarkerBG = (BitmapDrawable) context.getResources().getDrawable(R.drawable.km_map_favorite_background);
		}else {
			favoriteMarker = (BitmapDrawable) context.getResources().getDrawable(R.drawable.action_myplan_on);
		}
		
		// SRC_IN keeps the drawable's alpha shape and replaces its colors with the primary color.
		favoriteMarker.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		favoriteMarker.setBounds(0, 0, size, size);
		
		Canvas bitmapCanvas = new Canvas(indicator);

		// The background exists only for the KM variant and is drawn first so the foreground sits
		// on top of it.
		if(favoriteMarkerBG != null){
			favoriteMarkerBG.setBounds(0, 0, size, size);
			favoriteMarkerBG.draw(bitmapCanvas);
		}
		
				
		favoriteMarker.draw(bitmapCanvas);

		bitmapWidthHalf = indicator.getWidth() / 2.0f;
		bitmapHeightHalf = indicator.getHeight() / 2.0f;
		
		Drawable background = MapUtils.getLayoutBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		setBackgroundDrawable(background);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Kept for onDraw; until the first size change both are 0 and every marker is drawn around
		// the origin.
		width = w;
		height = h;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(EventsManager.getInstance().isKMApp()){
			
			for (PointF pointF : favoritePointsList) {
				// Anchored at bottom center so the point is the marker's tip: point (0.5, 0.5) in
				// a 400 x 400 view with a 44 px bitmap draws at (178, 156).
				canvas.drawBitmap(indicator, pointF.x * width - bitmapWidthHalf, pointF.y * height - indicator.getHeight(), coveredPaint);					
			}
			
		}else{
			for (PointF pointF : favoritePointsList) {				
				// Drawn twice at the same spot, first as the white silhouette and then tinted, so
				// semi-transparent parts show white instead of the map below.
				canvas.drawBitmap(indicator, pointF.x * width - bitmapWidthHalf, pointF.y * height - bitmapHeightHalf - adjustTop, backPaint);
				canvas.drawBitmap(indicator, pointF.x * width - bitmapWidthHalf, pointF.y * height - bitmapHeightHalf - adjustTop, coveredPaint);			
			}
		}
	}

	/**
	 * Reads column 0 of every row as a normalized centroid string, starting with moveToFirst so
	 * the cursor's earlier position does not matter. A null or empty cursor clears all markers.
	 */
	public void setupFavoritesInMapFromCursor(Cursor annotationsCursor) {

		ArrayList<PointF> annotationsCentroid = new ArrayList<PointF>();

		// Transform all annotations so we can bind them with views
		if (annotationsCursor != null && annotationsCursor.getCount() > 0) {
			
			annotationsCursor.moveToFirst();
			do {
				// Normalized center point of the annotation
				PointF annotationCentroid = AnnotationWrapper.getCentroidNormalizedPoint(annotationsCursor.getString(0));
				annotationsCentroid.add(annotationCentroid);
				Log.d("Map", "X: " + annotationCentroid.x + ", Y: " + annotationCentroid.y);
			}
			while(annotationsCursor.moveToNext());
		}
		
		favoritePointsList.clear();
		favoritePointsList.addAll(annotationsCentroid);

		// Schedules onDraw with the new points.
		invalidate();

	}
}
