/*
 * Forwards every Menu call to the wrapped menu. The calls that return an item (add, findItem,
 * getItem) wrap it in a new ActionBarMenuItem built with the resources and context given here.
 * Sub-menus and all other calls are passed through unchanged. Each call wraps afresh, so two
 * lookups of the same item give two different wrapper objects over one underlying item.
 */
package com.meldavo.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Wrapper for {@link Menu} whose items are {@link ActionBarMenuItem}s, so the items added by the
 * fragments keep the application's style (font and icon colour).
 */
public class ActionBarMenu implements Menu {

	private Menu menu;
	/**
	 * Resources and context are handed to every ActionBarMenuItem that wrap creates.
	 */
	private Resources resources;
	private Context context;

	public ActionBarMenu(Menu menu, Resources resources, Context context) {
		this.menu = menu;
		this.resources = resources;
		this.context = context;
	}

	/**
	 * A null from the wrapped menu, e.g. findItem for an absent id, stays null rather than being
	 * wrapped.
	 */
	private ActionBarMenuItem wrap(MenuItem menuItem) {
		return menuItem == null ? null : new ActionBarMenuItem(menuItem, resources, context);
	}

	@Override
	public ActionBarMenuItem add(CharSequence title) {
		return wrap(menu.add(title));
	}

	@Override
	public ActionBarMenuItem add(int titleRes) {
		return wrap(menu.add(titleRes));
	}

	@Override
	public ActionBarMenuItem add(int groupId, int itemId, int order, CharSequence title) {
		return wrap(menu.add(groupId, itemId, order, title));
	}

	@Override
	public ActionBarMenuItem add(int groupId, int itemId, int order, int titleRes) {
		return wrap(menu.add(groupId, itemId, order, titleRes));
	}

	/**
	 * Sub-menus are returned as the wrapped menu gives them, so items added through a returned
	 * SubMenu are not ActionBarMenuItems.
	 */
	@Override
	public SubMenu addSubMenu(CharSequence title) {
		return menu.addSubMenu(title);
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return menu.addSubMenu(titleRes);
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		return menu.addSubMenu(groupId, itemId, order, title);
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return menu.addSubMenu(groupId, itemId, order, titleRes);
	}

	/**
	 * The items written to outSpecificItems are the wrapped menu's own items, not
	 * ActionBarMenuItems.
	 */
	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) {
		return menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
	}

	@Override
	public void removeItem(int id) {
		menu.removeItem(id);
	}

	@Override
	public void removeGroup(int groupId) {
		menu.removeGroup(groupId);
	}

	@Override
	public void clear() {
		menu.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		menu.setGroupCheckable(group, checkable, exclusive);
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		menu.setGroupVisible(group, visible);
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		menu.setGroupEnabled(group, enabled);
	}

	@Override
	public boolean hasVisibleItems() {
		return menu.hasVisibleItems();
	}

	/**
	 * Every lookup builds a new wrapper, so comparing the results of two findItem calls for the
	 * same id by identity gives false.
	 */
	@Override
	public ActionBarMenuItem findItem(int id) {
		return wrap(menu.findItem(id));
	}

	@Override
	public int size() {
		return menu.size();
	}

	/**
	 * The index runs over the wrapped menu's items, from 0 to size() - 1, and is passed on
	 * unchecked.
	 */
	@Override
	public ActionBarMenuItem getItem(int index) {
		return wrap(menu.getItem(index));
	}

	@Override
	public void close() {
		menu.close();
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return menu.performShortcut(keyCode, event, flags);
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return menu.isShortcutKey(keyCode, event);
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return menu.performIdentifierAction(id, flags);
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
		menu.setQwertyMode(isQwerty);
	}
}
