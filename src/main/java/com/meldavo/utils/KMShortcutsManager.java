package com.meldavo.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.map.MapUtils;
import com.meldavo.menu.MenuShortcutItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that tracks the shortcut bar views by meglink and switches them between default,
 * pressed and selected looks and their favorites and notes badges.
 */
public class KMShortcutsManager implements View.OnTouchListener, View.OnClickListener {
	
	Context context;
	String shortcutMeglinkSelected;
	View shortcutsLayoutView;
	View shortcutFavoritesAndNotesView;
    View shortcutFavoritesView;
    View shortcutFavoritesOnlyView;
    View shortcutNotesOnlyView;
	HashMap<String, View> shortcutViews = new HashMap<String, View>();
	View shortcutViewSelected;
	
	static KMShortcutsManager sharedInstance;
	
	KMShortcutsManager(Context context) {
		shortcutViewSelected = null;
		setContext(context);
	}
	
	/**
	 * Returns the singleton for this class
	 */
	public static KMShortcutsManager getInstance(Context context) {
		// check if the sharedinstance is already initialized - if not, initialize
		if (sharedInstance == null) {
			sharedInstance = new KMShortcutsManager(context);
		} else {
			// The singleton outlives activities, so every call swaps in the newest context;
			// callers must pass the current MainActivity, since other methods cast it.
			sharedInstance.setContext(context);
		}
		return sharedInstance;
	}
	
	public void setContext (Context context) {
		this.context = context;
	}

	
	public void showShortcutsBar(){
		View shortcutsShadowView = ((MainActivity) context).findViewById(R.id.shortcutsBarShadow);
		shortcutsShadowView.setVisibility(View.VISIBLE);
		View shortcutsLayoutView = ((MainActivity) context).findViewById(R.id.shortcutsBar);
		shortcutsLayoutView.setVisibility(View.VISIBLE);
	}
	
	public void hideShortcutsBar(){
		View shortcutsShadowView = ((MainActivity) context).findViewById(R.id.shortcutsBarShadow);
		shortcutsShadowView.setVisibility(View.GONE);
		View shortcutsLayoutView = ((MainActivity) context).findViewById(R.id.shortcutsBar);
		shortcutsLayoutView.setVisibility(View.GONE);
	}

	/**
	 * Sets the layout view that contains the shortcuts
	 * @param view
	 */
	public void setShortcutsLayoutView(View view) {
		this.shortcutsLayoutView = view;
	}
	
	/**
	 * Adds the shortcut view to the HashMap
	 * @param view
	 * @param meglink
	 */
    public void addShortcutView(View view, String meglink) {
		this.shortcutViews.put(meglink, view);
	}
	
    public void setShortcutFavoritesOnlyView(View view) {
		this.shortcutFavoritesOnlyView = view;
	}
    
    public void setShortcutNotesOnlyView(View view) {
		this.shortcutNotesOnlyView = view;
	}
	
	/**
	 * Sets the view for the Favorites and Notes shortcut
	 * @param favoritesAndNotesView
	 */
	public void setShortcutFavoritesAndNotesView(View favoritesAndNotesView) {
		this.shortcutFavoritesAndNotesView = favoritesAndNotesView;
	}
	
	/**
	 * Sets the view for the Favorites shortcut
	 * @param favoritesView
	 */	
	public void setShortcutFavoritesView(View favoritesView) {
		this.shortcutFavoritesView = favoritesView;
	}
	
	/**
	 * Sets the view that is currently selected
	 * @param view
	 */
	public void setShortcutViewSelected(View view) {
		this.shortcutViewSelected = view;
	}
	
	/**
	 * Gets the view that is currently selected
	 */
	public View getShortcutViewSelected() {
		return this.shortcutViewSelected;
	}
	
	/**
	 * Sets the location (meglink) for the shortcut that is currently selected
	 * @param meglink
	 */
	public void setShortcutMeglinkSelected(String meglink) {
		this.shortcutMeglinkSelected = meglink;
	}
	
	/**
	 * Gets the location (meglink) for the shortcut that is currently selected
	 */
	public String getShortcutMeglinkSelected() {
		return this.shortcutMeglinkSelected;
	}
	
