/*
 * Shows a zoomable, draggable map bitmap in an ImageViewTouchBase and lays a ScrollHandler of
 * tappable annotation buttons over it. setBitmap finds both child views the first time it runs,
 * then inflates one button per MapAnnotation and places it by mapping the annotation's rectangle
 * through the image matrix. Every touch goes first to a GestureDetector. A one-finger drag moves
 * the image and scrolls the overlay together, while a second finger starts a pinch zoom that hides
 * the overlay until the fingers lift. After a zoom or focus, resizeAndReposition resets the
 * overlay scroll and places every button again from the current matrix, and a click that came from
 * a real tap is forwarded to the registered listener.
 */
package com.meldavo.widget;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.map.MapAnnotation;

import java.util.Vector;

public class InteractiveMapView extends FrameLayout implements View.OnClickListener {

	private static final int TOUCH_STATE_SCROLLING = 2;
	private static final int TOUCH_STATE_REST = 0;
	private ScrollHandler scrollHandler;
	/**
	 * Size of the last bitmap that was set with annotations; setBitmap compares a new bitmap
	 * against it to swap only the pixels while keeping zoom and buttons.
	 */
	private int height;
	private int width;
	private ImageViewTouchBase ivt;
	private GestureDetector gd;
	/**
	 * Set when a second finger lands and cleared on finger up or in onClick; while it is set, a
	 * click on an annotation is not forwarded.
	 */
	private boolean wasZooming;
	/**
	 * True after a single tap-up and false once a drag scrolls, so onClick forwards only taps that
	 * did not move the map.
	 */
	private boolean isTap;
	private String focusIdentifier;
	private OnAnnotationClickListener onAnnotaionClickListener;

	public interface OnAnnotationClickListener {
		/**
		 * called when annotation is clicked
		 * 
		 * @param annotation
		 *            is annotation clicked
		 * @param focusIdentifier
		 *            is uuid of the item with which annotation is linked user
		 *            can take any action in such case
		 */
		public void onAnnotationClicked(MapAnnotation annotation,
				String focusIdentifier);
	}

	public void setOnAnnotaionClickListener(
			OnAnnotationClickListener onAnnotaionClickListener) {
		this.onAnnotaionClickListener = onAnnotaionClickListener;
	}

	/**
	 * Ignores any listener passed in; annotation clicks reach callers through
	 * setOnAnnotaionClickListener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// DO NOTHING
	}

	public InteractiveMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InteractiveMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteractiveMapView(Context context) {
		super(context);
	}

	/**
	 * Looks up child views by id, so the layout must contain R.id.imageView and
	 * R.id.scrollHandler; it runs from the first setBitmap call.
	 */
	private void init() {
		ivt = (ImageViewTouchBase) findViewById(R.id.imageView);
		gd = new GestureDetector(getContext(), new MyGestureListener());

		scrollHandler = (ScrollHandler) findViewById(R.id.scrollHandler);
	}

	public ScrollHandler getScrollHandler() {
		return scrollHandler;
	}

	boolean buttonTouch = false;
	PointF start = new PointF();
	/**
	 * Pinch pivot, kept from the last POINTER_DOWN whose finger spacing was above 5 pixels.
	 */
	PointF mid = new PointF();
	/**
	 * Finger spacing at the start of a pinch; MOVE divides the current spacing by it.
	 */
	float oldDist = 1f;
	private int TOUCH_STATE_ZOOM = 1;

