package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.PointF;
import android.graphics.RectF;

import com.meldavo.database.generated.EntityColumns;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Wrapper class for map_annotations entity
 */
public class AnnotationWrapper {
	private String uuid;
	private String mapLocation;
	private String label;
	private String centroidNormalized;
	private String svgPathNormalized;
	private String boundingBoxNormalized;

	public AnnotationWrapper(ContentValues annotationValues) {
		uuid = annotationValues.getAsString(EntityColumns.UUID);
		mapLocation = annotationValues.getAsString(EntityColumns.MAP_LOCATION);
		label = annotationValues.getAsString(EntityColumns.LABEL);
		centroidNormalized = annotationValues.getAsString(EntityColumns.CENTROID_NORMALIZED);
		svgPathNormalized = annotationValues.getAsString(EntityColumns.SVG_PATH_NORMALIZED);
		boundingBoxNormalized = annotationValues.getAsString(EntityColumns.BOUNDING_BOX_NORMALIZED);
	}

	public AnnotationWrapper(String uuid, String mapLocation, String label, String centroidNormalized, String svgPathNormalized, String boundingBoxNormalized) {
		this.uuid = uuid;
		this.mapLocation = mapLocation;
		this.label = label;
		this.centroidNormalized = centroidNormalized;
		this.svgPathNormalized = svgPathNormalized;
		this.boundingBoxNormalized = boundingBoxNormalized;
	}

	public String getUuid(){
		return uuid;
	}

	public String getMapLocation(){
		return mapLocation;
	}

	public String getLabel(){
		return label;
	}

	public String getCentroidNormalized(){
		return centroidNormalized;
	}

	public String getSvgPathNormalized(){
		return svgPathNormalized;
	}

	public String getBoundingBoxNormalized(){
		return boundingBoxNormalized;
	}


	/**
	 * Convert a string coded centroid to a PointF object
	 *
	 * @param centroidNormalized - the centroid_normalized from map_annotation obtained from database
	 * @return the corresponding point
	 */
	public static PointF getCentroidNormalizedPoint(String centroidNormalized) {
		// Expects a JSON-like string with two comma-separated "key:value" parts, the second ending
		// in "}". For example, {"x":0.25,"y":0.5} gives (0.25, 0.5). Anything else throws a parse
		// or index exception.
		String[] values = centroidNormalized.split(",");
		String value0 = values[0].substring(values[0].indexOf(":") + 1);
		String value1 = values[1].substring(values[1].indexOf(":") + 1,
				values[1].indexOf("}"));

		double x = Double.parseDouble(value0);
		double y = Double.parseDouble(value1);

		return new PointF((float) x, (float) y);
	}

	/**
	 * Getting an array of points with the normalized coords
	 * 
	 * @param width
	 *            - the map width
	 * @param height
	 *            - the map height
	 * @return an array containing all the points, or null if there is no path
	 *         or a point lacks its y coordinate
	 */
	public PointF[] getPathNormalized(int width, int height) {
		// Reads whitespace-separated "M x y" and "L x y" tokens and scales them, so with width 100
		// "M 0.5 0.2" gives (50, 0.2*height). Tokens other than M and L are skipped.
		if (svgPathNormalized != null) {
			ArrayList<PointF> points = new ArrayList<PointF>();
			String[] components = svgPathNormalized.trim().split(" ");
			float x, y;

			for (int i = 0; i < components.length; i++) {
				if (components[i].equalsIgnoreCase("M")
						|| components[i].equalsIgnoreCase("L")) {

					// The x value is read before any bounds check, so an M or L as the very last
					// token throws ArrayIndexOutOfBoundsException instead of returning null.
					x = (float) (Double.parseDouble(components[i + 1]) * width);
					if (i + 2 >= components.length) {
						return null;
					}
					y = (float) (Double.parseDouble(components[i + 2]) * height);

					points.add(new PointF(x, y));
				}
			}
			return points.toArray(new PointF[points.size()]);
		}
		return null;
	}

	/**
	 * 
	 * @return the centroid as a PointF object
	 */
	public PointF getCentroidNormalizedPoint() {
		return centroidNormalized != null ? getCentroidNormalizedPoint(centroidNormalized) : null;
	}

	/**
	 * Parsing the BoundingBox string from DB and getting the box
	 * 
	 * @return a RectF object
	 */
	public RectF getBoundingBoxNormalizedRect() {
		// Expects JSON with x, y, w and h fields. The result spans from (x, y) to (x+w, y+h); any
		// parse failure is logged and returns null.
		try {
			if (boundingBoxNormalized != null) {
				JSONObject jsonObject = new JSONObject(boundingBoxNormalized);
				float x = (float) jsonObject.getDouble("x");
				float y = (float) jsonObject.getDouble("y");
				float w = (float) jsonObject.getDouble("w");
				float h = (float) jsonObject.getDouble("h");

				return new RectF(x, y, x + w, y + h);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares uuids ignoring case. It throws if o is not an AnnotationWrapper or either uuid is
	 * null.
	 */
	@Override
	public boolean equals(Object o) {
		return ((AnnotationWrapper) o).uuid.equalsIgnoreCase(uuid);
	}

	@Override
	public int hashCode() {
		// Hash depends only on the uuid length, which keeps it consistent with the
		// case-insensitive equals.
		return uuid.length();
	}

	@Override
	public String toString() {
		return uuid;
	}
}
