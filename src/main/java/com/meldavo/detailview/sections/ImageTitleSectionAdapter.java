/*
 * Renders a detail section as at most one row, showing an image and one or more title views taken
 * from the first cursor row. It can also show a recurring-session label. getView builds a single
 * view once and keeps it in the field v. It copies the row into ContentValues and then calls
 * configureImage, configureTitle and, for the KM app, configureTrack. The from and to arrays pair
 * cursor columns with view ids. Index 0 is the image and every later index is a title. Optional
 * title, placeholder text, image loader and entity alias are supplied through setters before
 * rendering.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TextRotated;

import java.util.Arrays;
import java.util.List;

public class ImageTitleSectionAdapter extends MegCursorAdapter {

    Context context;
    int layout;
	/**
	 * Built on the first getView call and returned by every later call; the handler also reads it
	 * to place a loaded bitmap.
	 */
	View v;
	private String[] from;
	private int[] to;
	/**
	 * Set through setTitle; when non-empty it replaces the cursor value in every title view.
	 */
	String title;
	String meglink;
    private String imagePlaceHolderText;
    private ImageLoader imageLoader;
    /**
     * Entity alias passed to the recurring-session check in configureTrack; set through setEntity.
     */
    DatabaseEntityHelper.DatabaseEntityAliases alias;

    public ImageTitleSectionAdapter(Context context, int layout, Cursor c, 
    		String[] from, int[] to, int flags) {
    	super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        // One row while the base class reports data to display, otherwise zero.
        return super.hasDataToDisplay() ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // convertView is not used; the view is inflated once and kept, so repeated calls refill
        // the same view.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, null);
        }

        Cursor c = getCursor();
        // Only the first row is shown; with no readable row the view is returned as it was last
        // filled.
        if (c != null && !c.isClosed() && c.getCount() > 0 && c.moveToFirst()) {

            ContentValues itemContentValues = new ContentValues();
            // The row is copied into ContentValues so the helpers can read columns by name.
            DatabaseUtils.copyCursorToContentValues(c, itemContentValues);
            
            configureImage(v, itemContentValues);
            configureTitle(v, itemContentValues, this.title);
            // The track label is configured only when the events manager reports the KM app.
            if(EventsManager.getInstance().isKMApp()){
            	configureTrack(v, c);
            }
        }

        return v;
    }

    private void configureImage(View v, ContentValues currentData) {

        // to[0] is the image view id and from[0] the column holding the image URL.
        ImageView imageView = (ImageView) v.findViewById(to[0]);
        if (imageView != null) {
            if (imageView instanceof NetworkImageView){
            	String authKey = currentData.getAsString(from[0]);
        		String lowResImage = currentData.getAsString("TABLE_IMAGE_URL");
        		
        		ImageLoader.ImageUrl imageUrl;
        		// When the TABLE_IMAGE_URL column has a value, that URL is requested first. The
        		// from[0] URL is added as a fallback unless it is empty or the text "null".
        		// Otherwise the from[0] URL is requested alone.
        		if(!TextUtils.isEmpty(lowResImage)){
        			// the full image is loaded after the low resolution one
        			List<ImageLoader.ImageUrl> fallbackUrls = null;
        			if(!TextUtils.isEmpty(authKey) && !authKey.equalsIgnoreCase("null")){
        				fallbackUrls = Arrays.asList(new ImageLoader.ImageUrl(authKey, null,
        						20, 20, true));
        			}
        			imageUrl = new ImageLoader.ImageUrl(lowResImage, fallbackUrls, 
        					5, 5, true);
        		} else {
        			imageUrl = new ImageLoader.ImageUrl(authKey, true);
        		}
        		String placeHolderText = imagePlaceHolderText;
                Drawable defaultDrawable = imageView.getDrawable();
                // A drawable already in the view becomes the default while loading and the
                // placeholder text is dropped. With no drawable, or with both URLs empty, the
                // default is cleared and the placeholder text from setImagePlaceHolderText is
                // passed on.
                if(defaultDrawable == null || (TextUtils.isEmpty(lowResImage) && TextUtils.isEmpty(authKey))){
                	((NetworkImageView)imageView).setDefaultImageDrawable(null);
                } else {
                	((NetworkImageView)imageView).setDefaultImageDrawable(defaultDrawable);
                	placeHolderText = null;
                }
        		Utils.setupItemImageUrlWithPlaceHolder(imageLoader, (NetworkImageView) imageView, placeHolderText, imageUrl, 42);
            } else {

	            String authKey = currentData.getAsString(from[0]);
	            if (!TextUtils.isEmpty(authKey) && !authKey.equalsIgnoreCase("null")) {
	                // The bitmap returned by the loader is posted to the handler, which sets it on
	                // R.id.image; a null result fails the instanceof check there and is ignored.
	                Bitmap imageBitemp = LoadImageManager.loadImage(context, authKey,
	                        handler, 0, true);
	                android.os.Message msg = android.os.Message.obtain();
	                msg.obj = imageBitemp;
	                handler.sendMessage(msg);
	            }
	        }
        }
    }
    private void configureTitle(View v, ContentValues currentData, String title) {
        // Title views start at index 1 because index 0 is the image; each to[i] reads from[i], so
        // from must be at least as long as to.
        for(int i=1;i<to.length;i++){
	        TextView title_tv = (TextView) v.findViewById(to[i]);
	        if (title_tv != null) {
				String newTitle;
				if (TextUtils.isEmpty(title)) {
					newTitle = currentData.getAsString(from[i]);
				} else {
					newTitle = title;
				}
				// An empty value leaves the view's text and visibility as they were.
				if (!TextUtils.isEmpty(newTitle)) {
					title_tv.setVisibility(View.VISIBLE);
					title_tv.setText(newTitle);
				}
	        }
        }
    }
    
    private void configureTrack(View v, Cursor cursor){
    	TextRotated trackColor = (TextRotated)v.findViewById(R.id.trackColor);
    	if(trackColor != null){
			// With recurring sessions, the rotated label shows the localized recurring text in
			// white on the event primary color; otherwise it is removed from layout.
			if (FragmentUtils.entityHasRecurringSessions(alias, cursor)) {
				trackColor.setVisibility(View.VISIBLE);
				trackColor.setText(LocalizationManager.getString("recurring_session"), mContext.getResources().getColor(android.R.color.white));
				trackColor.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			} else {
				trackColor.setVisibility(View.GONE);
			}
    	}
    }
    
    
    public void setImagePlaceHolderText(String str){
        this.imagePlaceHolderText = str;
    }

    /**
     * Handles messages on the thread whose looper it was created with; only Bitmap payloads change
     * the view.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(v != null){
	            ImageView imageView = (ImageView) v.findViewById(R.id.image);
	            if (imageView != null && msg.obj instanceof Bitmap) {
	                imageView.setVisibility(View.VISIBLE);
	                imageView.setImageBitmap((Bitmap) msg.obj);
	            }
            }
        }
    };
    
    public void setTitle(String title) {
    	this.title = title;
    }
    
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
    
    public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){
    	this.alias = alias;
    }
}
