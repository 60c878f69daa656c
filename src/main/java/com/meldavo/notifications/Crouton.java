/*
 * Banner built in code and added to the activity's android.R.id.content view, pinned to the top at
 * the style's height. show schedules cancel on a main-looper handler after the configured
 * duration. A static list tracks shown banners so cancelAllCroutons can remove them all. The
 * listener, tag and style are read in createView, so the setters only affect a banner if called
 * before show.
 */
package com.meldavo.notifications;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-app banner laid over the top of the activity's content. It stays for the configured
 * duration, or until cancelled; a click goes to the listener with the banner view, which carries
 * the tag.
 */
public class Crouton {

    /**
     * Shared by all instances; a crouton stays in the list from show until cancel.
     */
    private static final List<Crouton> shownCroutons = new ArrayList<Crouton>();

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private Configuration configuration = new Configuration.Builder().build();
    private View.OnClickListener onClickListener;
    private Object tag;
    private View view;
    /**
     * Bound to the main looper so the hide runnable runs on the UI thread whichever thread called
     * show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    private Crouton(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        this.style = style;
    }

    public static Crouton makeText(Activity activity, CharSequence text, Style style) {
        return new Crouton(activity, text, style);
    }

    public Crouton setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public Crouton setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public Crouton setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void show() {
        // A second show while visible is ignored. After cancel, view is null, so the same crouton
        // can be shown again with a fresh view.
        if (view != null) {
            return;
        }
        view = createView();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The banner is added as the last child, so it draws above the existing content.
        // Gravity.TOP in FrameLayout params pins it to the top.
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, style.height, Gravity.TOP));
        shownCroutons.add(this);
        // The timer starts when the banner is shown, not when it is created.
        handler.postDelayed(hideRunnable, configuration.duration);
    }

    public void cancel() {
        // Removing the pending runnable first keeps a manual cancel from being followed by a
        // second, timed one. cancel may also be called on a crouton that was never shown.
        handler.removeCallbacks(hideRunnable);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        shownCroutons.remove(this);
    }

    public static void cancelAllCroutons() {
        // Iterates over a copy because each cancel removes its crouton from shownCroutons;
        // iterating the list itself would throw ConcurrentModificationException.
        for (Crouton crouton : new ArrayList<Crouton>(shownCroutons)) {
            crouton.cancel();
        }
    }

    private View createView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(style.gravity);
        layout.setBackgroundColor(style.backgroundColor);
        int padding = Utils.dpToPx(8, activity);
        layout.setPadding(padding, 0, padding, 0);

        // An image resource of 0 means the banner has no icon.
        if (style.imageResource != 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(style.imageResource);
            layout.addView(image);
        }

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(style.textColor);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        // The tag is set on the banner view, which the click listener receives, so the listener
        // can read it with getTag().
        layout.setTag(tag);
        if (onClickListener != null) {
            layout.setOnClickListener(onClickListener);
        }
        return layout;
    }
}
