/*
 * Shows one image, given by URL, inside an InteractiveMapView, with a loading indicator and a
 * retry view. newInstance stores the URL on the instance and sets a static title and action-bar
 * flag that every instance shares. Each onResume shows the loading view and starts a background
 * thread in setValues, which strips any query string and asks LoadImageManager for the bitmap.
 * Results come back on mHandler, either as posted runnables or as messages handled in the switch.
 * setImageBitmap either installs the bitmap and hides the status views, or recycles it and clears
 * the map. onPause and onStop clear the image, and the paused flag makes bitmaps that arrive late
 * get recycled instead of shown.
 */
package com.meldavo.detailview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.map.MapAnnotation;
import com.meldavo.service.LoadImageManager;
import com.meldavo.widget.InteractiveMapView;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegTextView;

import java.util.Vector;

/**
 * The anonymous Handler subclass below keeps a reference to this fragment, so the lint warning
 * about handler leaks is suppressed for the class.
 */
@SuppressLint("HandlerLeak")
public class DetailImageViewFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Stays null until onActivityCreated runs initViews, which is why setImageBitmap checks it
	 * before use.
	 */
	private InteractiveMapView mapView;
	/**
	 * Created once, together with the cached view, on the thread that calls onCreateView; it is
	 * set to null in onDestroy.
	 */
	Handler mHandler;
	private String url;
	/**
	 * Set true in onPause and false in onResume and onCreate; a decoded bitmap that arrives while
	 * it is true is recycled instead of shown.
	 */
	private boolean paused;
	/**
	 * Static, so the most recent newInstance call decides this for every instance;
	 * shouldDisplayActionBar reads it.
	 */
	static boolean displayBar;
	static String titleString;
	/**
	 * Cached so that later onCreateView calls reuse the same hierarchy and handler instead of
	 * inflating again.
	 */
	private View view;
	
	public void setImageUrl(String url) {
		this.url = url;
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (view == null) {
			this.view = View.inflate(getActivity(), R.layout.detail_image_view_fragment, null);
			this.view.findViewById(R.id.retryButton).setOnClickListener(this);
			
			MegTextView txtVwDetailImageLoadingText = (MegTextView) this.view.findViewById(R.id.txtVwDetailImageLoadingText);
			txtVwDetailImageLoadingText.setText(LocalizationManager.getString("loading_image"));
			
			MegButton retryButton = (MegButton) this.view.findViewById(R.id.retryButton);
			retryButton.setText(LocalizationManager.getString("retry"));
			
			MegTextView txtVwDetailImageErrorText = (MegTextView) this.view.findViewById(R.id.txtVwDetailImageErrorText);
			txtVwDetailImageErrorText.setText(LocalizationManager.getString("error_downloading_image"));
			
			
			// With no Looper argument, the Handler binds to the calling thread's looper, the main
			// thread for onCreateView.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 101: // image loading failed
							errorLoadingImage();
							if (isVisible())
								Toast.makeText(getContext(), LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
							break;
						case 102: // image decoded, bitmap in msg.obj
							switch (msg.what) {
								case 102:
									// The fragment is paused, so the bitmap is freed at once and
									// the method returns before setImageBitmap can attach it.
									if (paused) {
										if (msg.obj != null) {
											((Bitmap) msg.obj).recycle();
										}
										super.handleMessage(msg);
										return;
									}
									setImageBitmap((Bitmap) msg.obj);
									break;
									
							}
					}
					super.handleMessage(msg);
				}
			};
		} else {
			
			// A view can have only one parent, and re-adding the cached view while it is still
			// attached would throw an IllegalStateException.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		return view;

	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the URL only when setImageUrl has not already set one, for example after the
		// fragment is recreated.
		if (this.url == null && savedInstanceState != null) {
			this.url = savedInstanceState.getString("url");
			setImageUrl(this.url);
		}
		// This helper is not the Fragment lifecycle onCreate. It runs here because initViews needs
		// getView() to be non-null.
		onCreate();
	}
	
	
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// A null URL writes no key, so restoring it later yields null again.
		if (this.url != null) {
			outState.putString("url", this.url);
		}
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			String url = savedInstanceState.getString("url");
			this.url = url;
		}
	}
	
	@Override public void onResume() {
		if (isTitleUpdateAllowed() && titleString != null) {
			getActivity().setTitle(titleString);
		}
		// The loading view is shown again because onPause cleared the image.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		paused = false;
		// Loading runs off the main thread, and its results reach the UI through mHandler.
		Thread t = new Thread(new Runnable() {
			@Override public void run() {
				try {
					setValues();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

		super.onResume();
	}
	
	@Override
	public boolean shouldDisplayActionBar() {
		return displayBar;
	}
	
	@Override public void onPause() {
		// Set before clearing, so a bitmap that is decoded after this point is recycled rather
		// than displayed.
		paused = true;
		setImageBitmap(null);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		setImageBitmap(null);
		super.onStop();
	}
	
	protected void onCreate() {
		this.paused = false;
		initViews();
	}
	
	void errorLoadingImage() {
		try {
			if (isVisible()) {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.retry).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews() {
		mapView = (InteractiveMapView)findViewById(R.id.mapView);
	}
	
	/**
	 * getView() is null before onCreateView and after the view is destroyed, so callers guard or
	 * catch.
	 */
	private View findViewById(int id) {
		return getView().findViewById(id);
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap, or a fragment that is no longer attached, takes this path: a bitmap it
		// cannot show is recycled and the map is cleared. onPause and onStop use this path to
		// clear the image.
		if (bitmap == null || getActivity() == null || getView() == null) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (mapView != null)
				mapView.clear();
			return;
		}
		if (mapView != null){
			findViewById(R.id.loading).setVisibility(View.GONE);
			findViewById(R.id.retry).setVisibility(View.GONE);

			Vector<MapAnnotation> annotations 	= null;
			// No annotations are passed, so only the image is shown.
			mapView.setBitmap(bitmap, annotations, null, true);
			
			// Posting the call defers resizeAndReposition to a later message on the handler's
			// thread, after setBitmap has returned.
			mHandler.post(new Runnable() {
				@Override public void run() {
					if (mapView != null) {
                        mapView.resizeAndReposition();
					}
				}
			});
		}
	}

	@Override
	public Context getContext() {
		// Uses the inflated view's context, so view must be non-null, meaning after onCreateView
		// and before onDestroy.
		return view.getContext();
	}
	
	private void setValues() {
        String name;
		if (this.url != null) {

			// Keeps the text before the first '?', so "img/a.png?w=200" becomes "img/a.png".
			if (this.url.contains("?")) {
				int index = this.url.indexOf("?");
				name = this.url.substring(0, index);
			} else {
                name = this.url;
            }

			// The handler is also passed to the loader; the messages it receives are handled by
			// the switch in onCreateView.
			final Bitmap bd = LoadImageManager.loadImage(getContext(), name, mHandler, 0, true);
			if (bd != null)
			{
				// Posting moves the view updates from the worker thread onto the handler's thread.
				mHandler.post(new Runnable() {
					@Override public void run() {
						setImageBitmap(bd);
					}
				});
				
			} else {
				mHandler.post(new Runnable() {
					@Override public void run() {
						try {
							if (getView()!=null)
								findViewById(R.id.retry).setVisibility(View.GONE);
						}catch (Exception e) {
						}
					}
				});
			}
		}
	}
	
	@Override public void onClick(View clickedView) {
		 // Retry calls setValues directly on the thread that delivered the click.
		 if (clickedView.getId() == R.id.retryButton) {
			 try {
				 setValues();
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		 }
	}
	
	@Override 
	public void onDestroy() {
		this.mHandler = null;
		this.url = null;
		this.view= null;
		super.onDestroy();
	}
	
	@Override public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The home menu item is added only when the app is not a KM app.
		if (!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}
	
	
	public static DetailImageViewFragment newInstance(Context context, String url, DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid, boolean displayActionBar, String title) {
		DetailImageViewFragment mapDetail = new DetailImageViewFragment();
		
		// The analytics keys are built by joining the alias's string form and the uuid.
		LoggingUtils.logInAnalytics("show_image|meglink://" + alias + "/" + uuid);
		LoggingUtils.logEventInGA("Detail view", "Detail image", "(" + alias + "):" + uuid);
		
		mapDetail.setImageUrl(url);
		titleString = title;
		displayBar = displayActionBar;
		
		return mapDetail;
	}
}
