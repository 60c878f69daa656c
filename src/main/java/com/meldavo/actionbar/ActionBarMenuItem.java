/*
 * Wraps a platform MenuItem and forwards every MenuItem call to it, returning this wrapper from
 * the setters so calls can be chained. Action-view, action-provider and show-as-action calls go
 * through MenuItemCompat rather than the item directly, and the Compact/Compat-suffixed methods
 * accept support-library provider and listener types. Titles are restyled with the font style held
 * by ApplicationManager, and icons are passed through ColorUtils or tinted before they reach the
 * wrapped item. The wrapped item, resources and context are fixed at construction and shared by
 * all methods.
 */
package com.meldavo.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TypefaceSpan;

/**
 * Wrapper for {@link MenuItem} used to maintain style (font) consistency across
 * the application.
 */
public class ActionBarMenuItem implements MenuItem {

	/**
	 * Every call is delegated to this item and the wrapper keeps no menu state of its own, so
	 * reads reflect the wrapped item.
	 */
	private MenuItem menuItem;
	/**
	 * Used only to build the tinted BitmapDrawable in setIcon(int, int); setTitle(int) resolves
	 * strings through context instead.
	 */
	private Resources resources;
	/**
	 * Supplies the font style lookup, the font asset for title spans, bitmap decoding and string
	 * resolution.
	 */
	private Context context;

	public ActionBarMenuItem(MenuItem menuItem, Resources resources,
			Context context) {
		this.menuItem = menuItem;
		this.resources = resources;
		this.context = context;
	}

	@Override
	public boolean collapseActionView() {
		return MenuItemCompat.collapseActionView(menuItem);
	}

	@Override
	public boolean expandActionView() {
		return MenuItemCompat.expandActionView(menuItem);
	}

	@Override
	public ActionProvider getActionProvider() {
		return menuItem.getActionProvider();
	}

	/**
	 * Reads the support-library provider through MenuItemCompat, the counterpart of
	 * setActionProviderCompact; getActionProvider reads the framework provider instead.
	 */
	public android.support.v4.view.ActionProvider getActionProviderCompat() {
		return MenuItemCompat.getActionProvider(menuItem);
	}

	@Override
	public View getActionView() {
		return MenuItemCompat.getActionView(menuItem);
	}

	@Override
	public char getAlphabeticShortcut() {
		return menuItem.getAlphabeticShortcut();
	}

	@Override
	public int getGroupId() {
		return menuItem.getGroupId();
	}

	@Override
	public Drawable getIcon() {
		return menuItem.getIcon();
	}

	@Override
	public Intent getIntent() {
		return menuItem.getIntent();
	}

	@Override
	public int getItemId() {
		return menuItem.getItemId();
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return menuItem.getMenuInfo();
	}

	@Override
	public char getNumericShortcut() {
		return menuItem.getNumericShortcut();
	}

	@Override
	public int getOrder() {
		return menuItem.getOrder();
	}

	@Override
	public SubMenu getSubMenu() {
		return menuItem.getSubMenu();
	}

	@Override
	public CharSequence getTitle() {
		return menuItem.getTitle();
	}

	@Override
	public CharSequence getTitleCondensed() {
		return menuItem.getTitleCondensed();
	}

	@Override
	public boolean hasSubMenu() {
		return menuItem.hasSubMenu();
	}

	@Override
	public boolean isActionViewExpanded() {
		return MenuItemCompat.isActionViewExpanded(menuItem);
	}

	@Override
	public boolean isCheckable() {
		return menuItem.isCheckable();
	}

	@Override
	public boolean isChecked() {
		return menuItem.isChecked();
	}

	@Override
	public boolean isEnabled() {
		return menuItem.isEnabled();
	}

	@Override
	public boolean isVisible() {
		return menuItem.isVisible();
	}

	@Override
	public ActionBarMenuItem setActionProvider(ActionProvider actionProvider) {
		menuItem.setActionProvider(actionProvider);
		return this;
	}

	public ActionBarMenuItem setActionProviderCompact(
			android.support.v4.view.ActionProvider actionProvider) {
		// Stores a support-library provider via MenuItemCompat; framework providers go through
		// setActionProvider.
		MenuItemCompat.setActionProvider(menuItem, actionProvider);
		return this;
	}

	@Override
	public ActionBarMenuItem setActionView(View view) {
		MenuItemCompat.setActionView(menuItem, view);
		return this;
	}

	@Override
	public ActionBarMenuItem setActionView(int resId) {
		MenuItemCompat.setActionView(menuItem, resId);
		return this;
	}

	@Override
	public ActionBarMenuItem setAlphabeticShortcut(char alphaChar) {
		menuItem.setAlphabeticShortcut(alphaChar);
		return this;
	}

