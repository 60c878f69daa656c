/*
 * Shows the user's saved items as a set of tabs, one per entity type, in one of three modes chosen
 * by the alias argument: favorites only, notes only, or favorites and notes together. Each refresh
 * rebuilds the tab names from the favorites and notes counts, recreates the tab adapter, switches
 * between the empty message and the tab screen, and re-queries the page currently shown.
 * getFragment builds the list for the selected tab from a query made by getFavoritesListQuery,
 * which picks or joins the favorites and notes uuid queries according to the mode. A receiver
 * registered in onResume and removed in onPause refreshes the view when an item is favorited, and
 * the spinner position survives a save and restore.
 */
package com.meldavo.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The mode comes from the alias string; when no alias was given, getAlias falls back to the
 * favorites-only mode.
 */
public class FavoritesTabViewFragment extends TabsViewFragment {

	/**
	 * Argument keys. The alias is stored as an enum constant name, so it can later be compared
	 * against name() values.
	 */
	private static String ALIAS_BUNDLE = "alias";
	private static String MEGLINK_BUNDLE = "meglink";

	/**
	 * Tab adapter. It is assigned only in createRadioAdapter, so getFragment and
	 * refreshFavoritesView depend on a refresh having run first.
	 */
	private MEGArrayAdapter radioAdapter;
	/**
	 * Position of the filter spinner item. It is written to and read from the saved state bundle
	 * under the key "spinnerItemSelected".
	 */
	private int spinnerItemSelected;	
	/**
	 * Enum constant names of the entity types that get a tab. The array is null until the first
	 * refresh and empty when nothing matches the mode.
	 */
	String[] favoriteEntitiesTabNames;
	/**
	 * Stays null until a navigation item is chosen, and is passed to every list fragment this
	 * class builds.
	 */
	FavoritesFilterType filterType = null;
	private String alias;
	private String meglink;
	/**
	 * Set by restoreInstanceState so that spinner callbacks do not overwrite the restored position
	 * until that same position is reported again.
	 */
	private boolean applyLastSelectedItem;

