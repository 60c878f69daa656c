package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.PointF;

import com.meldavo.database.generated.EntityColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Graph node for shortest-path searches. Identity is the uuid, case-insensitive; ordering is by
 * minDistance, then uuid.
 */
public class Vertex implements Comparable<Vertex> {
	public String uuid;
	public String locationUuid;
	public String label;
	public String annotationUuid;
	public String xNormalized;
	public String yNormalized;
	public String nodeType;

	public Map<Vertex, Double> neighbors;
	/**
	 * Starts at Integer.MAX_VALUE as the "not yet reached" distance; a reached node gets a smaller
	 * value.
	 */
	public double minDistance = Integer.MAX_VALUE;
	public Vertex previous;

	public Vertex(ContentValues nodesValues) {
		this.uuid = nodesValues.getAsString(EntityColumns.NODE.UUID);
		this.locationUuid = nodesValues.getAsString(EntityColumns.NODE.LOCATION_UUID);
		this.label = nodesValues.getAsString(EntityColumns.NODE.LABEL);
		this.annotationUuid = nodesValues.getAsString(EntityColumns.NODE.ANNOTATION_UUID);
		this.xNormalized = nodesValues.getAsString(EntityColumns.NODE.X_NORMALIZED);
		this.yNormalized = nodesValues.getAsString(EntityColumns.NODE.Y_NORMALIZED);
		this.nodeType = nodesValues.getAsString(EntityColumns.NODE.NODE_TYPE);
		this.neighbors = new HashMap<Vertex, Double>();
	}

	public Vertex(String uuid, String locationUuid, String label,
			String annotationUuid, String xNormalized, String yNormalized,
			String nodeType) {
		this.uuid = uuid;
		this.locationUuid = locationUuid;
		this.label = label;
		this.annotationUuid = annotationUuid;
		this.xNormalized = xNormalized;
		this.yNormalized = yNormalized;
		this.nodeType = nodeType;
		this.neighbors = new HashMap<Vertex, Double>();
	}

	@Override
	public boolean equals(Object o) {
		// Non-Vertex arguments throw ClassCastException, and a null uuid on either side throws
		// NullPointerException.
		if (o == null) {
			return false;
		} else {
			Vertex v = (Vertex) o;
			return (v.uuid.equalsIgnoreCase(this.uuid));
		}
	}

	@Override
	public int hashCode() {
		// Hashes the uuid case-sensitively while equals ignores case, so the two agree only when
		// uuids share the same case.
		final int prime = 31;

		int result = 1;
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());

		return result;
	}

	/**
	 * Compares by current minDistance, then by uuid, so a vertex whose distance changes must be
	 * removed and re-added to any sorted queue holding it.
	 */
	@Override
	public int compareTo(Vertex other) {
		int byDistance = Double.compare(minDistance, other.minDistance);
		return byDistance != 0 ? byDistance : uuid.compareToIgnoreCase(other.uuid);
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(EntityColumns.NODE.UUID, this.uuid);
		cv.put(EntityColumns.NODE.LOCATION_UUID, this.locationUuid);
		cv.put(EntityColumns.NODE.LABEL, this.label);
		cv.put(EntityColumns.NODE.ANNOTATION_UUID, this.annotationUuid);
		cv.put(EntityColumns.NODE.X_NORMALIZED, this.xNormalized);
		cv.put(EntityColumns.NODE.Y_NORMALIZED, this.yNormalized);
		cv.put(EntityColumns.NODE.NODE_TYPE, this.nodeType);

		return cv;
	}

	public String getUuid() {
		return uuid;
	}

	public String getLocationUuid() {
		return locationUuid;
	}

	public String getLabel() {
		// Entrance nodes show the title from MapUtils instead of the raw label; a null nodeType
		// throws here.
		return (nodeType.equalsIgnoreCase("entrance") ? MapUtils
				.getTitleForEntranceNode(label) : label);
	}

	public String getAnnotationUuid() {
		return annotationUuid;
	}

	public String getXNormalized() {
		return xNormalized;
	}

	public String getYNormalized() {
		return yNormalized;
	}

	/**
	 * Returns null if either coordinate is missing; a non-numeric string throws
	 * NumberFormatException.
	 */
	public PointF getCentroidNormalizedPoint() {
		return (xNormalized != null && yNormalized != null) ? getCentroidNormalizedPoint(
				xNormalized, yNormalized, 1, 1) : null;
	}

	/**
	 * Parses the normalized coordinates and multiplies them by the given
	 * width and height.
	 * 
	 * @param xNormalized
	 *            the normalized x coordinate
	 * @param yNormalized
	 *            the normalized y coordinate
	 * @param width
	 *            the factor applied to x
	 * @param height
	 *            the factor applied to y
	 * @return the scaled x and y coordinates
	 */
	private PointF getCentroidNormalizedPoint(String xNormalized,
			String yNormalized, int width, int height) {
		PointF result;
		double xDouble;
		double yDouble;

		xDouble = Double.parseDouble(xNormalized);
		xDouble = xDouble * width;

		yDouble = Double.parseDouble(yNormalized);
		yDouble = yDouble * height;

		result = new PointF((float) xDouble, (float) yDouble);
		return result;
	}

	/**
	 * A vertex that points to itself as previous counts as having no predecessor, so walking back
	 * along previous stops there.
	 */
	public boolean hasPrevious() {
		return (this != previous && previous != null);
	}
}