	/**
	 * Returns whether the given kmMeglink is selected or not by the give selectedMeglink
	 * @param kmMeglink
	 * @param selectedMeglink
	 */
	public boolean isKMMeglinkSelected(String kmMeglink, String selectedMeglink) {
		String kmObject = MeglinkUtils.getDatabaseEntityAliasFromMeglink(kmMeglink).name();
		String objectSelected = MeglinkUtils.getDatabaseEntityAliasFromMeglink(selectedMeglink).name();
		
		// getDatabaseEntityAliasFromMeglink runs before the null checks in the return, so a null
		// meglink reaches it and equals() before those checks are ever hit.
		boolean kmMeglinkEqualsObjectSelected = kmObject.equals(objectSelected);

		String actionSelected = MeglinkUtils.getActionFromMeglink(selectedMeglink);
		// Selecting a collection also selects a shortcut for the same entity whose meglink
		// differs, for example a differing action.
		boolean actionSelectedIsCollection = actionSelected.equalsIgnoreCase(Meglink.MeglinkActions.COLLECTION); 		

		// Verify whether the meglinks equal
		return (selectedMeglink != null && kmMeglink != null && (kmMeglink.equals(selectedMeglink) || (kmMeglinkEqualsObjectSelected && actionSelectedIsCollection)));
	}

	/**
	 * Changes the state of different shortcuts when the given selectedMeglink is selected
	 * @param selectedMeglink
	 */
	public void setShortcutSelected(String selectedMeglink){
		
		// Set the meglink of the selected shortcut and then locate the corresponding view
		this.setShortcutMeglinkSelected(selectedMeglink);
		// Cleared first, so only a view matched in the loop below counts as selected;
		// hideKMShortcutLines relies on that result.
		this.setShortcutViewSelected(null);
		
		// Change the state of the lines shortcuts
		showKMShortcutLines();
		
		// Refresh favorites and notes badges in all shortcuts
		refreshKMShortcutsBarFavoritesItem();
		
		// Change UI state of the selected and deselected shortcuts
		if (shortcutViews.size() > 0) {
			Set<Map.Entry<String, View>> shortcuts = shortcutViews.entrySet();
			
			for (Map.Entry<String, View> entry : shortcuts) {
				String kmMeglink = entry.getKey();
				View shortcutView = entry.getValue();
				
				if (isKMMeglinkSelected(kmMeglink, selectedMeglink)) {
					setShortcutViewSelected(shortcutView);
					setShortcutSelectedState(shortcutView);
				} else {
					setShortcutDefaultState(shortcutView);
				}
			}
		}
		
		// Change the state of the lines shortcuts
		hideKMShortcutLines();
		
		// Refresh the menu
		FragmentUtils.sendRefreshMenuBroadcast(context);
	}
	
	/**
	 * Returns the list of shortcut menu items shown in the shortcuts bar
	 * If there are more than 5 shortcut items, only returns the first 5
	 */
	public ArrayList<MenuShortcutItem> getShortcuts()  {
		  ArrayList<MenuShortcutItem> homeScreenMenuItems = new ArrayList<MenuShortcutItem>();
		  try {
          
    		  homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
    		  
              // The bar holds at most 5 shortcuts, matching the shortcut0 to shortcut4 view ids;
              // for example 7 items become the first 5.
              if (homeScreenMenuItems.size()>5){
                  List<MenuShortcutItem> homeScreenMenu = homeScreenMenuItems.subList(0,5); 
                  // Copied into a new list, so later changes do not go through the sublist view of
                  // the provider's list.
                  homeScreenMenuItems = new ArrayList<MenuShortcutItem>(homeScreenMenu.size());
                  homeScreenMenuItems.addAll(homeScreenMenu);
              }        
          } catch (Exception e) {
              e.printStackTrace();
          }

		return homeScreenMenuItems;
	}
	