	@Override
	public ActionBarMenuItem setCheckable(boolean checkable) {
		menuItem.setCheckable(checkable);
		return this;
	}

	@Override
	public ActionBarMenuItem setChecked(boolean checked) {
		menuItem.setChecked(checked);
		return this;
	}

	@Override
	public ActionBarMenuItem setEnabled(boolean enabled) {
		menuItem.setEnabled(enabled);
		return this;
	}

	@Override
	public ActionBarMenuItem setIcon(Drawable icon) {
		// The drawable is passed through ColorUtils.combinationColorImage first, so the icon the
		// item ends up with may differ from the one passed in.
		menuItem.setIcon(ColorUtils.combinationColorImage(icon));
		return this;
	}

	/**
	 * Decodes the resource to a bitmap and applies SRC_IN with the given color, which keeps the
	 * icon's alpha shape and fills it with that single color; unlike the other overloads it does
	 * not go through ColorUtils.
	 */
	public ActionBarMenuItem setIcon(int iconRes, int color) {
		Bitmap b = Utils.getDecodedBitmapFromResources(context, iconRes);
		Drawable noteDrawable = new BitmapDrawable(resources, b);
		noteDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		menuItem.setIcon(noteDrawable);
		return this;
	}
	
	@Override
	public ActionBarMenuItem setIcon(int iconRes) {
		menuItem.setIcon(ColorUtils.combinationColorImage(context, iconRes));
		return this;
	}

	@Override
	public ActionBarMenuItem setIntent(Intent intent) {
		menuItem.setIntent(intent);
		return this;
	}

	@Override
	public ActionBarMenuItem setNumericShortcut(char numericChar) {
		menuItem.setNumericShortcut(numericChar);
		return this;
	}

	@Override
	public ActionBarMenuItem setOnActionExpandListener(
			OnActionExpandListener listener) {
		menuItem.setOnActionExpandListener(listener);
		return this;
	}

	public ActionBarMenuItem setOnActionExpandListenerCompact(
			android.support.v4.view.MenuItemCompat.OnActionExpandListener listener) {
		MenuItemCompat.setOnActionExpandListener(menuItem, listener);
		return this;
	}

	@Override
	public ActionBarMenuItem setOnMenuItemClickListener(
			OnMenuItemClickListener menuItemClickListener) {
		menuItem.setOnMenuItemClickListener(menuItemClickListener);
		return this;
	}

	@Override
	public ActionBarMenuItem setShortcut(char numericChar, char alphaChar) {
		menuItem.setShortcut(numericChar, alphaChar);
		return this;
	}

	/**
	 * Same effect as setShowAsActionFlags, but returns nothing as the MenuItem signature requires.
	 */
	@Override
	public void setShowAsAction(int actionEnum) {
		MenuItemCompat.setShowAsAction(menuItem, actionEnum);
	}

	@Override
	public ActionBarMenuItem setShowAsActionFlags(int actionEnum) {
		MenuItemCompat.setShowAsAction(menuItem, actionEnum);
		return this;
	}

	@Override
	public ActionBarMenuItem setTitle(CharSequence title) {
		// The title stays plain only when the stored style is exactly "Default" (equals is
		// case-sensitive); any other value selects a font asset built from it.
		String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
		if (fontStyle.equals("Default")) {
			menuItem.setTitle(title);
		} else {
			SpannableString s = new SpannableString(title);
			// The asset path is "fonts/normal" + style + ".ttf", so a style of "Bold" loads
			// fonts/normalBold.ttf; the span covers the whole title from 0 to its length.
			TypefaceSpan font = new TypefaceSpan(context, "fonts/normal"
					.concat(fontStyle).concat(".ttf"));
			s.setSpan(font, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			menuItem.setTitle(s);
		}
		return this;
	}

	@Override
	public ActionBarMenuItem setTitle(int title) {
		// Same logic as setTitle(CharSequence); in the default case the resource id is passed
		// through unchanged and is resolved to a string only when a span must be applied.
		String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
		if (fontStyle.equals("Default")) {
			menuItem.setTitle(title);
		} else {
			SpannableString s = new SpannableString(context.getResources()
					.getString(title));
			TypefaceSpan font = new TypefaceSpan(context, "fonts/normal"
					.concat(fontStyle).concat(".ttf"));
			s.setSpan(font, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			menuItem.setTitle(s);
		}
		return this;
	}

	@Override
	public ActionBarMenuItem setTitleCondensed(CharSequence titleCondensed) {
		menuItem.setTitleCondensed(titleCondensed);
		return this;
	}

	@Override
	public ActionBarMenuItem setVisible(boolean visible) {
		menuItem.setVisible(visible);
		return this;
	}
}
