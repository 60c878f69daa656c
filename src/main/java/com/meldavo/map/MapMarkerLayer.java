/*
 * Lays marker views over a map at normalized positions and turns taps on them into callbacks or
 * navigation requests. Each marker is added with a PointF tag, and every layout pass converts that
 * point to pixels so the marker's bottom centre sits on it. Annotation markers are built from a
 * location row or, if there is none, from booth rows, using a layout picked by the KM app flag.
 * Route markers come from the edges of a MapNavigationRouteView and replace the existing children.
 * A tap on the navigate strip opens a navigation link, and any other tap goes to the listener set
 * through setOnAnnotationClickListener.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.navigation.MapNavigationRouteView;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class MapMarkerLayer extends AbsoluteLayout implements View.OnClickListener {

	/**
	 * View tag keys: MAP_ANNOTATION holds the AnnotationWrapper on the tappable part,
	 * MAP_ANNOTATION_POINT holds each child's normalized PointF, and the third holds the booth
	 * filter string built in getAnnotationViewForBoothLocation.
	 */
	public static int MAP_ANNOTATION = R.id.map_annotation;
	public static int MAP_ANNOTATION_POINT = R.id.map_annotation_point;
	public static int MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY = R.id.map_annotation_multiple_booths_query;

	/**
	 * Kept so route markers can be inflated and so onClick can cast it to FragmentActivity when
	 * launching navigation.
	 */
	private Context context;
	private OnClickListener listener;

	public MapMarkerLayer(Context context) {
		super(context);
		this.context = context;
		// A transparent background keeps the map under this layer visible.
		Drawable background = MapUtils.getLayoutBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		setBackgroundDrawable(background);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		// Positions are written into each child's LayoutParams before super.onLayout, so
		// AbsoluteLayout places children with the new x and y in this same pass.
		layoutChildren(width, height);

		super.onLayout(changed, l, t, r, b);
	}

	public void setOnAnnotationClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Method which creates annotation from hot spots. In case we have more than one hot spot,
	 * the first hot spot is removed.
	 * @param activity
	 * @param hotspots - hotspots on the map
	 */
	public void addAnnotationFromHotSpots(FragmentActivity activity, Vector<HotSpot> hotspots) {
		// With two or more hot spots the first is dropped from the caller's own vector, so three
		// hot spots give markers for the last two. A single hot spot is kept.
		if (hotspots.size() > 1) {
			hotspots.remove(0);
		}

		// Each hot spot gets the marker of its own annotation.
		for (HotSpot hotSpot : hotspots) {
			View annotationView = getAnnotationViewFromAnnotation(activity, hotSpot.getAnnotation());
			if (annotationView != null) {
				// The screen-view event is logged only when a marker view was actually built.
				LoggingUtils.logInAnalytics("switched_to_screen|meglink://maps_view_company_annotation/" + hotSpot.getAnnotation().getUuid());
				addMarker(annotationView, hotSpot.getAnnotation().getCentroidNormalizedPoint());
			}
		}
	}

	public void addAnnotationFromAnnotation(FragmentActivity activity, AnnotationWrapper annotation) {
		View annotationView = getAnnotationViewFromAnnotation(activity, annotation);
		if (annotationView != null) {
			LoggingUtils.logInAnalytics("switched_to_screen|meglink://maps_view_company_annotation/" + annotation.getUuid());
			addMarker(annotationView, annotation.getCentroidNormalizedPoint());
		}
	}

	private void layoutChildren(int width, int height) {

		// Each child must carry a PointF under MAP_ANNOTATION_POINT and contain a view with id
		// annotationLayout. Route markers give their root that id, and findViewById then matches
		// the root itself.
		for (int i = 0; i < getChildCount(); i++) {

			View child = getChildAt(i);
			View annotationLayout = child.findViewById(R.id.annotationLayout);

			PointF point = (PointF) child.getTag(MAP_ANNOTATION_POINT);
			// point is 0.0 for left edge, 0.5 for middle and 1.0 for right edge
			// calculating position for middle, lower "bottom" edge (left = half of width, top - cut image height)

			int x = (int) (point.x * width - annotationLayout.getMeasuredWidth() * (1f) / 2f);
			int y = (int) (point.y * height - annotationLayout.getMeasuredHeight());

			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
			params.x = x;
			params.y = y;

			child.setLayoutParams(params);

		}

	}

	private void addMarker(View view, PointF point) {

		// The 0,0 position is temporary; layoutChildren sets the real one.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
		addView(view, params);
		// The tag must be on the view before the requested layout pass runs, because
		// layoutChildren reads it there.
		view.setTag(MAP_ANNOTATION_POINT, point);
		requestLayout();
	}

	/**
	 * Main method for creating map annotation.
	 *
	 * @param activity
	 * @param annotation - used as a tag and in event handling
	 * @param labelTop - top label
	 * @param labelBottomLocation - bottom label
	 * @param imageUrl - url of image
	 * @param isMuliple - if we have multiple markers set this to true
	 * @return new annotation
	 */
	private View getAnnotationView(FragmentActivity activity, AnnotationWrapper annotation,
								   String labelTop, String labelBottomLocation, String imageUrl, boolean isMuliple) {
		int mapMarkerLayout = R.layout.map_annotation_button;
		// The KM app uses its own marker layout, and several setup steps below check the same flag
		// again.
		if (EventsManager.getInstance().isKMApp()) {
			mapMarkerLayout = R.layout.km_map_annotation_button;
		}
		View view = View.inflate(activity, mapMarkerLayout, null);
		View upperRectangle = view.findViewById(R.id.annotationLayout);
		View kmTopLayout = view.findViewById(R.id.km_map_annotation_top_layout);

		// In the KM app with map navigation enabled, the top layout is the tap target. Otherwise
		// annotationLayout is, if the layout has one.
		if (kmTopLayout != null && EventsManager.getInstance().isKMApp() &&
				CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
			setupAnnotationLayout(kmTopLayout, annotation);
		} else if (upperRectangle != null) {
			setupAnnotationLayout(upperRectangle, annotation);
		}
		// Each setup step checks for its own view and skips when that view is missing, so they
		// work with either layout.
		setupBackgroundView(view, isMuliple);
		setupAnnotationBottomLayout(activity, view, annotation);
		setupAnnotationIcon(activity, view, imageUrl, isMuliple);
		setupTopLabel(view, labelTop, isMuliple);
		setupBottomLabel(view, labelBottomLocation, isMuliple);

		return view;
	}

	private void setupAnnotationLayout(View upperRectangle, AnnotationWrapper annotation) {
		upperRectangle.setTag(MAP_ANNOTATION, annotation);
		upperRectangle.setOnClickListener(this);
	}

	private void setupBackgroundView(View view, boolean isMuliple) {
		ImageView backgroundImage = (ImageView) view.findViewById(R.id.backgroundImage);
		// Only non-KM layouts swap the background graphic, using the "more" graphic when the
		// marker stands for several booths.
		if (backgroundImage != null && !EventsManager.getInstance().isKMApp()) {

			if (isMuliple) {
				backgroundImage.setImageResource(R.drawable.map_annotation_graphic_more);
			} else {
				backgroundImage.setImageResource(R.drawable.map_annotation_graphic_logo);
			}
		}
	}

	private void setupAnnotationBottomLayout(FragmentActivity activity, View view, AnnotationWrapper annotation) {
		View bottomPart = view.findViewById(R.id.km_map_annotation_bottom_layout);

		// With navigation enabled, the bottom strip becomes a navigate button tinted with the
		// event's primary colour. onClick recognises it by its id and reads the annotation from
		// its tag. Otherwise the strip only gets a selector background.
		if (EventsManager.getInstance().isKMApp() && bottomPart != null) {
			bottomPart.setVisibility(View.VISIBLE);
			if (CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
				bottomPart.setOnClickListener(this);
				bottomPart.setTag(MAP_ANNOTATION, annotation);

				TextView bottomPartText = (TextView)bottomPart.findViewById(R.id.txt_map_annotation_navigate);
				ImageView bottomImage = (ImageView)bottomPart.findViewById(R.id.img_map_annotation_navigate);

				int color = CurrentEventConfigurationProvider.getEventPrimaryColor();

				bottomImage.setVisibility(View.VISIBLE);
				bottomImage.setColorFilter(color);

				bottomPartText.setVisibility(View.VISIBLE);
				bottomPartText.setTextColor(color);
				bottomPartText.setText(LocalizationManager.getString("annotation_button_navigate"));
			} else {
				Drawable drawable = activity.getResources().getDrawable(R.drawable.km_map_annotation_selector);
				bottomPart.setBackgroundDrawable(drawable);
			}
		}
	}

	private void setupAnnotationIcon(FragmentActivity activity, View view, String imageUrl, boolean isMuliple) {
		ImageView mapIcon = (ImageView) view.findViewById(R.id.map_annotation_icon);
		// A remote icon is loaded only for a single booth with a non-empty URL.
		if (mapIcon != null && !TextUtils.isEmpty(imageUrl) && !isMuliple) {
			mapIcon.setVisibility(View.VISIBLE);
			Picasso.with(activity).load(imageUrl).noPlaceholder().into(mapIcon);
		}
		// For several booths outside the KM app, the icon is shown with no load, so it keeps
		// whatever image the layout gives it.
		if (mapIcon != null && isMuliple && !EventsManager.getInstance().isKMApp()) {
			mapIcon.setVisibility(View.VISIBLE);
		}
	}

	private void setupTopLabel(View view, String labelTop, boolean isMuliple) {

		TextView labelTopView = (TextView) view.findViewById(R.id.labelTop);
		// A null label leaves that TextView as the layout defines it. For several booths in the KM
		// app the text is also centred.
		if (labelTopView != null && labelTop != null) {
			labelTopView.setText(labelTop);
			labelTopView.setVisibility(View.VISIBLE);
			if (isMuliple && EventsManager.getInstance().isKMApp()) {
				labelTopView.setGravity(Gravity.CENTER);
			}
		}
	}

	private void setupBottomLabel(View view, String labelBottom, boolean isMuliple) {

		TextView labelBottomLocationView = (TextView) view.findViewById(R.id.labelBottomLocation);
		if (labelBottomLocationView != null && labelBottom != null) {
			labelBottomLocationView.setText(labelBottom);
			labelBottomLocationView.setVisibility(View.VISIBLE);
			if (isMuliple && EventsManager.getInstance().isKMApp()) {
				labelBottomLocationView.setGravity(Gravity.CENTER);
			}
		}
	}

	private View getAnnotationViewForBoothLocation(FragmentActivity activity, AnnotationWrapper annotationWrapper) {

		String labelTop;
		String labelBottomLocation;
		String imageUrl;
		StringBuilder sb = new StringBuilder();
		View result = null;
		// Returns null when the query yields no rows, and callers skip the marker then.
		Cursor boothsListCursor = DBQueriesProvider.getBoothAnnotationQuery(annotationWrapper.getUuid()).toCursor(activity);

		if (boothsListCursor != null && boothsListCursor.getCount() > 0) {

			boothsListCursor.moveToFirst();

			// Labels and image come from the first row only: column 0 is the annotation label, 1
			// the location's top row, 3 the single-company label and 4 the image URL.
			String annotationLabel = boothsListCursor.getString(0);
			String locationRowTop = boothsListCursor.getString(1);
			String labelTopSingle = boothsListCursor.getString(3);
			imageUrl = boothsListCursor.getString(4);

			// For example, a top row of "A" and a label of "12" give "A / 12".
			labelBottomLocation = locationRowTop.concat(" / ").concat(annotationLabel);

			// With one row the company's own label is shown. With more rows a localized "multiple
			// companies" text is shown instead.
			if (boothsListCursor.getCount() == 1) {
				labelTop = labelTopSingle;
			} else {
				labelTop = LocalizationManager.getString("map_view_annotation_multiple_companies");
			}

			// Each row's non-empty uuid from column 2 is quoted and followed by a comma. Uuids u1
			// and u2 give "'u1','u2',".
			do {
				String uuid = boothsListCursor.getString(2);
				if (!TextUtils.isEmpty(uuid))
					sb.append("'").append(uuid).append("',");
			} while (boothsListCursor.moveToNext());

			boothsListCursor.close();

			if (sb.length() > 0) {

				// The trailing comma is removed and the list is wrapped, giving "<UUID column> in
				// ('u1','u2')". If no uuid was found, the tag stays an empty string.
				sb.deleteCharAt(sb.length() - 1);
				sb.insert(0, EntityColumns.UUID + " in (").append(")");

			}

			result = getAnnotationView(activity, annotationWrapper, labelTop, labelBottomLocation, imageUrl, boothsListCursor.getCount() > 1);

			result.findViewById(R.id.annotationLayout).setTag(MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY, sb.toString());

			View kmMapAnnotationTopLayout = result.findViewById(R.id.km_map_annotation_top_layout);
			if (kmMapAnnotationTopLayout != null) {
				// findViewById on a view also matches that view itself, so this tags the same top
				// layout found above.
				View kmMapAnnotationTopLayout2 = kmMapAnnotationTopLayout.findViewById(R.id.km_map_annotation_top_layout);
				kmMapAnnotationTopLayout2.setTag(MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY, sb.toString());
			}

		} else if (boothsListCursor != null) {
			boothsListCursor.close();
		}

		return result;
	}

	private View getAnnotationViewForLocation(FragmentActivity activity, AnnotationWrapper annotationWrapper, ContentValues contactLocation) {

		String labelTopLocationView;
		String labelBottomLocationView;

		// The column names are static fields reached through a null-typed reference, which Java
		// resolves without a null dereference.
		labelTopLocationView = contactLocation.getAsString(((EntityColumns.LOCATION) null).ROW_TOP);
		labelBottomLocationView = contactLocation.getAsString(((EntityColumns.LOCATION) null).ROW_BOTTOM);

		// A location marker has no image and always counts as a single marker.
		return getAnnotationView(activity, annotationWrapper, labelTopLocationView, labelBottomLocationView, null, false);
	}

	/**
	 * Method which creates view of our annotation.
	 * As a parameter we get fragment activity which is needed for inflating a view and for
	 * getting access to database and build a query.
	 * @param activity
	 * @param annotationWrapper - its uuid is used to look up the location of the annotation
	 * @return marker
	 */
	private View getAnnotationViewFromAnnotation(FragmentActivity activity, AnnotationWrapper annotationWrapper) {
		String annotationUuid = annotationWrapper.getUuid();
		View markerView;
		// A location row for the annotation takes priority. Only when none exists are booths
		// looked up, and that path may return null.
		ContentValues contactLocation = DBQueriesProvider.getLocationFirstRowQuery(activity,
				annotationUuid, ((EntityColumns.LOCATION) null).ANNOTATION, true).toContentValues(activity);

		if (contactLocation != null) {
			markerView = getAnnotationViewForLocation(activity, annotationWrapper, contactLocation);
		} else {
			markerView = getAnnotationViewForBoothLocation(activity, annotationWrapper);
		}

		return markerView;
	}

	/**
	 * Method use edges list to find all markers/view that represents it.
	 * Only source nodes that belong to the map with given uuid get a marker.
	 * At the end it is checked if current map is destination and if it is so
	 * we place destination marker on map.
	 * @param mapUuid
	 * @param view
	 */
    public void setNavigationRouteAnnotations(String mapUuid, MapNavigationRouteView view) {
		if (view != null && view.getNavigationEdges() != null) {
			// Only runs when the route view and its edges exist, and then clears every current
			// marker, including annotation markers.
			removeAllViews();

        	for (Edge edge : view.getNavigationEdges()) {
				Vertex vertex = edge.getSource();
				String type = vertex.nodeType;

				// Only source vertices of a type other than "default" or "entrance", lying on the
				// shown map, get a node marker.
				if (type != null && !type.equals("default") && !type.equals("entrance")) {
					if (mapUuid.equals(vertex.getLocationUuid())) {
						View annotation = View.inflate(context, R.layout.map_node_annotation, null);
						((RelativeLayout)annotation).setId(R.id.annotationLayout);
						Float xNormalized = Float.parseFloat(vertex.getXNormalized());
						Float yNormalized = Float.parseFloat(vertex.getYNormalized());
						int image = 0;
						try {
							// The icon is found by resource name: type "Elevator" looks up
							// map_icon_elevator. If no such drawable exists, the exception is
							// caught and the layout's default icon stays.
							image = R.drawable.class.getField("map_icon_" + type.toLowerCase()).getInt(null);
							ImageView iconAnnotation = (ImageView) annotation.findViewById(R.id.map_node_annotation_icon);
							iconAnnotation.setImageResource(image);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (type.equals("stair") || type.equals("escalator") || type.equals("elevator")) {
							String destinationWithStairId = null;
							if (view != null && view.getCurrentEdge() != null) {
								String currentEdgeToMapSource = view.getCurrentEdge().getSource().getLocationUuid();
								String currentEdgeToMapDestination = view.getCurrentEdge().getDestination().getLocationUuid();

								String edgeWithStairToMapSource = edge.getSource().getLocationUuid();
								String edgeWithStairToMapDestination = edge.getDestination().getLocationUuid();

								String vertexWithStairMapLocationUuid = vertex.getLocationUuid();

								// A floor label is set only when the current edge lies entirely on
								// this map and this edge starts on this map but ends on another.
								// The label names the floor of that other map.
								if (mapUuid.equalsIgnoreCase(currentEdgeToMapSource) && mapUuid.equalsIgnoreCase(currentEdgeToMapDestination)) {
									if (!mapUuid.equalsIgnoreCase(edgeWithStairToMapDestination)) {
										if (mapUuid.equalsIgnoreCase(edgeWithStairToMapSource) && mapUuid.equalsIgnoreCase(vertexWithStairMapLocationUuid)) {
											destinationWithStairId = edgeWithStairToMapDestination;
										}
									}
								}
							}

							if (destinationWithStairId != null) {
								String title = MapUtils.getFloorLabel(context, destinationWithStairId);
								if (!TextUtils.isEmpty(title)) {
									TextView annotationText = (TextView) annotation.findViewById(R.id.map_node_annotation_text);
									annotationText.setText(title);
									annotationText.setVisibility(View.VISIBLE);
								}
							}

						}
						// The marker is added whether or not the icon lookup or floor label
						// succeeded.
						addMarker(annotation, new PointF(xNormalized, yNormalized));
					}
				}
    		}

			if (view.getEndVertex() != null) {
				if (mapUuid.equals(view.getEndVertex().getLocationUuid())) {
					// The destination pin is a plain ImageView whose own id is annotationLayout,
					// so its bottom centre sits on the end vertex's centroid.
					ImageView destinationAnnotation = new ImageView(getContext());
					destinationAnnotation.setImageResource(R.drawable.map_annotation_destination);
					destinationAnnotation.setId(R.id.annotationLayout);
					addMarker(destinationAnnotation, view.getEndVertex().getCentroidNormalizedPoint());
				}

				if (view.getEndVertex().getAnnotationUuid() != null &&
						view.getCurrentEdge() != null &&
						view.getCurrentEdge().getDestination() != null) {
					// When the current edge ends at the end vertex's non-empty annotation, that
					// annotation's full marker is added too. This needs the layer's context to be
					// a FragmentActivity.
					if (view.getEndVertex().getAnnotationUuid().equals(view.getCurrentEdge().getDestination().getAnnotationUuid()) &&
							!TextUtils.isEmpty(view.getEndVertex().getAnnotationUuid())) {
						String uuid = view.getEndVertex().getAnnotationUuid();
						ContentValues contentValues = DBQueriesProvider.getAnnotationQuery(getContext(), uuid, EntityColumns.UUID, true).toContentValues(getContext());
						if (contentValues != null) {
							AnnotationWrapper annotationWrapper = new AnnotationWrapper(contentValues);
							addAnnotationFromAnnotation((FragmentActivity) getContext(), annotationWrapper);
						}
					}
				}
			}
        }
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.km_map_annotation_bottom_layout) {

			AnnotationWrapper focusingAnnotation = (AnnotationWrapper)view.getTag(MAP_ANNOTATION);

			if (focusingAnnotation != null) {
				String annotationUuid = focusingAnnotation.getUuid();
				String origin = "none";
				String meglink = "meglink://navigation?origin=" + origin + "&destination=";

				String destinationNode = DatabaseUtils.getNodeForAnnotation(context, annotationUuid).getUuid();
				meglink += destinationNode;
				FragmentLauncher.handleMeglink((FragmentActivity)context, null, meglink, 0, null);
			}
		} else if (view.getId() == R.id.km_map_annotation_top_layout) {
			// The top layout and every other tapped view are passed on unchanged to the listener,
			// if one is set.
			if (listener != null) {
				listener.onClick(view);
			}
		} else {
			if (listener != null) {
				listener.onClick(view);
			}
		}
	}
}