	/**
	 * Configures each shortcut with the style and action described in the event's home.json
	 */
	public void customizeKMShortcutViews(){
		
        try {
            
        	ArrayList<MenuShortcutItem> kmShortcuts = this.getShortcuts();
    		
    		for (int i = 0; i< kmShortcuts.size(); i++) {
    			
    			MenuShortcutItem item = kmShortcuts.get(i);
    			customizeKMShortcut(item, i);
    		}
    		
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Customizes the shortcut with the specified position using the given menuItem
	 * @param menuItem
	 * @param position
	 */
	private void customizeKMShortcut(MenuShortcutItem menuItem, int position) {
		View shortcutView;
		String meglink = menuItem.getLocation();
		String id = "shortcut" + position;
		// Looks the view up by the generated id name shortcutN; an item without a matching view
		// gives a null view and an exception here.
		int resourceId = context.getResources().getIdentifier(id, "id", context.getPackageName());
		shortcutView = shortcutsLayoutView.findViewById(resourceId);
		shortcutView.setTag(menuItem); 
		shortcutView.setTag(R.id.shortcut, position); 
		shortcutView.setOnTouchListener(this); 
		shortcutView.setOnClickListener(this);
		
		// Make the shortcut view visible
		shortcutView.setVisibility(View.VISIBLE);
		
		//Customize the shortcuts' lines (except for the first one)
		if (position != 0 && getShortcutViewSelected() == null) {
			customizeShortcutLine(position, View.VISIBLE);
		}
		
		//Customize style of the Badge with different counters
		String style = menuItem.getStyle();
		String action = meglink;
		// The badge views are registered before the meglink is stored, and each registration
		// refreshes every badge.
		customizeFavoritesShortcuts(shortcutView, style, action);
		
		// Register the view and tint its icon and text with the normal color
		addShortcutView(shortcutView, action);
		int normalColor = context.getResources().getColor(R.color.km_shortcuts_font_color_normal);
		// Unselected shortcuts use the normal color at 85% opacity; the selected one uses it fully
		// opaque.
		int iconColor = ColorUtils.getColorWithAlpha(normalColor, 0.85f);
		
		if (this.getShortcutViewSelected() == null) {
			configureShortcutIcon(shortcutView, iconColor);
			configureShortcutText(shortcutView, iconColor);
		}
	}
	
	/**
	 * Returns the default background of the shortcuts
	 */
	public Drawable getDefautlShortcutBackground() {
		// First layer: The background
		ColorDrawable backgroundColor = new ColorDrawable(ColorUtils.getColorWithAlpha(context.getResources().getColor(R.color.km_shortcuts_black_background_color_normal), 0.35f));
		
		// Second layer: The default menu color with opacity of 0.05
		ColorDrawable whiteColor1 = new ColorDrawable(ColorUtils.getColorWithAlpha(CurrentEventConfigurationProvider.getEventPrimaryColor(), 0.05f));
		
    	// Add the two layers
    	Drawable[] layers = {backgroundColor, whiteColor1};
    	// The 5% primary color layer is drawn over the 35% dark layer.
    	LayerDrawable layerDrawable = new LayerDrawable(layers);
    	
    	return layerDrawable;
	}
	
	/**
	 * Sets to defult state the shortcut menu item view used as a param
	 * @param shortcutView
	 */
	public void setShortcutDefaultState (View shortcutView) {
		
		int normalColor = context.getResources().getColor(R.color.km_shortcuts_font_color_normal);
		int iconColor = ColorUtils.getColorWithAlpha(normalColor, 0.85f);
		
		configureShortcutIcon(shortcutView, iconColor);
		configureShortcutText(shortcutView, iconColor);
		
		// Set background and text and badge color
		int transparentColor = context.getResources().getColor(android.R.color.transparent);
		shortcutView.setBackgroundColor(transparentColor);
		((TextView) shortcutView.findViewById(R.id.badgeText)).setTextColor(context.getResources().getColor(android.R.color.white));
		shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(CurrentEventConfigurationProvider.getEventPrimaryColor()));
	}
	
	public void setShortcutPressedState(View shortcutView) {
		
		int normalColor = context.getResources().getColor(R.color.km_shortcuts_font_color_normal);
		int iconColor = ColorUtils.getColorWithAlpha(normalColor, 0.85f);
		
		configureShortcutIcon(shortcutView, iconColor);
		configureShortcutText(shortcutView, iconColor);
		
		// Set background and text and badge color
		ColorDrawable shadowBackground = new ColorDrawable(ColorUtils.getColorWithAlpha(context.getResources().getColor(R.color.km_shortcuts_black_background_color_normal), 0.08f));
    	
    	Drawable[] layers = {shadowBackground};
    	LayerDrawable layerDrawable = new LayerDrawable(layers);
    	
    	shortcutView.setBackgroundDrawable(layerDrawable);
		((TextView) shortcutView.findViewById(R.id.badgeText)).setTextColor(context.getResources().getColor(android.R.color.white));
		shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(context.getResources().getColor(R.color.km_shortcuts_badge_color_normal)));
	}
	