	private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent origIntent) {
			// Only this action refreshes the view, which rebuilds the tabs and re-queries the
			// current page.
			if (origIntent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED")) {
				refreshFavoritesView();
			}
		}
	};

	/**
	 * The meglink is set directly on the fragment and also stored in the arguments, so onCreate
	 * can read it back after the fragment is recreated.
	 */
	public static FavoritesTabViewFragment newInstance(DatabaseEntityAliases dbAlias, String megLink) {
		FavoritesTabViewFragment f = new FavoritesTabViewFragment();

		f.setFragmentMegLink(megLink);

		// Any arguments bundle that already exists is reused and extended rather than replaced.
		Bundle args = f.getArguments();
		if (args == null) {
			args = new Bundle();
		}

		args.putString(ALIAS_BUNDLE, dbAlias.name());
		args.putString(MEGLINK_BUNDLE, megLink);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The filter flag and the argument fields are set before super.onCreate runs, so they are
		// already in place if the base class reads them during its own creation.
		setFavoritesFilterEnabled(true);
		if (getArguments() != null) {
			alias = getArguments().getString(ALIAS_BUNDLE);
			meglink = getArguments().getString(MEGLINK_BUNDLE);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The three mode checks exclude one another. An alias that matches none of them leaves the
		// layout unset here and skips setting the empty-message text below.
		if (isFavoritesList() || isFavoritesAndNotesList()) {
			setLayout(R.layout.my_favorites_screen);
		} else if (isNotesList()) {
			setLayout(R.layout.my_notes_screen);
		}
		View v = super.onCreateView(inflater, container, savedInstanceState);

		if (isFavoritesList() || isFavoritesAndNotesList()) {
			MegTextView emptyMessageTextUIElement = (MegTextView) v.findViewById(R.id.txtVwFavoritesEmptyListMessage);
			emptyMessageTextUIElement.setText(LocalizationManager.getString("empty_myPlan_text"));
		} else if (isNotesList()) {
			MegTextView emptyMessageTextUIElement = (MegTextView) v.findViewById(R.id.txtVwNotesEmptyListMessage);
			emptyMessageTextUIElement.setText(LocalizationManager.getString("empty_note_text"));
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Log google analytics event
		LoggingUtils.logViewInGA("Favorites screen");
	}

	@Override
	public void onResume() {
		// The title is changed only when an alias was passed explicitly; with a null alias the
		// default favorites-only mode leaves the activity title as it is.
		if(isTitleUpdateAllowed() && alias != null){
			if(isNotesList()){
				getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_notes"));
			} else {
				getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_favorites"));
			}
		}
		super.onResume();
		// After super.onResume the meglink is restored, the receiver is registered, and the view
		// is rebuilt, so changes made while paused show up.
		setFragmentMegLink(meglink);
		registerBroadcastReceivers();
		refreshFavoritesView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Registration happens in onResume and unregistering here, so each resume registers the
		// receiver only once. The unregister call is wrapped so that a receiver
		// that is not registered only gets logged.
		unregisterBroadcastReceivers();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Example: after a restore with spinnerItemSelected = 2, a callback for position 0 leaves
		// the stored 2 and keeps the flag set, while a callback for position 2 clears the flag.
		// With no restore pending, every position is recorded. filterType below still follows
		// whichever position arrives.
		if (!applyLastSelectedItem || applyLastSelectedItem && (itemPosition == spinnerItemSelected)) {
			applyLastSelectedItem = false;
			spinnerItemSelected = itemPosition;
		}
		filterType = getFavoritesFilterAdapter().getItem(itemPosition).getFilterType();
		// The page's fragment is rebuilt with the new filter, and the pager adapter is notified so
		// it redraws.
		getFragment(getPageSelected());
		getViewPager().getAdapter().notifyDataSetChanged();
		return false;
	}

	/**
	 * Pushes fresh queries into the page that is currently cached, so items added or deleted
	 * elsewhere appear without rebuilding the fragment. Each fragment kind is refreshed in its own
	 * way.
	 */
	private void updateSelectedCachedFragment() {
		Fragment currentSelectedFrag = getCachedFragment(getPageSelected());
		if (currentSelectedFrag != null) {
			notifyDatasetChanged();
			
			if (currentSelectedFrag instanceof ListViewFragment) {
				if (((ListViewFragment) currentSelectedFrag).getAdapter() != null) {
					Vector<CustomSimpleCursorAdapter> fragmentCursorAdapters = ((ListViewFragment) currentSelectedFrag)
							.getQueryProviderVector();
					for (CustomSimpleCursorAdapter customAdapter : fragmentCursorAdapters) {
						ListQueryProvider provider = customAdapter.getQueryProvider();
						// The query is recomputed from the provider's own entity, so each adapter
						// in a multi-adapter list keeps to its own type.
						provider.query = getFavoritesListQuery(provider.entity);
						customAdapter.notifyDataSetChanged();
					}
					((ListViewFragment) currentSelectedFrag).getAdapter().notifyDataSetChanged();
				}
			} else if (currentSelectedFrag instanceof AttendeesListFragment){ 
				// attendees list is refreshed through its search query
				((AttendeesListFragment) currentSelectedFrag).setSearchQuery(getFavoritesListQuery(DatabaseEntityAliases.ATTENDEES));
				((AttendeesListFragment) currentSelectedFrag).restartSearchQuery();
			} else {
				((BaseFragment) currentSelectedFrag).updateFragment();
			}
		}
	}

	@Override
	protected Fragment getFragment(int tabSelected) {
		// When there are no tabs, this fragment itself is returned in place of a list.
		Fragment frag = this;
		
		if (radioAdapter.getCount() > 0) {
			String tabDbEntityNameStr = ((String) radioAdapter.getItem(tabSelected));
			// Tab items are enum constant names. valueOf throws IllegalArgumentException for any
			// string that is not the name of a constant.
			DatabaseEntityAliases databaseEntityAliasesEnum = DatabaseEntityAliases.valueOf(tabDbEntityNameStr);

			String favoritesQuery = getFavoritesListQuery(databaseEntityAliasesEnum);
			
			frag = ListViewFragmentFactory.getFavoritesListFragment(getActivity(), databaseEntityAliasesEnum, favoritesQuery, false, meglink, filterType,
					DatabaseEntityHelper.resolveToDatabaseEntity(alias));
		}
		return frag;

	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (!EventsManager.getInstance().isKMApp()) {

			boolean isDeleteFavoritesEnabled = FavoritesManager.getInstance(
					getActivity()).isDeleteFavoritesEnabled();
			// Delete needs the manager's flag, a mode other than notes-only, and at least one tab.
			// Export needs only at least one tab. The menu is rebuilt after each refresh through
			// invalidateOptionsMenu.
			if (isDeleteFavoritesEnabled && !isNotesList() && favoriteEntitiesTabNames != null && favoriteEntitiesTabNames.length > 0) {
				MenuItem deleteButton = menu.add(1, R.id.deleteMyPlan, 1,
						LocalizationManager.getString("settings_delete_button"));
				deleteButton.setIcon(R.drawable.action_delete);
				deleteButton.setTitle(LocalizationManager
						.getString("settings_delete_button"));
				deleteButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			if (favoriteEntitiesTabNames != null && favoriteEntitiesTabNames.length > 0) {
				MenuItem shareButton = menu.add(1, R.id.share, 1,
						LocalizationManager.getString("export_text"));
				shareButton.setIcon(R.drawable.action_email);
				shareButton.setTitle(LocalizationManager
						.getString("export_text"));
				shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			if (!EventsManager.getInstance().isKMApp()) {
				addHomeMenuItem(menu);
			}

		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bConsumed = false;
		if (item.getItemId() == R.id.deleteMyPlan) {
			// The dialog is built fresh on each tap and shown here.
			showDeleteFavoritesDialog().show();
			bConsumed = true;
		}
		else if (item.getItemId() == R.id.share) {
			LoggingUtils.logEventInGA("Favorites screen", "Export all", null);
			new ExportFavoritesTask(getActivity(), null).execute();
			bConsumed = true;
		} else {
			bConsumed = super.onOptionsItemSelected(item);
		}

		return bConsumed;
	}


	@Override
	public void saveInstanceState(Bundle savedBundleFromActivity) {
		// The key matches the one read in restoreInstanceState.
		savedBundleFromActivity.putInt("spinnerItemSelected",
				spinnerItemSelected);
		super.saveInstanceState(savedBundleFromActivity);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// A restored position raises applyLastSelectedItem so that onNavigationItemSelected keeps
		// this position until the spinner reports it.
		if (savedInstanceState != null) {
			this.spinnerItemSelected = savedInstanceState.getInt("spinnerItemSelected");
			applyLastSelectedItem = true;
		}
	}

	private void registerBroadcastReceivers() {
		getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
	}

	private void unregisterBroadcastReceivers() {
		try {
			// The field is initialised when it is declared, so the catch is what absorbs the
			// IllegalArgumentException Android throws when unregistering a receiver that is not
			// registered.
			if (favoritesBroadcastReceiver != null) {
				getActivity().unregisterReceiver(favoritesBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	private void createRadioAdapter() {

		// Each tab's label is taken from the localized strings through its enum constant. The
		// radio view's text is replaced, so the raw constant name is never shown.
		radioAdapter = new MEGArrayAdapter(getActivity(), R.layout.detail_view_tab_button, R.id.radio, favoriteEntitiesTabNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				String tabDbEntityNameStr = (String) getItem(position);
				DatabaseEntityAliases databaseEntityAliasesEnum = DatabaseEntityAliases.valueOf(tabDbEntityNameStr);

				// Aliases not listed below get an empty label.
				String tabName = "";
				switch (databaseEntityAliasesEnum) {
				case SESSION:
					tabName = LocalizationManager.getString("menu_section_your_event_sessions");
					break;
				case DOCUMENT:
					tabName = LocalizationManager.getString("menu_section_your_event_documents");
					break;
				case BOOTH:
					tabName = LocalizationManager.getString("menu_section_your_event_exhibitors");
					break;
				case PRODUCT:
					tabName = LocalizationManager.getString("menu_section_your_event_products");
					break;
				case PERSON:
					tabName = LocalizationManager.getString("menu_section_meg_persons");
					break;
				case ATTENDEES:
					tabName = LocalizationManager.getString("menu_section_networking_attendees");
					break;
				case BRAND:
					tabName = LocalizationManager.getString("menu_section_your_event_brands");
					break;

				default:
					break;
				}

				TextView radioButtonTextView = (TextView) v.findViewById(R.id.radio);
				radioButtonTextView.setText(tabName);
				// The tag carries the tab's enum value, so code holding the view can tell which
				// entity it stands for.
				v.setTag(databaseEntityAliasesEnum);
				return v;
			}
		};

		setTabsAdapter(radioAdapter);
	}

	/**
	 * The mode decides whether an entity gets a tab. Example: 3 favorites and 0 notes gives a tab
	 * in favorites-only and in combined mode but not in notes-only mode. Because the modes exclude
	 * one another, each alias is added at most once, in the manager's order.
	 */
	private void setFavoriteEntitiesArray() {
		ArrayList<String> favoriteEntityNamesList = new ArrayList<String>();
		// The manager's entities already hold the attendees tab when it applies.
		String[] favoriteEntityNames = FavoritesManager.getInstance(getActivity()).getFavoriteEntitiesArray();

		for (String entityAlias : favoriteEntityNames) {
			// Both counts are fetched for every entity, even though each mode reads only the one
			// it needs, or both.
			int favoritesCount = FavoritesManager.getInstance(getActivity()).getFavoritesCountForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(entityAlias));
			int notesCount = NotesManager.getInstance(getActivity()).getNotesCountForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(entityAlias));

			if (isNotesList() && notesCount > 0) {
				favoriteEntityNamesList.add(entityAlias);
			}
			if (isFavoritesList() && favoritesCount > 0) {
				favoriteEntityNamesList.add(entityAlias);
			}
			if (isFavoritesAndNotesList() && (favoritesCount > 0 || notesCount > 0)) {
				favoriteEntityNamesList.add(entityAlias);
			}
		}
		favoriteEntitiesTabNames = new String[favoriteEntityNamesList.size()];
		favoriteEntityNamesList.toArray(favoriteEntitiesTabNames);
	}

	/**
	 * Returns null when the alias matches none of the three modes.
	 */
	private String getFavoritesListQuery(DatabaseEntityAliases databaseEntityAliasesEnum) {
		String finalQuery = null;
		String entityTableName = DatabaseEntityHelper.getTableName(databaseEntityAliasesEnum);
		
		if (isFavoritesList()) {
			finalQuery = FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(databaseEntityAliasesEnum);
		} else if (isNotesList()) {
			// The table name is resolved back to an entity for NotesManager, whereas
			// FavoritesManager takes the enum directly.
			finalQuery = NotesManager.getInstance(getActivity()).getAllNoteUuidsQueryForEntity( DatabaseEntityHelper.resolveToDatabaseEntity(entityTableName));
		} else if (isFavoritesAndNotesList()) {
			String favoritesQuery = FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(databaseEntityAliasesEnum);
			String notesQuery = NotesManager.getInstance(getActivity()).getAllNoteUuidsQueryForEntity( DatabaseEntityHelper.resolveToDatabaseEntity(entityTableName));
			
			// In the combined list the two queries are joined with " or " only when both are
			// non-empty. With only a notes query, that query is appended on its own; with neither,
			// the favorites result is returned unchanged. The whole is put in parentheses, so
			// that search and filters appended later apply to both halves.
			if (!TextUtils.isEmpty(favoritesQuery) && !TextUtils.isEmpty(notesQuery)) {
				favoritesQuery = favoritesQuery.concat(" or ");
			}
			
			if (!TextUtils.isEmpty(notesQuery)) {
				favoritesQuery = favoritesQuery.concat(notesQuery);
			}
			// Example: with favorites query F and notes query N, both non-empty, the result is "(F
			// or N)"; with F empty and N present it is "(N)".
			finalQuery = "(" + favoritesQuery + ")"; 
		}
		return finalQuery;
	}

	/**
	 * The order matters: the tab names come first, because createRadioAdapter reads them, and the
	 * empty-state check reads the new adapter's count.
	 */
	private void refreshFavoritesView() {
		setFavoriteEntitiesArray();
		createRadioAdapter();

		notifyDatasetChanged();

		if (getView() != null) {
			View emptyMessageView = getView().findViewById(R.id.emptyScreenMessage);
			View mainTabsScreen = getView().findViewById(R.id.tabsScreen);
			
			// With no tabs, the action bar is switched to standard navigation mode, so the filter
			// spinner list is no longer in use.
			if (radioAdapter.getCount() == 0) {
				emptyMessageView.setVisibility(View.VISIBLE);
				mainTabsScreen.setVisibility(View.GONE);
				
				if (isFavoritesFilterEnabled()) {
					ActionBar ab = getActionBar(getActivity()); 
					if (ab != null) {
						setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);	
						ab.setNavigationMode(getNavigationMode()); 
					}
				}
			} else {
				emptyMessageView.setVisibility(View.GONE);
				mainTabsScreen.setVisibility(View.VISIBLE);
			}
		}
		refreshFilterAdapterAndActionBar();
		updateSelectedCachedFragment();
		// This makes onCreateOptionsMenu run again, so the delete and export items match the new
		// tab count.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * The dialog is only built here and is not shown; the caller shows it.
	 */
	private Dialog showDeleteFavoritesDialog() {
		AlertDialog deleteProfileDialog = null;
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Dialog_NoActionBar);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

		alertDialogBuilder
				.setTitle(LocalizationManager.getString("settings_delete_myplan_alert_title"))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(LocalizationManager.getString("settings_delete_myplan_alert_message"))
				.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LoggingUtils.logEventInGA("Favorites screen", "Delete", null);
						if (isFavoritesList()) {
							// Favorites deletion also clears session reminders, before the
							// favorite sessions are gone. A notes-only delete leaves them in place.
							SessionReminderManager.getInstance(getActivity()).deleteSesssionReminders();
							deleteFavorites();
						} else if (isNotesList()){
							deleteNotes();
						} else if (isFavoritesAndNotesList()) {
							SessionReminderManager.getInstance(getActivity()).deleteSesssionReminders();
							deleteFavorites();
							deleteNotes();
						}
						// After deletion the meglink is cleared, and both adapters are notified
						// before the full refresh rebuilds the tabs.
						setFragmentMegLink(null);
						getViewPager().getAdapter().notifyDataSetChanged();
						notifyDatasetChanged();
						refreshFavoritesView();
					}
				}).setNegativeButton(LocalizationManager.getString("cancel"), null);

		deleteProfileDialog = alertDialogBuilder.create();
		return (Dialog) deleteProfileDialog;
	}

	private void deleteNotes() {
		NotesManager.getInstance(getActivity()).deleteNotes();
		KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
	}

	private void deleteFavorites() {
		FavoritesManager.getInstance(getActivity()).deleteFavorites();
		// Only deleting favorites posts the plan to the sync service; deleting notes does not.
		SyncMyplanService.executePostMyPlanIfLoggedIn(getActivity());
		KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
	}

	private void refreshFilterAdapterAndActionBar() {
		// The Handler is bound to the calling thread's looper, so the selection runs after the
		// current message finishes rather than at once.
		Handler updateHandler = new Handler();

		updateHandler.post(new Runnable() {

			public void run() {
				// The saved spinner position is applied only while the view exists and the action
				// bar is in list navigation mode.
				if (getView() != null && getActionBar(getActivity()) != null && getActionBar(getActivity()).getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
					getActionBar(getActivity()).setSelectedNavigationItem(spinnerItemSelected);
				}
			}
		});
	}

	private boolean isFavoritesList() {
		return getAlias().equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.name());
	}

	private boolean isNotesList() {
		return getAlias().equals(DatabaseEntityAliases.MY_NOTES_ONLY.name());
	}
	
	/**
	 * Both MY_NOTES_FAVORITES and MY_FAVORITES select the combined mode.
	 */
	private boolean isFavoritesAndNotesList() {
		return getAlias().equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.name())
				|| getAlias().equals(DatabaseEntityAliases.MY_FAVORITES.name());
	}

	private String getAlias() {
		// A null alias counts as favorites-only, so the mode checks never call equals on null.
		return (alias == null) ? DatabaseEntityAliases.MY_FAVORITES_ONLY.name() : alias;
	}

}
