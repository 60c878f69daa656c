/*
 * View whose background is a filled triangle in the event primary color. It points up, left, right
 * or down according to the unnamespaced "direction" XML attribute, and up when the attribute is
 * missing or no attributes are given. The path is drawn inside a fixed box that PathShape scales
 * to the view's bounds, so the triangle stretches to any view size. An unrecognized direction
 * leaves the path empty and nothing is drawn.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class TriangleView extends View {

	public TriangleView(Context context) {
		super(context);
		createTriangleDrawable("up");
	}

	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createTriangleDrawable(attrs.getAttributeValue(null, "direction"));
	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createTriangleDrawable(attrs.getAttributeValue(null, "direction"));
	}
	
	@SuppressWarnings("deprecation")
	private void createTriangleDrawable(String direction) {
		
		// The same width and height serve as the PathShape's standard size below, so every path
		// coordinate is scaled relative to this box.
		int width = View.MeasureSpec.makeMeasureSpec(30, 1);
		int height = View.MeasureSpec.makeMeasureSpec(20, 1);
		
		Path path = new Path();
		// getAttributeValue returns null when the attribute is absent.
		if(direction == null) {
			direction = "up";
		}
		if(direction.equals("up")) {
			path.moveTo(0, height);
			path.lineTo(width / 2, 0);
			path.lineTo(width, height);
		} else if(direction.equals("left")) {
			path.moveTo(width, 0);
			path.lineTo(0, height / 2);
			path.lineTo(width, height);
		} else if(direction.equals("right")) {
			path.moveTo(0, 0);
			path.lineTo(width, height / 2);
			path.lineTo(0, height);
		} else if(direction.equals("down")) {
			path.moveTo(0, 0);
			path.lineTo(width / 2, height);
			path.lineTo(width, 0);
		}
		// Closing adds the third edge back to the first point.
		path.close();
		
		PathShape pathShape = new PathShape(path, width, height);

		ShapeDrawable arrow = new ShapeDrawable(pathShape);
		Paint paint = arrow.getPaint();
		// The color is read once at construction, so later changes to it do not repaint existing
		// views.
		paint.setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		setBackgroundDrawable(arrow); 

	}
}
