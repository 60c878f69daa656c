package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Html.ImageGetter for &lt;img&gt; tags: hands back an empty placeholder at once, loads the image
 * from its URL and, when it arrives, puts it into the placeholder and lays the TextView out again.
 * Images wider than the TextView are scaled down to its width.
 */
public class URLImageParser implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;

    public URLImageParser(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A placeholder comes back even for an empty source; it then stays zero-sized and draws
        // nothing.
        URLDrawable urlDrawable = new URLDrawable();
        if (!TextUtils.isEmpty(source)) {
            // The placeholder holds the target, because Picasso keeps targets only weakly.
            urlDrawable.target = new ImageTarget(urlDrawable);
            Picasso.with(context).load(source).into(urlDrawable.target);
        }
        return urlDrawable;
    }

    private class ImageTarget implements Target {

        private final URLDrawable urlDrawable;

        ImageTarget(URLDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable image = new BitmapDrawable(context.getResources(), bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Content width of the TextView; before layout this is 0 or less, and the image keeps
            // its own size.
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                // Multiplying before dividing keeps integer precision: 1200 x 800 into 600 gives
                // 800 * 600 / 1200 = 400.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            image.setBounds(0, 0, width, height);
            // The placeholder's bounds are what the TextView lays out by, so they must change
            // along with the image's.
            urlDrawable.setBounds(0, 0, width, height);
            urlDrawable.drawable = image;
            // Setting the same text again makes the TextView measure the new image size.
            textView.setText(textView.getText());
        }

        /**
         * On failure the placeholder keeps zero size and draws nothing.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * The deprecated no-argument BitmapDrawable constructor is used; the placeholder's own bitmap
     * is never drawn.
     */
    @SuppressWarnings("deprecation")
    private static class URLDrawable extends BitmapDrawable {

        Drawable drawable;
        Target target;

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until the loaded image has been set.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
