// Stand-in for the app's in-house fork of Volley (com.android.volley.toolbox.NetworkImageView): an
// ImageView that shows its default drawable while its ImageUrl (and the ones after it) load.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkImageView extends ImageView {

    /** True while the default drawable is what the view shows. */
    protected boolean defaultImageSet;

    private Drawable defaultImageDrawable;
    private ImageLoader.ImageUrl imageUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Drawable getDefaultImageDrawable() {
        return defaultImageDrawable;
    }

    /** Shown while an image loads, when it fails and when there is no URL. */
    public void setDefaultImageDrawable(Drawable defaultImageDrawable) {
        this.defaultImageDrawable = defaultImageDrawable;
    }

    /** Loads imageUrl and then its nextUrls; answers for a URL set earlier are dropped. */
    public void setImageUrl(ImageLoader.ImageUrl imageUrl, ImageLoader imageLoader) {
        this.imageUrl = imageUrl;
        if (imageUrl == null || TextUtils.isEmpty(imageUrl.url)) {
            showDefaultImage();
            return;
        }
        if (imageLoader.getCachedBitmap(imageUrl) == null) {
            showDefaultImage();
        }
        load(imageUrl, imageUrl, imageLoader);
    }

    private void load(final ImageLoader.ImageUrl url, final ImageLoader.ImageUrl root, final ImageLoader imageLoader) {
        imageLoader.get(url, bitmap -> {
            if (root != imageUrl) {
                return;
            }
            if (bitmap != null) {
                setImageBitmap(bitmap);
                defaultImageSet = false;
            }
            if (url.nextUrls != null) {
                for (ImageLoader.ImageUrl next : url.nextUrls) {
                    load(next, root, imageLoader);
                }
            }
        });
    }

    private void showDefaultImage() {
        setImageDrawable(defaultImageDrawable);
        defaultImageSet = true;
    }
}
