/*
 * Overlays booth logo grids on a map, one grid per annotation, each centred on that annotation's
 * normalized centroid. setupBoothLogosFromCursor groups the cursor rows by annotation, inflates
 * and tags a grid view for each group, and requests a layout. onLayout then shows or hides the
 * whole layer from the reader view's zoom and interaction state. When the layer is shown, onLayout
 * turns each centroid into a pixel rectangle and moves the view there. setReaderView must be
 * called first: without it onLayout lays out nothing.
 */
package com.meldavo.map.logos;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.artifex.mupdf.ReaderView;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.AnnotationWrapper;
import com.meldavo.map.MapUtils;
import com.meldavo.utils.GridViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapBoothLogosLayer extends AbsoluteLayout {

	Context context;

	int width;
	int height;

	/**
	 * Resource ids are used as setTag keys, because View.setTag(int, Object) requires an
	 * application resource id.
	 */
	int CENTROID = R.id.centroid;
	int RECTANGLE = R.id.rectangle;
	int UUID = R.id.uuid;

	/**
	 * Normalized centroid per annotation, read when each grid view is tagged.
	 */
	private HashMap<AnnotationWrapper, PointF> centroids;
	private HashMap<AnnotationWrapper, ArrayList<BoothIcon>> boothLogoUrlsMap;
	private List<View> boothIconViews;
	private ReaderView readerView;
	/**
	 * Read only in onLayout, so a change takes effect at the next layout pass.
	 */
	private boolean showLogos;

	public MapBoothLogosLayer(Context context) {
		super(context);
		this.context = context;
		this.centroids = new HashMap<AnnotationWrapper, PointF>();
		this.boothLogoUrlsMap = new HashMap<AnnotationWrapper, ArrayList<BoothIcon>>();
		this.boothIconViews = new ArrayList<View>();
		this.showLogos = true;
		Drawable layoutBackgroundColor = MapUtils
				.getLayoutBackgroundColor(context.getResources().getColor(
						android.R.color.transparent));
		setBackgroundDrawable(layoutBackgroundColor);
	}

	public void setReaderView(ReaderView readerView) {
		this.readerView = readerView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (readerView != null) {
			boolean tapDisabled = readerView.isUserInteracting();
			int mapExhibitorLogoZoomLevel = CurrentEventConfigurationProvider
					.getMapExhibitorLogoZoomLevel();

			// For example, a configured level of 4 on a 720 px wide screen gives 8, so a map zoom
			// of 6 hides the logos.
			float deviveZoomLevel = getZoomLevelBasedOnDevice(mapExhibitorLogoZoomLevel);
			float mapZoomLevel = readerView.getMapZoomLevel();

			// Setting both GONE and alpha 0 makes sure nothing from the layer shows while it is
			// hidden.
			if (tapDisabled || mapZoomLevel < deviveZoomLevel || !showLogos) {
				setVisibility(View.GONE);
				setAlpha(0f);
			} else {
				setVisibility(View.VISIBLE);
				setAlpha(1f);
				// The layout size is cached for calculateRects, which scales the centroids with
				// it.
				width = r - l;
				height = b - t;

				if (boothIconViews != null && boothIconViews.size() > 0) {
					// calculateRects must run before displayViews, because displayViews reads the
					// RECTANGLE tag it writes.
					calculateRects(boothIconViews);
					displayViews(boothIconViews);
				}

				// The children are positioned only on this branch, using the x and y just placed
				// in their params.
				super.onLayout(changed, l, t, r, b);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The logos never take touch input.
		return false;
	}

	public void showMapBoothLogos(boolean showLogos) {
		this.showLogos = showLogos;
	}

	/**
	 * Expected columns: 0–5 annotation fields, 6 booth uuid, 7 logo URL. All previous state is
	 * cleared first. The cursor stays open for the loader that owns it.
	 */
	public void setupBoothLogosFromCursor(Cursor cursor) {
		centroids.clear();
		boothIconViews.clear();
		boothLogoUrlsMap.clear();

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Annotations columns
					String uuid = cursor.getString(0);
					String mapLocation = cursor.getString(1);
					String label = cursor.getString(2);
					String centroidNormal = cursor.getString(3);
					String svgPathNormal = cursor.getString(4);
					String boundingBoxNormal = cursor.getString(5);

					AnnotationWrapper annotation = new AnnotationWrapper(uuid,
							mapLocation, label, centroidNormal, svgPathNormal,
							boundingBoxNormal);

					// The centroid string is read back through the annotation and parsed into a
					// 0–1 point.
					String centroid = annotation.getCentroidNormalized();
					PointF centroidNormalized = AnnotationWrapper
							.getCentroidNormalizedPoint(centroid);

					centroids.put(annotation, centroidNormalized);

					// Booths columns
					String boothUuid = cursor.getString(6);
					String boothLogoUrl = cursor.getString(7);

					BoothIcon boothIcon = new BoothIcon(boothLogoUrl, boothUuid);

					// Rows that share an annotation add to one list. Three rows for the same
					// annotation give a single grid with three logos.
					if (!boothLogoUrlsMap.containsKey(annotation)) {
						ArrayList<BoothIcon> boothIconsList = new ArrayList<BoothIcon>();
						boothIconsList.add(boothIcon);
						// put a new List
						boothLogoUrlsMap.put(annotation, boothIconsList);
					} else { // The AnnotationWrapper Key is already used
						ArrayList<BoothIcon> boothLogoUrls = this.boothLogoUrlsMap
								.get(annotation);
						boothLogoUrls.add(boothIcon);
					}

				} while (cursor.moveToNext());
			}
		}

		// Setup booth logo views for annotations
		// An AnnotationWrapper can have more than one boothImageUrl
		for (Map.Entry<AnnotationWrapper, ArrayList<BoothIcon>> entry : this.boothLogoUrlsMap
				.entrySet()) {
			AnnotationWrapper annotationWrapper = entry.getKey();
			ArrayList<BoothIcon> boothIconsList = entry.getValue();
			// One view is built for each annotation, not for each booth.
			initializeViews(boothIconsList, annotationWrapper);
		}

		// This requests the layout pass in which onLayout positions the new views.
		requestLayout();

	}

	private void initializeViews(ArrayList<BoothIcon> boothIconsList,
			AnnotationWrapper annotation) {
		View boothIconView = View.inflate(context, R.layout.map_booth_logo,
				null);
		if (boothIconView != null) {

			GridView gridview = (GridView) boothIconView
					.findViewById(R.id.logosGridView);
			gridview.setAdapter(new MapBoothLogosAdapter(context, boothIconsList));

			int logoSize = (int) context.getResources().getDimension(
					R.dimen.map_booth_logo_size);
			int adapterCount = gridview.getAdapter().getCount();
			// The column count and the grid's explicit size are derived from the logo size and the
			// number of logos.
			int numOfColumns = GridViewUtils.getGridViewNumberOfColumns(
					context, adapterCount, logoSize);
			gridview.setNumColumns(numOfColumns);

			int height = GridViewUtils.getGridViewHeight(adapterCount,
					1, logoSize, numOfColumns);
			int width = GridViewUtils.getGridViewWidth(1, logoSize,
					numOfColumns);

			gridview.getLayoutParams().height = height;
			gridview.getLayoutParams().width = width;

			// The centroid tag is what calculateRects later reads to position this view.
			boothIconView.setTag(CENTROID, this.centroids.get(annotation));
			boothIconView.setTag(UUID, annotation.getUuid());

			// Added without params, the view gets AbsoluteLayout's default params, which
			// displayViews later casts and updates.
			addView(boothIconView);
            boothIconView.setVisibility(View.VISIBLE);

			boothIconViews.add(boothIconView);
		}
	}

	/**
	 * Centres each view's measured size on its centroid scaled to the layout. With a 1000×800
	 * layout, centroid (0.3, 0.5) and a 120×60 view, the rectangle is (240, 370, 360, 430). A view
	 * lacking map_booth_logo_layout gets no rectangle.
	 */
	private void calculateRects(List<View> views) {
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			View mainView = view.findViewById(R.id.map_booth_logo_layout);
			if (mainView != null) {
				PointF pt = (PointF) view.getTag(CENTROID);
				int x = (int) (pt.x * width - mainView.getMeasuredWidth()
						* 1.0f / 2.0f);
				int y = (int) (pt.y * height - mainView.getMeasuredHeight()
						* 1.0f / 2.0f);
				Rect rect = new Rect();
				rect.set(x, y, x + mainView.getMeasuredWidth(),
						y + mainView.getMeasuredHeight());
				view.setTag(RECTANGLE, rect);
			}
		}
	}

	/**
	 * Copies each rectangle's top-left corner into the view's absolute x and y.
	 */
	private void displayViews(List<View> markers) {
		for (int i = 0; i < markers.size(); i++) {
			View view = markers.get(i);
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view
					.getLayoutParams();
			Rect rect = (Rect) view.getTag(RECTANGLE);
			params.x = rect.left;
			params.y = rect.top;
			view.setLayoutParams(params);
		}

	}

	private float getZoomLevelBasedOnDevice(int mapExhibitorLogoZoomLevel) {
		// Scales the configured zoom level by screen width buckets.
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// This is the default display's width in pixels, not the width of this layout.
		int screenWidth = display.getWidth();
		float zoomlevelbasedonScreenSizes;
		// For example, a configured level of 6 gives 18 at 480 px, 6 at 1080 px and 3 at 1280 px.
		// Above 1600 px the configured value is used unchanged.
		if (screenWidth <= 480f) {
			zoomlevelbasedonScreenSizes = mapExhibitorLogoZoomLevel * 3f;
		} else if (screenWidth <= 720f) {
			zoomlevelbasedonScreenSizes = mapExhibitorLogoZoomLevel * 2f;
		} else if (screenWidth <= 1080f) {
			zoomlevelbasedonScreenSizes = mapExhibitorLogoZoomLevel;
		} else if (screenWidth <= 1280f) {
			zoomlevelbasedonScreenSizes = mapExhibitorLogoZoomLevel / 2f;
		} else if (screenWidth <= 1600f) {
			zoomlevelbasedonScreenSizes = mapExhibitorLogoZoomLevel / 3f;
		} else {
			zoomlevelbasedonScreenSizes = mapExhibitorLogoZoomLevel;
		}

		return zoomlevelbasedonScreenSizes;
	}

}
