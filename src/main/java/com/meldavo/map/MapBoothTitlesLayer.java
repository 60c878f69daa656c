/*
 * Overlays booth labels on a map. For each annotation row, setupFromCursor builds two labels: a
 * title label with the name above the booth number, and a number-only label, both tied to the
 * annotation's normalized centroid. Each layout pass uses the layer width to pick one of the two
 * label sets and size its text. It then centers a rectangle for each label on its centroid, hides
 * any label that overlaps a still-visible one, and shows or hides only the labels whose visibility
 * changed. State for each label lives in view tags keyed by resource ids, and visibleUuids and
 * invisibleUuids expose the result of the last pass.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapBoothTitlesLayer extends AbsoluteLayout {

	Context context;
	
	int width;
	int height;
	
	/**
	 * Rebuilt on every layout pass from the active label set; each uuid of that set lands in
	 * exactly one of the two lists.
	 */
	public List<String> visibleUuids = new ArrayList<String>();
	public List<String> invisibleUuids = new ArrayList<String>();
	
	// Those different values are additionally stored within views tags.
	int CENTROID = R.id.centroid;  // Keeps centroid coords
	int RECTANGLE = R.id.rectangle; // Last rectangle position
	int CURRENT_VISIBILITY = R.id.currentVisibility; // Current visibility
	int PREVIOUS_VISIBILITY = R.id.previousVisibility; // Visibility before the last layout pass, used by displayViews
	/**
	 * Tag keys must be resource ids, as View.setTag(int, Object) requires; this one links a label
	 * back to its annotation.
	 */
	int UUID = R.id.uuid;
	
	/**
	 * Keyed by annotation uuid; booth_numbers is filled as a side effect of
	 * getTitleForBoothLocation, not directly by setupFromCursor.
	 */
	private HashMap<String, String> booth_names = new HashMap<String, String>();
	private HashMap<String, String> booth_numbers = new HashMap<String, String>();
	private HashMap<String, PointF> centroids = new HashMap<String, PointF>();
	
	/**
	 * Parallel lists: initializeViews appends to both at once, so index i in each holds the two
	 * labels of the same annotation.
	 */
	private List<View> views = new ArrayList<View>();
	private List<View> numberViews = new ArrayList<View>();
	private boolean setAlphaViewVisibilityMethod = false; 
	private int textSizeDivision = 300;
	
	private int map_exhibitor_title_color;
	private int map_exhibitor_number_color;
	
	public MapBoothTitlesLayer(Context context) {
		super(context);
		
		this.context = context;
		
		// The smaller divisor before API 11 gives larger text for the same width, for example 1200
		// / 200 = 6 against 1200 / 300 = 4.
		if(Build.VERSION.SDK_INT >= 11) {
			setAlphaViewVisibilityMethod = true;
			textSizeDivision = 300;
		} else {
			setAlphaViewVisibilityMethod = false;
			textSizeDivision = 200;
		}
		
		map_exhibitor_title_color = CurrentEventConfigurationProvider.getMapExhibitorInfoTopTextColor();
		map_exhibitor_number_color = CurrentEventConfigurationProvider.getMapExhibitorInfoBottomTextColor();
		
		Drawable background = MapUtils.getLayoutBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		setBackgroundDrawable(background);
		
	}	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		width = (r - l);
		height = (b - t);
		
		// Integer division: a 3000 px wide layer with divisor 300 gives 10, a 900 px one gives 3.
		int textSize = width / textSizeDivision;
		int mediumDefault = getResources().getInteger(R.integer.mediumDefault);
		
		List<View> viewsUsedForComputation;
		// With mediumDefault at 8, say, a size of 10 selects the title labels drawn at size 8,
		// while a size of 3 keeps the number-only labels at size 3.
		if(textSize >= mediumDefault) {
			
			// If number is big enough, we use the big labels instead
			
			viewsUsedForComputation = views;
			
			// Shows the title set and hides the number set; the steps below then work on the
			// chosen set only.
			setAlpha(1, 0);
			setTextSize(mediumDefault, false, viewsUsedForComputation);
			
		} else {
			
			// Otherwise, only the booth numbers are shown
			
			viewsUsedForComputation = numberViews;
			
			setAlpha(0, 1);
			setTextSize(textSize, true, viewsUsedForComputation);
		}
		
		// Compute rectangles
		calculateRects(viewsUsedForComputation);
		
		// Detect collision
		computeCollisions(viewsUsedForComputation);
		
		// Construct updated lists
		refreshVisibilityLists(viewsUsedForComputation);
		
		// Display them from lists
		displayViews(viewsUsedForComputation);
		
		// Runs last because AbsoluteLayout places children at the LayoutParams x and y that
		// displayViews has just written.
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Replaces all label data from an annotation cursor, reading rows with moveToNext from its
	 * current position, so a cursor already past its first row skips rows. The closing
	 * requestLayout triggers onLayout, which chooses and places the new labels.
	 */
	public void setupFromCursor(Cursor cursor) 
	{ 
		
		booth_names.clear();
		booth_numbers.clear();
		centroids.clear();
		visibleUuids.clear();
		invisibleUuids.clear();
		views.clear();
		numberViews.clear();
		
		while (cursor.moveToNext()) {
			// Extrapolate UUIDs from the annotation cursor
			ContentValues contentValues = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
			
			AnnotationWrapper annotationWrapper = new AnnotationWrapper(contentValues);
			
			String uuid = annotationWrapper.getUuid();
			// Must run before initializeViews: looking up the title can also store the booth
			// number the labels are filled with.
			String title = getAnnotationTitle(uuid); 
			
			// Keep titles in maps to show labels
			booth_names.put(uuid, title);
									
			// Also keep centroids for positioning
			String centroidNormalized = annotationWrapper.getCentroidNormalized();
			centroids.put(uuid, AnnotationWrapper.getCentroidNormalizedPoint(centroidNormalized));
			
			initializeViews(uuid);
		}
		
		requestLayout();
		
	}

	/**
	 * Inflates both labels for one annotation, fills them from the maps, tags them and adds them
	 * as children; the title label starts hidden and the number label shown.
	 */
	private void initializeViews(String uuid) {
		// Create views, add them.
		
		// Title view
		View mapBoothTitleLayout = View.inflate(context, R.layout.map_booth_title, null);
		TextView topLabel = (TextView) mapBoothTitleLayout.findViewById(R.id.top_label);
		TextView bottomLabel = (TextView) mapBoothTitleLayout.findViewById(R.id.bottom_label);
		
		// A missing name or number leaves the label with whatever text its layout defines.
		if(topLabel != null && booth_names.get(uuid) != null) {
			
			topLabel.setTextColor(map_exhibitor_title_color);
			topLabel.setText(booth_names.get(uuid));
			
		}
		
		if(bottomLabel != null && booth_numbers.get(uuid) != null) {
			
			bottomLabel.setTextColor(map_exhibitor_number_color);
			bottomLabel.setText(booth_numbers.get(uuid));
			
		}
		
		// Number title view
		View mapBoothNumberTitleLayout = View.inflate(context, R.layout.map_booth_number_title, null);
		TextView mainLabel = (TextView) mapBoothNumberTitleLayout.findViewById(R.id.main_label);
		
		if(mainLabel != null && booth_numbers.get(uuid) != null) {
			
			mainLabel.setTextColor(map_exhibitor_title_color);
			mainLabel.setText(booth_numbers.get(uuid));
			
		}
		
		mapBoothTitleLayout.setTag(CENTROID, centroids.get(uuid));
		mapBoothNumberTitleLayout.setTag(CENTROID, centroids.get(uuid));
			
		// Seeding this tag matters: setAlpha and calculateRects unbox it, and a missing tag cast
		// to Boolean would throw a NullPointerException.
		mapBoothTitleLayout.setTag(CURRENT_VISIBILITY, true);
		mapBoothNumberTitleLayout.setTag(CURRENT_VISIBILITY, true);
		
		mapBoothTitleLayout.setTag(UUID, uuid);
		mapBoothNumberTitleLayout.setTag(UUID, uuid);
		
		addView(mapBoothTitleLayout);
		setViewVisibility(mapBoothTitleLayout, INVISIBLE, 0);
		
		addView(mapBoothNumberTitleLayout);
		setViewVisibility(mapBoothNumberTitleLayout, VISIBLE, 0);
		
		views.add(mapBoothTitleLayout);
		numberViews.add(mapBoothNumberTitleLayout);
	}

	/**
	 * Stores in each label's RECTANGLE tag its bounds, centered on the scaled centroid and using
	 * the sizes measured before this layout pass. It also marks the label visible, so collision
	 * detection starts fresh.
	 */
	private void calculateRects(List<View> viewsUsedForComputation) {
		
		for(int i = 0 ; i < viewsUsedForComputation.size() ; i++) {
			
			// Wrap in a container
			View container = viewsUsedForComputation.get(i);
			// Get the real view underneath
			View child = container.findViewById(R.id.map_booth_title);
			// Get centroid coords
			PointF centroid = (PointF) container.getTag(CENTROID);
			
			// Center the label on the centroid
			int top = (int) (centroid.x * (width * 1.0f) - child.getMeasuredWidth() * 1.0f / 2);
			int left = (int) (centroid.y * (height * 1.0f) - child.getMeasuredHeight() * 1.0f / 2);			
			
			Rect rectangle = new Rect();
			// The value in top is the horizontal position and left the vertical one, matching
			// Rect.set(left, top, right, bottom): centroid (0.5, 0.25), layer 1000 x 800 and label
			// 80 x 20 give 460 and 190, so the rectangle spans 460..540 by 190..210.
			rectangle.set(top, left, top + child.getMeasuredWidth(), left + child.getMeasuredHeight());
			
			container.setTag(RECTANGLE,  rectangle);
			
			// Save last drawn values and reset current ones
			boolean currentVisibility = (Boolean) container.getTag(CURRENT_VISIBILITY);
			container.setTag(PREVIOUS_VISIBILITY, currentVisibility);
			container.setTag(CURRENT_VISIBILITY, true);
			
		}
		
	}
	
	/**
	 * Compares every pair, so cost grows with the square of the label count. When A precedes B and
	 * they overlap, A hides against a still-visible B, and B then finds A hidden and stays
	 * visible.
	 */
	private void computeCollisions(List<View> viewsUsedForComputation) {
		
		// Naive for now
		// For each view 
		for(int i = 0 ; i < viewsUsedForComputation.size() ; i++) {
			
			// View we're comparing others against
			View currentView = viewsUsedForComputation.get(i);
			Rect currentRectangle = (Rect) currentView.getTag(RECTANGLE);
			
			// For each other view
			for(int j = 0 ; j < viewsUsedForComputation.size() ; j++) {
				
				View compareTo = viewsUsedForComputation.get(j);
				
				// Is that other view currently visible ? If it is not, we never collide with it.
				boolean compareVisibility = (Boolean) compareTo.getTag(CURRENT_VISIBILITY);
				
				// Skipping already hidden labels keeps a single overlap from hiding both labels of
				// a pair.
				if(compareTo == currentView || ! compareVisibility) {
					continue;
				}
				
				Rect compareToRect = (Rect) compareTo.getTag(RECTANGLE);
				
				// Collision if any
				boolean intersect = Rect.intersects(currentRectangle, compareToRect);
				
				// Rect.intersects needs a shared area; rectangles that only touch at an edge do
				// not collide.
				if(intersect) {
					// We collide with one we're comparing against, we become invisible
					
					currentView.setTag(CURRENT_VISIBILITY, false);
					// We don't need to go through the rest of the views
					break;
				}
			}
			
		}
		
	}

	/**
	 * Clears and refills the public uuid lists from the CURRENT_VISIBILITY tags of the active
	 * label set only.
	 */
	private void refreshVisibilityLists(List<View> viewsUsedForComputation) {
		
		visibleUuids.clear();
		invisibleUuids.clear();
		
		for(int i = 0 ; i < viewsUsedForComputation.size() ; i++) {
			
			View currenView = viewsUsedForComputation.get(i);
			String uuid = (String) currenView.getTag(UUID);
			
			boolean thisView = (Boolean) currenView.getTag(CURRENT_VISIBILITY);
			
			if(thisView) {
				visibleUuids.add(uuid);
			} else if(! (Boolean) currenView.getTag(CURRENT_VISIBILITY)) {
				invisibleUuids.add(uuid);
			}
		}
		
	}
	
	/**
	 * Copies each rectangle's corner into the label's LayoutParams. Visibility is changed only
	 * when it differs from PREVIOUS_VISIBILITY, so labels whose state held are not touched again.
	 */
	private void displayViews(List<View> viewsUsedForComputation) {
		
		for(int i = 0 ; i < viewsUsedForComputation.size() ; i++) {
			
			View currenView = viewsUsedForComputation.get(i);
			
			// Children added without explicit parameters receive AbsoluteLayout.LayoutParams from
			// this layout, which is what makes this cast hold.
			LayoutParams params = (LayoutParams) currenView.getLayoutParams();
			Rect rectangle = (Rect) currenView.getTag(RECTANGLE);
			params.x = rectangle.left;
			params.y = rectangle.top;
			
			boolean wasVisible = (Boolean) currenView.getTag(PREVIOUS_VISIBILITY);
			boolean nowVisible = (Boolean) currenView.getTag(CURRENT_VISIBILITY);
			
			// A newly visible label gets alpha 1 and a newly hidden one alpha 0, or the matching
			// visibility before API 11.
			if(!wasVisible && nowVisible) {
				setViewVisibility(currenView, VISIBLE, 1);
			} else if(wasVisible && ! nowVisible) {
				setViewVisibility(currenView, INVISIBLE, 0);
			}
			
			currenView.setLayoutParams(params);
			
		}
		
	}
	
	/**
	 * The title comes from the location row linked to the annotation when one exists; otherwise it
	 * is looked up through the booths placed at that annotation.
	 */
	private String getAnnotationTitle(String uuid) {
		
		// Annotation : check if we have a location
		ContentValues contentValues = DBQueriesProvider.getLocationFirstRowQuery(getContext(), uuid, ((EntityColumns.LOCATION) null).ANNOTATION, true).toContentValues(getContext());
		if(contentValues != null) {
			return getTitleForLocation(contentValues);
		} else {
			return getTitleForBoothLocation(uuid);
		}
		
	}
	
	private String getTitleForLocation(ContentValues contentValues) {
		
		return contentValues.getAsString(((EntityColumns.LOCATION) null).ROW_TOP);
		
	}
	
	private String getTitleForBoothLocation(String uuid) {
		
		// Quotes are doubled so a uuid such as a'b becomes the SQL literal 'a''b'.
		String where = EntityColumns.BOOTH_LOCATION.ANNOTATION + " in ('" + String.valueOf(uuid).replace("'", "''") + "')";
		StringBuilder builder = new StringBuilder();
		String returnValue = null;
		
		
		String[] projection = new String[] {
				EntityColumns._ID,
				EntityColumns.BOOTH_LOCATION.BOOTH,
				EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER
		};
		
		Cursor boothLocationCursor = DBQueriesProvider.getBoothLocationQuery(getContext(), null, where, projection).toCursor(getContext());
		
		if(	boothLocationCursor != null && boothLocationCursor.getCount() > 0) {
			
			while(boothLocationCursor.moveToNext()) {
				
				// Indices follow the projection: 1 is the booth uuid, 2 the booth number.
				String boothUuid = boothLocationCursor.getString(1);
				
				if(!TextUtils.isEmpty(boothLocationCursor.getString(2))) {
					String boothNumber = boothLocationCursor.getString(2);
					// With several booth rows, the last non-empty number read for this annotation
					// wins.
					booth_numbers.put(uuid, boothNumber);
				}
				
				if(!TextUtils.isEmpty(boothUuid)) {
					builder.append("'").append(boothUuid.replace("'", "''")).append("',");
				}
			}
			
			// Drops the trailing comma and wraps the list, turning 'a','b', into a uuid in
			// ('a','b') clause.
			if(builder.length() > 0) {
				builder.deleteCharAt(builder.length() - 1);
				builder.insert(0, EntityColumns.UUID + " in (").append(")");
			}
			
			Cursor c = DBQueriesProvider.getBoothQuery(context, null, builder.toString()).toCursor(context);
			
			// One matching booth yields its own title, two or more yield the localized
			// multiple-companies text, and none leaves null.
			if(c != null && c.moveToFirst() && c.getCount() > 0) {
				if( c.getCount() == 1){
					returnValue = c.getString(c.getColumnIndex(EntityColumns.ROW_TOP));
				}else{
					returnValue = LocalizationManager.getString("map_view_annotation_multiple_companies");
				}
			}
			if(c != null) {
				c.close();
			}
		}
		if(boothLocationCursor != null) {
			boothLocationCursor.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Each argument is 0 or 1 and serves both as the visibility choice and as the alpha. The inner
	 * map_booth_title view of every label in both sets is switched, and the chosen state is
	 * recorded in each container's tags.
	 */
	private void setAlpha(int firstList, int secondList) {
		
		// Main
		for(int i = 0 ; i < views.size() ; i++) {
			// Purpose built views for label
			View container = views.get(i);
			// Here the wrapper itself
			View mapBoothTitleLayout = container.findViewById(R.id.map_booth_title);
			
			setViewVisibility(mapBoothTitleLayout, firstList == 0 ? INVISIBLE : VISIBLE, firstList);
			
			// Remember the previous visibility and take the current one from the first list
			
			boolean currentVisibility = (Boolean) container.getTag(CURRENT_VISIBILITY);
			container.setTag(PREVIOUS_VISIBILITY, currentVisibility);
			// calculateRects later copies this into PREVIOUS_VISIBILITY, which displayViews
			// compares against.
			boolean isVisible = firstList == 1;  
			container.setTag(CURRENT_VISIBILITY, isVisible);
		}
		
		// Secondary
		for(int i = 0 ; i < numberViews.size() ; i++) {
			// Purpose built views for label
			View container = numberViews.get(i);
			// Here the wrapper itself
			View mapBoothTitleLayout = container.findViewById(R.id.map_booth_title);
			
			setViewVisibility(mapBoothTitleLayout, secondList == 0 ? INVISIBLE : VISIBLE, secondList);
			
			boolean currentVisibility = (Boolean) container.getTag(CURRENT_VISIBILITY);
			container.setTag(PREVIOUS_VISIBILITY, currentVisibility);
			boolean isVisible = secondList == 1;  
			container.setTag(CURRENT_VISIBILITY, isVisible);
		}
		
	}
	
	/**
	 * The views parameter shadows the field, so only the passed set is resized;
	 * TextView.setTextSize(float) takes scaled pixels. Number labels hold main_label while title
	 * labels hold top_label and bottom_label, so smallOnly must match the set passed.
	 */
	private void setTextSize(int textSize, boolean smallOnly, List<View> views) {
		
		for(int i = 0 ; i < views.size() ; i++) {
				
			// Purpose built views for label
			View container = views.get(i);
			// Here the wrapper itself
			View mapBoothTitleLayout = container.findViewById(R.id.map_booth_title);
			
			if(smallOnly) {
				
				TextView topOnlyLabel = (TextView) mapBoothTitleLayout.findViewById(R.id.main_label);
				topOnlyLabel.setTextColor(map_exhibitor_title_color);
				topOnlyLabel.setTextSize(textSize);
				
			} else {
				
				TextView topLabel = (TextView) mapBoothTitleLayout.findViewById(R.id.top_label);
				TextView bottomLabel = (TextView) mapBoothTitleLayout.findViewById(R.id.bottom_label);
				
				topLabel.setTextColor(map_exhibitor_title_color);
				bottomLabel.setTextColor(map_exhibitor_number_color);
				
				topLabel.setTextSize(textSize);
				
				bottomLabel.setTextSize(textSize);
				
			}
		}
	}
	
	/**
	 * Every show or hide goes through here, switching alpha on API 11 and later and visibility
	 * before.
	 */
	private void setViewVisibility(View v, int visibility, float alphaValue) {
		if(setAlphaViewVisibilityMethod) {
			v.setAlpha(alphaValue);
		} else {
			v.setVisibility(visibility);
		}
	}
}