	public void setShortcutSelectedState(View shortcutView) {
		int normalColor;
		int iconColor;
		
		normalColor = context.getResources().getColor(R.color.km_shortcuts_font_color_normal);
		iconColor = normalColor;
		
		configureShortcutIcon(shortcutView, iconColor);
		configureShortcutText(shortcutView, iconColor);
		
		shortcutView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		((TextView) shortcutView.findViewById(R.id.badgeText)).setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(context.getResources().getColor(R.color.km_shortcuts_badge_color_selected))); 
		
	}
	
	/**
	 * Refreshes the display of the favorites counter of the favorite item in the menu
	 */
	public void refreshFavoritesBadge(View favoritesView, int favoritesValue) {
		favoritesView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
		((TextView) favoritesView.findViewById(R.id.badgeText)).setText(favoritesValue <=99 ? Integer.toString(favoritesValue) : "99+");
		((TextView) favoritesView.findViewById(R.id.badgeText)).setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Refreshes the display of the number of favorites and/or notes in home depending on the shortcut style
	 */
	public void refreshKMShortcutsBarFavoritesItem(){
		refreshShortcutsBarFavoritesOnly();
		refreshShortcutsBarFavoritesAndNotes();
		refreshShortcutsBarFavorites();
		refreshShortcutsBarNotesOnly();
	}		
	
	public void clearShortcutViews(){
		shortcutViews.clear();
	}
	
	/**
	 * Removes the favorites counter from the favorites item in the menu
	 */
	private void removeFavoritesBadge(View favoritesView) {
		favoritesView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
		((TextView) favoritesView.findViewById(R.id.badgeText)).setVisibility(View.GONE);
	}
	
	private GradientDrawable getBadgeBackground(int color)
	{
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setShape(GradientDrawable.OVAL);
		return background;
	}
	
	public void customizeFavoritesShortcuts (View shortcutView, String style, String action)  {
		//Customize style of the Badge with different counters
		if (style.equals("badge")) {
			if (action.contains("favoritesAndNotes/collection")) {
				this.setShortcutFavoritesAndNotesView(shortcutView);
			} else if (action.contains("favorites/collection")) {
				this.setShortcutFavoritesView(shortcutView);
			} else if (action.contains("favoritesOnly/collection")) {
				this.setShortcutFavoritesOnlyView(shortcutView);
			} else if (action.contains("notesOnly/collection")) {
				this.setShortcutNotesOnlyView(shortcutView);
			}
			
			refreshKMShortcutsBarFavoritesItem();
		}
	}
	
	private void refreshShortcutsBarFavorites(){
		if (shortcutFavoritesView != null) {
			// This badge shows notes and favorites together, for example 3 notes plus 4 favorites
			// shows 7.
			int totalFavorites = NotesManager.getInstance(context).getNotesCount() + FavoritesManager.getInstance(context).getFavoritesCount();
			if (totalFavorites > 0) {
				refreshFavoritesBadge(shortcutFavoritesView, totalFavorites);
			} else {
				removeFavoritesBadge(shortcutFavoritesView);
			}
		}
	}
	
	private void refreshShortcutsBarFavoritesOnly(){
		if (shortcutFavoritesOnlyView != null) {
			int totalFavorites = FavoritesManager.getInstance(context).getFavoritesCount();
			if (totalFavorites > 0) {
				shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
				((TextView) shortcutFavoritesOnlyView.findViewById(R.id.badgeText)).setText(totalFavorites <=99 ? Integer.toString(totalFavorites) : "99+");
				((TextView) shortcutFavoritesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.VISIBLE);
			} else {
				shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
				((TextView) shortcutFavoritesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshShortcutsBarNotesOnly(){
		if (shortcutNotesOnlyView != null) {
			int totalNotes = NotesManager.getInstance(context).getNotesCount();
			if (totalNotes > 0) {
				shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
				((TextView) shortcutNotesOnlyView.findViewById(R.id.badgeText)).setText(totalNotes <=99 ? Integer.toString(totalNotes) : "99+");
				((TextView) shortcutNotesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.VISIBLE);
			} else {
				shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
				((TextView) shortcutNotesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshShortcutsBarFavoritesAndNotes(){
		if (shortcutFavoritesAndNotesView != null) {
			int totalFavorites = NotesManager.getInstance(context).getNotesCount() + FavoritesManager.getInstance(context).getFavoritesCount();
			if (totalFavorites > 0) {
				refreshFavoritesBadge(shortcutFavoritesAndNotesView, totalFavorites);
			} else {
				removeFavoritesBadge(shortcutFavoritesAndNotesView);
				// When the combined count is zero, the favorites badge is hidden as well.
				if (shortcutFavoritesView != null) {
					removeFavoritesBadge(shortcutFavoritesView);
				}
			}
		}
	}
	
    	
	private void customizeShortcutLine (int position, int visibility) {
		View lineShortcut;
		String id = "lineshortcut" + position;
		int resourceId = context.getResources().getIdentifier(id, "id", context.getPackageName());
		// A line is only changed once the layout view is set; before that the call does nothing.
		if (this.shortcutsLayoutView != null) {
			lineShortcut = this.shortcutsLayoutView.findViewById(resourceId);
			int color = ColorUtils.getColorWithAlpha(context.getResources().getColor(R.color.km_shortcuts_white_background_color_normal), 0.36f);
			ColorDrawable lineColor = new ColorDrawable(color); 
			lineShortcut.setBackgroundDrawable(lineColor);
			lineShortcut.setVisibility(visibility);
		}
	}
	
	/**
	 * Returns -1 when the meglink is null or no shortcut has it; matching ignores case, unlike
	 * isKMMeglinkSelected.
	 */
	private int getPositionOfKMSelectedShortcut (String selectedMeglink) {
		int selectedMeglinkPosition = -1;
		int i = 0;
		String kmMeglink;
		
		if (selectedMeglink != null) {
			ArrayList<MenuShortcutItem> kmShortcuts = this.getShortcuts();
			for (i=0; i< kmShortcuts.size(); i++) {
				MenuShortcutItem shortcut = kmShortcuts.get(i);
		    	kmMeglink = shortcut.getLocation();
				
				// Verify whether the meglinks equal
		    	if (kmMeglink.equalsIgnoreCase(selectedMeglink)) {
		    		selectedMeglinkPosition = i;
		    		break;
		    	}
			}
		}
		return selectedMeglinkPosition;
	}
	
	/**
	 * Hides the KM Shortcuts Lines to avoid the lines around the selected shortcut
	 */
	private void hideKMShortcutLines () {
		if (getShortcutViewSelected() != null) {
			MenuShortcutItem item = (MenuShortcutItem) getShortcutViewSelected().getTag();
			int selectedPosition = getPositionOfKMSelectedShortcut(item.getLocation());
			
			// Lines are numbered 1 to 4: shortcut 0 only borders line 1, shortcut 4 only line 4,
			// and the middle ones border lines N and N+1; -1 hides nothing.
			if (selectedPosition == 0) {
				customizeShortcutLine(selectedPosition + 1, View.INVISIBLE);
			} else if (selectedPosition > 0 && selectedPosition < 4) {
				customizeShortcutLine(selectedPosition, View.INVISIBLE);
				customizeShortcutLine(selectedPosition + 1, View.INVISIBLE);
			} else if (selectedPosition == 4) {
				customizeShortcutLine(selectedPosition, View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Makes visible the KM Shortcuts Lines again
	 */
	private void showKMShortcutLines () {
		int i;
		
		for (i = 1; i < this.getShortcuts().size(); i++) {
            customizeShortcutLine(i, View.VISIBLE);
		}
	}
	
	private void configureShortcutIcon(View shortcutView, int color) {
		
		MenuShortcutItem menuItem = (MenuShortcutItem) shortcutView.getTag();
		
		Drawable originalIcon = menuItem.getShortcutNormalDrawable(context);
		
		// SRC_IN keeps the icon's shape and replaces its colors with the given color.
		originalIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		ImageView icon = (ImageView) shortcutView.findViewById(R.id.shortcut_image);
		icon.setBackgroundDrawable(originalIcon);
		
	}
	
	private void configureShortcutText(View shortcutView, int color) {
		
		MenuShortcutItem menuItem = (MenuShortcutItem) shortcutView.getTag();
		String title = menuItem.getTitle();
		String localizedText = LocalizationManager.getString(title);
		((TextView) shortcutView.findViewById(R.id.shortcut_text)).setText(localizedText);
		((TextView) shortcutView.findViewById(R.id.shortcut_text)).setTextColor(color);
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//if the touch is a DOWN we should show a different background color and tint
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			showKMShortcutLines();
			setShortcutPressedState(v);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getShortcutViewSelected() == v) {
				setShortcutSelectedState(v);
			} else {
				setShortcutDefaultState(v);
			}
		}
		// Returning false leaves the event unconsumed, so the click listener still gets the tap.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Reset before every shortcut navigation.
		MapUtils.highlightMaps = 0;
		
		MenuShortcutItem item = (MenuShortcutItem)v.getTag();
		
		String meglink = item.getLocation();
		String originalTitle = item.getTitle();
	
		this.setShortcutSelected(meglink);
		
		LoggingUtils.logEventInGA("Shortcut", "Shortcut Item", LocalizationManager.getString(originalTitle));
		
		// The selection and menu refresh happen before the navigation starts.
		FragmentLauncher.handleMeglink((FragmentActivity) context, originalTitle, meglink, 0, null);
	}
}
