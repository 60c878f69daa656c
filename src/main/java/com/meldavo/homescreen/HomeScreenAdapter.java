/*
 * Supplies the home screen shortcut views, one per MenuShortcutItem. Each view is inflated fresh,
 * its icon is found by turning the image file name into a drawable resource name, and both icon
 * and label are tinted with the shortcut foreground color. When click handling is enabled, a tap
 * logs an analytics event and opens the shortcut's location through FragmentLauncher, using the
 * item stored in the view's tag.
 */
package com.meldavo.homescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

public class HomeScreenAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<MenuShortcutItem> homeScreenMenuItems;
	private Context context;
	private boolean onClickListenerEnabled;

	/**
	 * The list is kept by reference rather than copied, and onClickListenerEnabled decides whether
	 * the views react to taps.
	 */
	public HomeScreenAdapter(Context context, ArrayList<MenuShortcutItem> menuItems, boolean onClickListenerEnabled) {
		super();
		this.context = context;
		homeScreenMenuItems = menuItems;
		this.onClickListenerEnabled = onClickListenerEnabled;
	}

	@Override
	public int getCount() {
		return homeScreenMenuItems.size();
	}

	@Override
	public MenuShortcutItem getItem(int index) {
		return homeScreenMenuItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// A new view is inflated on every call, and convertView is not reused.
		view = View.inflate(context, R.layout.home_screen_list_horizontal_item, null);

		String title = LocalizationManager.getString(homeScreenMenuItems.get(position).getTitle());

		String image_normal = homeScreenMenuItems.get(position).getNormalImageFile();
		int image_norm = 0;
		StateListDrawable stateDrawable = new StateListDrawable();
		try {
			// drawable resource is looked up by its file name
			image_norm = R.drawable.class.getField(image_normal.replace(".png", "")).getInt(null);
			stateDrawable.addState(new int[] { -android.R.attr.state_window_focused }, context.getResources().getDrawable(image_norm));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView homeImageView = (ImageView) view.findViewById(R.id.home_image);
		TextView homeTextView = (TextView) view.findViewById(R.id.home_text);

		int shortcutsForegroundColor;
		shortcutsForegroundColor = CurrentEventConfigurationProvider.getHomeScreenShortcutsForegroundColor();
		String shortcutsForegroundColorString = CurrentEventConfigurationProvider.getHomeScreenShortcutsForegroundColorString();

		// When no foreground color string is configured, the color is derived from the background
		// color string.
		if (TextUtils.isEmpty(shortcutsForegroundColorString)) {
			shortcutsForegroundColor = Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getHomeScreenShortcutsBackgroundColorString());
		}

		Bitmap bitmapIcon = Utils.getDecodedBitmapFromResources(context, image_norm);

		Drawable newDrawable = new BitmapDrawable(context.getResources(), bitmapIcon);
		// SRC_IN keeps the icon's alpha but replaces its colors, so the icon shape is drawn in
		// solid foreground color.
		newDrawable.setColorFilter(shortcutsForegroundColor, PorterDuff.Mode.SRC_IN);

		homeImageView.setBackgroundDrawable(newDrawable);
		homeTextView.setText(title);
		homeTextView.setTextColor(shortcutsForegroundColor);

		MenuShortcutItem shortcut = homeScreenMenuItems.get(position);
		// The tag carries the shortcut so onClick can recover it from the tapped view.
		view.setTag(shortcut);
		if (onClickListenerEnabled) {
			view.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// This depends on the tag set in getView, and on context being a FragmentActivity, because
		// of the cast.
		MenuShortcutItem homeMenu = (MenuShortcutItem) v.getTag();
		// The analytics event gets the localized title, while FragmentLauncher gets the raw title
		// key and the shortcut's location.
		LoggingUtils.logEventInGA("Home screen", "Home Item", LocalizationManager.getString(homeMenu.getTitle()));

		FragmentLauncher.handleMeglink((FragmentActivity) context, homeMenu.getTitle(), homeMenu.getLocation(), 0, null);

	}

}