	public void setBitmap(Bitmap bitmap, Vector<MapAnnotation> annotations,
			String focusinUuid, boolean fillWidth) {
		// The first call only initialises here. Later calls with a bitmap the same size as the
		// last annotated one swap the pixels and return, keeping scale, scroll and buttons.
		if (scrollHandler == null) {
			init();
		} else if (bitmap.getWidth() == width
				&& bitmap.getHeight() == height) {
			ivt.setImageBitmap(bitmap, false);
			return;
		}
		// Otherwise all old buttons are dropped and the image base is reset and centred before
		// buttons are placed, so their positions come from the new matrix.
		scrollHandler.removeAllViews();
		ivt.setImageBitmapResetBase(bitmap, true, false, fillWidth);
		ivt.center(true, true, false);
		if (annotations != null && annotations.size() > 0) {
			// The size is recorded only when annotations exist, so the same-size shortcut applies
			// only after an annotated bitmap.
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			focusIdentifier = focusinUuid;
			Matrix m = ivt.getImageMatrix();
			View focusingAnnotation = null;
			for (final MapAnnotation annotation : annotations) {
				View v = View.inflate(getContext(),
						R.layout.interactive_map_layout, null);
				final Button button = (Button) v.findViewById(R.id.button);
				scrollHandler.addView(v, annotation.x + annotation.right,
						annotation.y + annotation.bottom);
				setButtonLayoutParams(v, annotation, m);
				button.setTag(annotation);
				button.setOnClickListener(InteractiveMapView.this);
				button.setBackgroundDrawable(getListSelectorDrawable());
				// An annotation matches when either UUID contains focusinUuid as a substring; if
				// several match, the last one in the vector is focused.
				if (focusinUuid != null
						&& ((annotation.locationUuid != null && annotation.locationUuid
								.contains(focusinUuid)) || (annotation.boothUuid != null && annotation.boothUuid
								.contains(focusinUuid))))
					focusingAnnotation = v;

			}
			if (focusingAnnotation != null) {
				final View v = focusingAnnotation;
				// Focusing is posted, so it runs on a later turn of the message loop after the
				// buttons have been added.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						focusAnnotation(v);

					}
				});
			}
		}

	}

	@SuppressWarnings("deprecation")
	Drawable getListSelectorDrawable() {
		StateListDrawable stateList = new StateListDrawable();

		// A negative attribute id means the state must be absent, so this entry applies while the
		// window does not have focus.
		int[] unfocused = { -1 * android.R.attr.state_window_focused };

		stateList.addState(unfocused, configureShapeDrawable(0, 0, 0));

		return stateList;
	}

	/**
	 * Returns 0 when the column is missing or cannot be read as an Integer.
	 */
	public static int getIntValue(ContentValues cv, String columnName) {
		Integer val = cv.getAsInteger(columnName);
		if (val == null) {
			val = 0;
		}
		return val;
	}

	/**
	 * Builds a rectangle that is filled with rawFillColor and then outlined; the stroke paint is
	 * copied from the fill paint on the first draw and reused after that.
	 */
	Drawable configureShapeDrawable(final int rawFillColor, final int color,
			final int strokeWidth) {
		ShapeDrawable drawable = new ShapeDrawable(new RectShape()) {
			Paint strokepaint;

			@Override
			protected void onDraw(Shape upperShape, Canvas canvas,
					Paint fillpaint) {
				if (strokepaint == null) {
					strokepaint = new Paint(fillpaint);
					strokepaint.setColor(color);
					strokepaint.setStrokeWidth(MeasureSpec.makeMeasureSpec(
							strokeWidth, 1));
					strokepaint.setStyle(Paint.Style.STROKE);
				}

				// The fill is drawn first so the outline sits on top.
				fillpaint.setColor(rawFillColor);
				upperShape.draw(canvas, fillpaint);
				upperShape.draw(canvas, strokepaint);

			}
		};

		return drawable;
	}

	/**
	 * Current zoom factor, shared by the pinch handling and focusAnnotation; the pinch code clamps
	 * it to 1..3 and focusing caps it at 3.
	 */
	float scale = 1;

	public void focusAnnotation(final View v) {
		final MapAnnotation a = (MapAnnotation) v.findViewById(R.id.button)
				.getTag();
		AbsoluteLayout.LayoutParams params = getLayoutParamsFor(v, a, ivt.getImageMatrix());
		// A height of 0 means the mapped box has no size yet, so the method reposts itself to the
		// message loop until a non-zero height is computed.
		if(params.height==0){
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					focusAnnotation(v);
					
				}
			});
			
		}else{
		int annotationHeight = params.height;
		int marginLessHeight = (int) (getHeight() * 0.7f);
		// This is integer division: a view 1000 pixels high gives 700, and an annotation 300 high
		// then gives scale 2, not 2.33. The result is capped at 3.
		scale = (marginLessHeight / annotationHeight);
		if (scale > 3f) {
			scale = 3f;
		}
		// zoomTo returns the scale it actually applied, and that scale becomes the pinch baseline.
		scale = ivt.zoomTo(scale);
		lastScale = scale;
		resizeAndReposition();
		Matrix m = ivt.getImageMatrix();
		// Top-left target that would centre the annotation box in this view.
		int[] moveToRaw = { (getWidth() - params.width) / 2,
				(getHeight() - params.height) / 2 };
		float[] xy = { a.x, a.y };
		m.mapPoints(xy);
		// The image is shifted by the gap between the mapped annotation corner and that target,
		// and center() may pull it back; the overlay is scrolled by the remainder so the buttons
		// stay over the image.
		float scrollx = xy[0] - moveToRaw[0];
		float scrolly = xy[1] - moveToRaw[1];
		ivt.postTranslate((int) -scrollx, (int) -scrolly);
		float[] d = ivt.center(true, true, false);
		scrollHandler.scrollBy((int) (scrollx - d[0]), (int) (scrolly - d[1]));
		final Button button = (Button) v.findViewById(R.id.button);
		// The highlight fades in over 800 ms, starts fading back at 800 ms, and the plain selector
		// is restored at 2000 ms.
		button.setBackgroundResource(R.drawable.annotation_transition);
		final TransitionDrawable transition = (TransitionDrawable) button
				.getBackground();
		transition.startTransition(800);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				transition.reverseTransition(800);
			}
		}, 800);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				button.setBackgroundDrawable(getListSelectorDrawable());
			}
		}, 2000);
		// A final placement is posted, which folds the overlay scroll just applied back into
		// absolute button positions.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				resizeAndReposition();

			}
		});
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// gd sees every event first. When it consumes one, when a second finger goes down, or
		// while zooming, the event goes only to this view's onTouchEvent and the buttons never get
		// it; otherwise normal dispatch lets the buttons receive taps.
		if (gd != null
				&& (gd.onTouchEvent(ev)
						// handle zoom
						|| (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN || mTouchState == TOUCH_STATE_ZOOM)) {
			onTouchEvent(ev);
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	float newDist;
	float lastScale = 1;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ivt != null) {
			int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mTouchState = TOUCH_STATE_SCROLLING;
				break;

			// UP falls through to CANCEL. Both end a pinch, show the overlay again, and place the
			// buttons once now and once more on the next loop turn.
			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_CANCEL:
				if (mTouchState == TOUCH_STATE_ZOOM) {
					lastScale = scale;
					mTouchState = TOUCH_STATE_REST;
				}
				scrollHandler.setVisibility(View.VISIBLE);
				if (wasZooming) {
					wasZooming = false;
					resizeAndReposition();
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							resizeAndReposition();
						}
					});
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mTouchState == TOUCH_STATE_ZOOM) {
					newDist = spacing(ev);
					// Example: with lastScale 2, a spread from 100 to 120 pixels gives 1.05 × 1.2
					// = 1.26, so scale becomes 2.26. The ratio's distance from 1 is added to or
					// taken from the baseline, and the result is then clamped to 1..3.
					scale = (1.05f * newDist / oldDist);
					if (scale >= 1) {
						scale = lastScale + (scale - 1);
					} else {
						scale = lastScale - (1 - scale);
					}
					if (scale < 1) {
						scale = 1;
					} else if (scale > 3) {
						scale = 3;
					}
					ivt.zoomTo(scale, mid.x, mid.y);
					// Buttons are hidden during the pinch because their positions are only updated
					// after it ends.
					scrollHandler.setVisibility(View.INVISIBLE);
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:

				lastScale = scale;
				wasZooming = true;
				mTouchState = TOUCH_STATE_ZOOM;
				oldDist = spacing(ev);
				// Below 5 pixels of spacing the midpoint is left unchanged, so the previous pivot
				// is used.
				if (oldDist > 5f) {
					midPoint(mid, ev);
				}
				break;

			// Lifting one of two fingers ends the zoom, and the scale reached becomes the baseline
			// for the next pinch.
			case MotionEvent.ACTION_POINTER_UP:
				lastScale = scale;
				mTouchState = TOUCH_STATE_REST;
				buttonTouch = false;
				if (MotionEvent.ACTION_POINTER_UP == (action & MotionEvent.ACTION_MASK)) {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							resizeAndReposition();
						}
					});

				}
				scrollHandler.setVisibility(View.VISIBLE);
				break;

			}
			return true;
		}
		return false;

	}

	/**
	 * Starts at 0, which is TOUCH_STATE_REST. ACTION_DOWN sets SCROLLING, a second finger sets
	 * ZOOM, and lifting a finger returns it to REST.
	 */
	private int mTouchState;

	/**
	 * Catches scroll and single tap events.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Ignored during a pinch. The image moves by the drag and center() may adjust it, then the
		 * overlay scrolls by the drag minus that adjustment; resizeAndReposition later folds this
		 * scroll into button positions.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if ((mTouchState != TOUCH_STATE_ZOOM)) {
				ivt.postTranslate((int) -distanceX, (int) -distanceY);
				float[] d = ivt.center(true, true, false);
				scrollHandler.scrollBy((int) (distanceX - d[0]),
						(int) (distanceY - d[1]));
				isTap = false;
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			isTap = true;
			return false;
		}

	}

	/**
	 * Resets the overlay scroll to zero and gives each child absolute params from the current
	 * image matrix; each child's R.id.button must carry a MapAnnotation tag.
	 */
	public void resizeAndReposition() {
		if (scrollHandler != null) {
			scrollHandler.scrollTo(0, 0);
			Matrix m = ivt.getImageMatrix();
			int c = scrollHandler.getChildCount();
			for (int i = 0; i < c; i++) {
				View v = scrollHandler.getChildAt(i);
				final MapAnnotation a = (MapAnnotation) v.findViewById(
						R.id.button).getTag();
				setButtonLayoutParams(v, a, m);
			}
		}

	}

	private void setButtonLayoutParams(View v, final MapAnnotation a, Matrix m) {
		AbsoluteLayout.LayoutParams params = getLayoutParamsFor(v, a, m);
		TextView tv = (TextView) v.findViewById(R.id.label);
		// A box taller than it is wide gets its label turned. The label is sized with swapped
		// dimensions at y = height and rotated 270 degrees about its own top-left. For a 40 × 120
		// box the label is 120 × 40 at (0, 120), and the turn maps it onto x 0..40, y 0..120,
		// reading bottom to top.
		if (params.width < params.height) {
			a.rotated = true;
			tv.setLayoutParams(new AbsoluteLayout.LayoutParams(params.height,
					params.width, 0, params.height));
			// Applied once per label; the zero-length animation with fill-after simply holds the
			// rotated pose.
			if (tv.getAnimation() == null) {
				Animation ani = getRoationAnimation(0, 0);
				tv.setAnimation(ani);
				ani.startNow();
			}

		}
		v.setLayoutParams(params);
	}

	private AbsoluteLayout.LayoutParams getLayoutParamsFor(View v,
			final MapAnnotation a, Matrix m) {
		// Maps the annotation's two corners through the matrix. The square root of a square is the
		// absolute difference, so width and height stay non-negative even if the matrix flips an
		// axis.
		float[] tl = { a.x, a.y };
		float[] br = { a.right, a.bottom };
		m.mapPoints(tl);
		m.mapPoints(br);
		final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v
				.getLayoutParams();
		// Reuses and changes the view's existing params when it has them; otherwise it returns new
		// params without attaching them.
		if (params == null) {
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					(int) Math.sqrt((br[0] - tl[0]) * (br[0] - tl[0])),
					(int) Math.sqrt((br[1] - tl[1]) * (br[1] - tl[1])),
					(int) tl[0], (int) tl[1]);
			return layoutParams;
		}
		params.width = (int) Math.sqrt((br[0] - tl[0]) * (br[0] - tl[0]));
		params.height = (int) Math.sqrt((br[1] - tl[1]) * (br[1] - tl[1]));
		params.x = (int) tl[0];
		params.y = (int) tl[1];
		return params;
	}

	private Animation getRoationAnimation(float pivotX, float pivotY) {
		Animation animation = new RotateAnimation(0.0f, 270.0f,
				pivotX, pivotY);
		animation.setDuration(0);
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public void onClick(final View v) {
		// A click right after a pinch is swallowed and only clears wasZooming. Otherwise the
		// button's selector is restored and, if the touch was a tap, the listener is called on the
		// next loop turn.
		if (!wasZooming) {
			v.setBackgroundDrawable(getListSelectorDrawable());
			if (isTap && onAnnotaionClickListener != null)
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						onAnnotaionClickListener.onAnnotationClicked(
								(MapAnnotation) v.getTag(), focusIdentifier);

					}
				});
		}
		wasZooming = false;
	}

	/**
	 * ivt is only set by init, so zoomIn and zoomOut need setBitmap to have run first; clear
	 * checks for this case.
	 */
	public void clear() {
		if (ivt != null) {
			ivt.clear();
		}
	}

	public void zoomOut() {
		ivt.zoomOut();

	}

	public void zoomIn() {
		ivt.zoomIn();

	}

}
