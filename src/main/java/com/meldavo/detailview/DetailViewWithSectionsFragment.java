/*
 * Shows one database entity, identified by a meglink string, as an expandable list whose groups
 * are sections named in a per-alias section list. On resume it restarts one loader for the
 * entity's own row and one loader for each named section. Each section loader uses the section's
 * list index as both its loader id and its group position; share and note sections are added at
 * once without a cursor. Each finished load turns the cursor into a section adapter chosen by
 * name, adds it to the shared DetailViewAdapter, then expands all groups and rebuilds the action
 * bar. The entity row fills contentValues and contactDetails, which the menu builders read to
 * decide which items to show; menu and child clicks are handed to DetailViewActionListenerManager.
 * A broadcast receiver reruns the section loads when an update for the package named android_i18n
 * is installed, or removes the view once the meglink is no longer accessible.
 */
package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInWebviewSectionAdapter;
import com.meldavo.detailview.sections.FeedEntryAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.PortraitAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;

import java.util.List;

/**
 * Detail view fragment that builds its content from sections
 *
 */
public class DetailViewWithSectionsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener{

	/**
	 * The link the fragment was built for; uuid and alias are parsed from it, and it is passed on
	 * to every section query and section adapter.
	 */
	String meglink;

	/**
	 * Loader id of the entity's own row. Section loaders use their index in
	 * detailViewSectionTitlesList as their id, so this id stays distinct from them while the list
	 * holds at most 1000 names.
	 */
	int LOAD_CURSOR_VALUES_FOR_ENTITY = 1000;
	String uuid;
	/**
	 * Entity type; it chooses the section list, the action bar layout and the tables queried. It
	 * must be non-null by onStart, onCreateView and saveInstanceState, which all read it.
	 */
	DatabaseEntityHelper.DatabaseEntityAliases alias;

	/**
	 * Filled once the entity row loads, or lazily by addToContactsMenu; it stays null while uuid
	 * is empty.
	 */
	ContactDetail contactDetails = null;
	/**
	 * Ordered section names. A name's index is both its loader id and the group position passed to
	 * addGroup, so the list must not change after loaders start.
	 */
	List<String> detailViewSectionTitlesList;
	DetailViewAdapter detailViewAdapter;
	DetailViewFloatingGroupExpandableListView listView;
	/**
	 * The list view is given this wrapper, not detailViewAdapter itself.
	 */
	DetailViewWrapperExpandableListAdapter wrapperAdapter;
	/**
	 * Receives the entity values and contact details once they load, and carries out every
	 * child-click and menu action.
	 */
	DetailViewActionListenerManager onClickListenersManager;

	/**
	 * Already passed through getTitleForEntity in setTitle. The title and image-title adapters
	 * read it when their loads finish.
	 */
	private String title;
	/**
	 * Booth locations that have an annotation. It is queried again each time the booth menu is
	 * built and handed to the navigation action; onDestroy closes it.
	 */
	private Cursor locationCursor;
	private ContentValues contentValues;
	/**
	 * Row count of locationCursor at the last menu build; the navigation item appears only when it
	 * is above zero.
	 */
	int locationCount = 0;

	/**
	 * When false, the title and header sections are not built by their own branches in
	 * onLoadFinished.
	 */
	boolean titleShown = true;
	/**
	 * Read only in onCreate, so setDrawerIndicatorVisibility must run before the fragment is
	 * created to have any effect.
	 */
	boolean isDrawerIndicatorVisibile = false;

	/**
	 * The framework re-creates fragments through this constructor. That leaves meglink, uuid and
	 * alias null until restoreInstanceState sets them.
	 */
	public DetailViewWithSectionsFragment(){}

	public DetailViewWithSectionsFragment(String meglink){
		this.meglink = meglink;
		this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		this.alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
	}

	/**
	 * Builds the fragment through the one-argument constructor; uuid and alias end up parsed from
	 * the same meglink as there.
	 */
	public static DetailViewWithSectionsFragment getInstance(String meglink){
		DetailViewWithSectionsFragment fragment = new DetailViewWithSectionsFragment(meglink);
		fragment.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		fragment.alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies whatever setDrawerIndicatorVisibility stored before creation, false by default.
		configureDrawerIndicatorVisibility(isDrawerIndicatorVisibile);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs one view per start, labelled with the alias name and uuid.
		LoggingUtils.logViewInGA("Detail view (" + alias.name() + "):" + uuid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.detail_view_fragment, null);

		// Created per view so the manager matches the current alias and uuid. The entity row and
		// contact details are pushed into it later by onLoadFinished.
		onClickListenersManager = new DetailViewActionListenerManager(getActivity(),alias, uuid);
		// The list is then changed in place by addImageOrTitleSection, before any loader uses its
		// indices.
		detailViewSectionTitlesList = DetailViewSectionManager.getDetailViewSectionTitlesList(alias);
		addImageOrTitleSection();
		boolean kmApp = EventsManager.getInstance().isKMApp();
		detailViewAdapter = new DetailViewAdapter(getActivity(), kmApp);
		detailViewAdapter.setOnClickListenersManager(onClickListenersManager);
		wrapperAdapter = new DetailViewWrapperExpandableListAdapter(detailViewAdapter);
		listView = (DetailViewFloatingGroupExpandableListView) v.findViewById(R.id.detail_view_list);
		listView.setCacheColorHint(0);
		// The footer goes in before setAdapter, which is the order that older ListView versions
		// require for footer views.
		if(EventsManager.getInstance().isKMApp()) {
			listView.addFooterView(getDetailViewFooterView());
		}
		listView.setAdapter(wrapperAdapter);
		listView.setFastScrollEnabled(true);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		listView.setItemsCanFocus(false);
		listView.setOnAdsTitleBarListener(getAdsTitleBarListener());

		listView.setContext(getActivity());
		// In the KM app groups do not float and show no indicator. This fits onGroupClick, which
		// keeps groups from collapsing there.
		if(EventsManager.getInstance().isKMApp()) {
			listView.setFloatingGroupEnabled(false);
			listView.setGroupIndicator(null);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// restartLoader rather than initLoader, so each resume queries the entity row again even
		// when an earlier load already finished.
		getLoaderManager().restartLoader(LOAD_CURSOR_VALUES_FOR_ENTITY, null, this);
		// This also clears every group first, so each resume rebuilds the sections from scratch.
		startLoadersForSections();
		registerBroadcastReceivers();
		// title was already mapped in setTitle and is mapped again here; before any setTitle call
		// it is null.
		getActivity().setTitle(MeglinkUtils.getTitleForEntity(alias,title));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered on the first onResume and unregistered only here; the catch
		// covers unregistering a receiver that is not currently registered.
		unregisterBroadcastReceivers();
		// locationCursor comes from a direct query rather than a loader, so it is closed here by
		// hand.
		if(locationCursor != null){
			locationCursor.close();
			locationCursor = null;
		}
	}

	/*LoaderManager methods*/

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays null when the section's name has no query in DetailViewSectionQueryFactory.
		CursorLoader l = null;
		if(id == LOAD_CURSOR_VALUES_FOR_ENTITY){
			// The entity's own row, matched on its UUID column, first row only.
			l = DBQueriesProvider.getFirstRowQueryForEntity(getActivity(),alias,EntityColumns.UUID, uuid, true).toCursorLoader(getActivity());
		}else{
			// Any other id is a section index handed out by startLoadersForSections.
			String section = detailViewSectionTitlesList.get(id);

			if(section.equalsIgnoreCase("contact_details")){
				// Contact details have their own query, keyed by uuid and alias, separate from the
				// generic section factory.
				DBQuery dbQuery = com.meldavo.database.ContactDetail.getContactDetailDBQueryForEntity(getActivity(), uuid, alias);
				l = dbQuery.toCursorLoader(getActivity());
			}else{
				ListQueryProvider queryProvider = DetailViewSectionQueryFactory.getQueryForDetailViewSection(getActivity(), section, meglink);
				if(queryProvider != null){
					l = DBQueriesProvider.getQueryForListQueryProvider(getActivity(),queryProvider, null, null).toCursorLoader(getActivity());
				}
			}
		}
		return l;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor adds no section, but groups are still expanded and the menu is
		// still rebuilt below.
		if(cursor != null && cursor.getCount() > 0){
			int position = loader.getId();
			if(position == LOAD_CURSOR_VALUES_FOR_ENTITY){
				// Only the first row is used. Its values feed the menu checks in addMyPlanItem,
				// addShareItem and addAnnotationMenu.
				if(cursor.moveToFirst()){
					setContentValues(cursor);
					setContactDetails();
				}
			}else{
				// An exception while building a section is printed and swallowed, so
				// expandSections and the menu refresh still run afterwards.
				try{
					String section = detailViewSectionTitlesList.get(position);
					// Headings come from localized keys formed as tab_title_ plus the section
					// name; for example, "description" reads the key "tab_title_description".
					String sectionTitle = LocalizationManager.getString("tab_title_"+section);
					// Names are compared ignoring case. When titleShown is false, "title" and
					// "header" skip their branches and reach the final else, which asks the
					// generic factory for an adapter.
					if(section.equalsIgnoreCase("image_title")){
						addImageTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}else if(section.equalsIgnoreCase("image")){
						addImageSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}else if(section.equalsIgnoreCase("title") && titleShown){
						addTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}else if(section.equalsIgnoreCase("header") && titleShown){
						// A header section reuses the image-title adapter.
						addImageTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}else if(section.equalsIgnoreCase("session_info")){
						addSessionInfoSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}else if(section.equalsIgnoreCase("description")){
						// The description is shown in a web view or in a text view, depending on
						// the event configuration.
						if(CurrentEventConfigurationProvider.isShowDescriptionInWebviewEnabled()){
							addDescriptionInWebviewSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
						}else{
							addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
						}										
					}else if(section.equalsIgnoreCase("contact_details")){
						addContactDetailsSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}else if(section.equalsIgnoreCase("feed_header")){
						addFeedHeaderSection(cursor,section,position);
					}
					else if(section.equalsIgnoreCase("portrait")){
						addPortraitSection(cursor, section, position, sectionTitle);
					}
					else if(section.equalsIgnoreCase("km_dozent")) {
						addKMDozentSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}
					else if(section.equalsIgnoreCase("km_art")) {
						addKMArtSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}
					else if(section.equalsIgnoreCase("km_themenschwerpunkt")) {
						addKMThemenschwerpunktSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}
					else{
						// Feed enclosures take the related-documents heading instead of their own
						// tab_title key.
						if(section.equalsIgnoreCase("feed_enclosures")){
							sectionTitle = LocalizationManager.getString("tab_title_related_documents");
						}
						addSimpleCursorSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
		// Expands every group present now, including groups added by earlier loads, so the order
		// in which loads finish does not matter.
		expandSections();
		// Rebuilds the action bar, so items that depend on contentValues or contactDetails appear
		// once the entity row is in.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/*end LoaderManager methods*/

	/*List view listeners methods*/

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Outside the KM app a group click toggles the group; in the KM app nothing happens.
		// Returning true in both cases stops the list's own group handling.
		if(!EventsManager.getInstance().isKMApp()) {
			if(parent.isGroupExpanded(groupPosition))
				parent.collapseGroup(groupPosition);
			else
				parent.expandGroup(groupPosition);
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The group's adapter is handed over with the child index. The manager's result tells the
		// list whether the click was consumed.
		MegCursorAdapter cursorAdapter = detailViewAdapter.getGroup(groupPosition);
		return onClickListenersManager.onListChildClickListener(cursorAdapter, childPosition);
	}

	/*end list view listeners methods*/

	/* Public methods*/

	@Override
	public void setTitle(String title){
		// Stores the mapped title. onResume and the title sections read it, so it must be set
		// before they run for the title to show.
		this.title = MeglinkUtils.getTitleForEntity(alias, title);
	}

	public String getUuid(){
		return uuid;
	}

	/**
	 * Must be called before the section loads finish, or title and header sections are already
	 * built.
	 */
	public void setTitleShown(boolean titleShown){
		this.titleShown = titleShown;
	}

	public void setDrawerIndicatorVisibility(boolean visibility){
		isDrawerIndicatorVisibile = visibility;
	}

	/*end public methods*/

	/*Private methods*/

	private void setContactDetails(){
		// With an empty uuid no lookup is done, and contactDetails keeps its previous value, which
		// is null at first.
		if(!TextUtils.isEmpty(uuid)){
			contactDetails = ContactDetail.getContactDetailsForEntity(getActivity(),uuid,alias);
			onClickListenersManager.setContactDetails(contactDetails);
		}
	}

	private void setContentValues(Cursor cursor){
		// A fresh ContentValues per load, so columns from an earlier row do not linger; the
		// listener manager receives the new object.
		contentValues = new ContentValues();
		DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
		onClickListenersManager.setContentValues(contentValues);
	}

	/**
	 * Inserts default sections at the front of the list, except in the KM app. PERSON and SPEAKER
	 * get "image_title" at index 0; any other alias gets "image" at 0 and "title" at 1. Example:
	 * ["description","share"] becomes ["image","title","description","share"], while
	 * ["description","image"] becomes ["description","title","image"]. The contains checks keep a
	 * second onCreateView from inserting twice.
	 */
	private void addImageOrTitleSection(){
		if(detailViewSectionTitlesList != null){
			// no image/title sections are added for the KM App
			if(!EventsManager.getInstance().isKMApp()) {
				// Compares enum names ignoring case rather than the enum values themselves.
				if (alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name())
						|| alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SPEAKER.name())) {
					if (!detailViewSectionTitlesList.contains("image_title")) {
						detailViewSectionTitlesList.add(0, "image_title");
					}
				} else {
					if (!detailViewSectionTitlesList.contains("image")) {
						detailViewSectionTitlesList.add(0, "image");
					}
					if (!detailViewSectionTitlesList.contains("title")) {
						detailViewSectionTitlesList.add(1, "title");
					}
				}
			}
		}
	}

	private void startLoadersForSections(){
		// Clearing first lets this run on every resume and from updateFragment without duplicating
		// groups.
		detailViewAdapter.clearAllChildAdapters();
		if(detailViewSectionTitlesList != null){
			for(String sectionTitle : detailViewSectionTitlesList){
				try{
					// indexOf returns the first match, so a name listed twice gives both entries
					// the same loader id and group position.
					int sectionPosition = detailViewSectionTitlesList.indexOf(sectionTitle);
					// Share and note need no cursor. They are matched exactly, case included, and
					// are added right away rather than through a loader.
					if(sectionTitle.equals("share")){
						String shareTitle = LocalizationManager.getString("tab_title_share");
						addShareSectionAdapterInDetailViewAdapter(sectionTitle, sectionPosition, shareTitle);
					}else if(sectionTitle.equals("note")){
						String noteTitle = LocalizationManager.getString("tab_title_note");
						addNoteSectionAdapterInDetailViewAdapter(sectionTitle, sectionPosition, noteTitle);
					}else{
						// Restarted rather than initialised, so a rerun queries again; the results
						// arrive in onLoadFinished.
						getLoaderManager().restartLoader(sectionPosition, null, this);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}

	private void expandSections(){
		// getGroupCount is read on each pass.
		for(int i = 0 ; i < detailViewAdapter.getGroupCount(); i++){
			listView.expandGroup(i);
		}
	}

	private View getDetailViewFooterView(){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView =  inflater.inflate(R.layout.km_list_category_bottom_shadow, null, false);
		return footerView;
	}

	/*end private methods*/

	/*********************************************
	 ******* Check if object is available ********
	 *********************************************/

	@Override
	public void updateFragment() {
		// Runs when the package update broadcast arrives. If the entity can still be reached, its
		// sections are rebuilt. Otherwise the top fragment in the container is popped, but only
		// when that fragment is a DetailViewWithSectionsFragment.
		boolean detailViewAccessible = DatabaseUtils.isMeglinkAccessible(getActivity(), meglink);
		if(detailViewAccessible){
			try{
				startLoadersForSections();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			BaseFragment lastFragment = (BaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(lastFragment instanceof DetailViewWithSectionsFragment){
				FragmentUtils.removeLastFragmentFromStack(getActivity());
			}
		}
	}

	/*************************************************
	 *************detail view sections adapters*******
	 *************************************************/

	private void addContactDetailsSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		// Contact details are fed from the cursor and the alias through initContactDetails rather
		// than swapCursor, and the section is tagged as CONTACT_DETAIL.
		ContactDetailAdapter adapter = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
		adapter.initContactDetails(cursor, alias);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		adapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Each cursor-backed section follows the same steps: attach the cursor, set heading, name and
	 * meglink, insert at the section's list index, then notify the adapter.
	 */
	private void addDescriptionInWebviewSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		DescriptionInWebviewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInWebViewSectionAdapter(getActivity(), EntityColumns.DESCRIPTION);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.DESCRIPTION);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		// Title sections also get the stored title, so setTitle must have run before this load
		// finishes.
		TitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getTitleSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		adapter.setTitle(title);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addSessionInfoSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		SessionInfoSectionAdapter adapter = DetailViewSectionAdapterFactory.getSessionInfoSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addImageSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		// Image sections are tagged with the fragment's own alias.
		ImageSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setDetailSectionEntity(alias);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		ImageTitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageTitleSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		adapter.setTitle(title);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setDetailSectionEntity(alias);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Built without a cursor; startLoadersForSections calls it directly.
	 */
	private void addShareSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle){
		SingleButtonAdapter adapter = DetailViewSectionAdapterFactory.getShareSection(getActivity(), meglink);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addNoteSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle){
		MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getNoteSection(getActivity(), meglink);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addFeedHeaderSection(Cursor c ,String section, int sectionPosition){
		// The feed header is tagged as EVENT_NEWS and gets no heading.
		FeedEntryAdapter adapter = DetailViewSectionAdapterFactory.getFeedHeaderSection(getActivity());
		adapter.swapCursor(c);
		adapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();		
	}
	private void addPortraitSection(Cursor cursor ,String section, int sectionPosition, String sectionTitle){
		// Built directly with detailViewAdapter. addGroup's return value is handed back so the
		// adapter knows its own group position.
		PortraitAdapter adapter = new PortraitAdapter(getActivity(),detailViewAdapter);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		int positionInVector = detailViewAdapter.addGroup(sectionPosition, adapter);
		adapter.setGroupPosition(positionInVector);
		detailViewAdapter.notifyDataSetChanged();
	}
	private void addKMThemenschwerpunktSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		// The three KM sections reuse the text-view description adapter, each bound to a different
		// column instead of the description.
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_THEMENSCHWERPUNKT);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}
	private void addKMArtSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_ART);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}
	private void addKMDozentSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_DOZENT);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}
	private void addSimpleCursorSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle){
		// The factory may return null for a name it does not know; then nothing is added for that
		// section.
		MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getDetailViewSectionAdapter(getActivity(), section, meglink);
		if(adapter != null){
			// Uses changeCursor, unlike the swapCursor calls in the other builders.
			adapter.changeCursor(cursor);
			adapter.setDetailSectionTitle(sectionTitle);
			adapter.setDetailSection(section);
			adapter.setQueryProvider(adapter.getQueryProvider());
			adapter.setUuidFromMeglink(meglink);
			detailViewAdapter.addGroup(sectionPosition, adapter);
			detailViewAdapter.notifyDataSetChanged();
		}
	}

	/*************************************************
	 *********** end detail view sections adapters*****
	 *************************************************/

	/********action bar methods********/

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// A null entity leaves only the items added by the superclass.
		EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(alias);
		if(entity != null){
			if(!EventsManager.getInstance().isKMApp()) {
				switch (entity) {
					case BOOTH:
						configureBoothMenu(menu);
						break;
					case SESSION:
						configureSessionMenu(menu);
						break;
					case PRODUCT:
						configureProductMenu(menu);
						break;
					case MORE_TAB:
						configureMoreTabMenu(menu);
						break;
					case PERSON:
						configurePersonMenu(menu);
						break;
					case LOCATION:
						configureLocationMenu(menu);
						break;
				}
			}else {
				// In the KM app only booths get an item, the calendar one.
				switch(entity) {
					case BOOTH:
						addCalendarMenu(menu);
						break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemActionPerformed = false;
		if(item.getItemId() == android.R.id.home){
			getActivity().onBackPressed();
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.myplanIndicator){
			onClickListenersManager.onFavoritesClickListener();
			// The menu is rebuilt so the My Plan icon switches between its on and off drawables.
			getActivity().supportInvalidateOptionsMenu();
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.note_indicator){
			onClickListenersManager.onNotesClickListener();
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.email){
			onClickListenersManager.onEmailClickListener();
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.share){
			onClickListenersManager.onShareClickListener();
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.add_to_contacts){
			onClickListenersManager.onAddToContactsClickListener();
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.add_to_calendar){
			onClickListenersManager.onAddToCalendarClickListener(alias);
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.navigation_button){
			// Without a location cursor or a uuid, the tap is consumed with no action.
			if(locationCursor != null && uuid != null){
				onClickListenersManager.onNavigationClickListener(locationCursor,uuid);
			}
			itemActionPerformed = true;
		}else if(item.getItemId() == R.id.location_holder){
			onClickListenersManager.onAnnotationClickListener();
			itemActionPerformed = true;
		}
		// Items not handled here fall through to BaseFragment.
		if(!itemActionPerformed)
			itemActionPerformed = super.onOptionsItemSelected(item);
		return itemActionPerformed;
	}

	/*********************************************
	 * ACTION BAR MENU CONFIGURATIONS
	 ********************************************/

	private void configureBoothMenu(ActionBarMenu menu){
		// Booth: the basic items first, then navigation, add to contacts and calendar.
		addBasicMenu(menu);
		addMapNavigationMenu(menu);
		addToContactsMenu(menu);
		addCalendarMenu(menu);
	}

	private void configureSessionMenu(ActionBarMenu menu){

		addMyPlanItem(menu);
		addNotesMenuItem(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
		if(!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
		addShareItem(menu);
		addCalendarMenu(menu);
	}

	private void configureProductMenu(ActionBarMenu menu) {
		addBasicMenu(menu);
		addToContactsMenu(menu);

	}

	private void configureMoreTabMenu(ActionBarMenu menu) {
		if(!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}

	private void configurePersonMenu(ActionBarMenu menu) {
		addBasicMenu(menu);
		addToContactsMenu(menu);
	}

	private void configureLocationMenu(ActionBarMenu menu) {
		addAnnotationMenu(menu);
		if(!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}

	private void addBasicMenu(ActionBarMenu menu){
		addMyPlanItem(menu);
		addNotesMenuItem(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
		addShareItem(menu);
		if(!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}

	/*********************************************
	 * NOTE ITEM ACTION BAR MENU
	 ********************************************/

	private int getNoteColor(){
		// Chooses the colour passed with the note icon once a note exists. If the two event
		// colours are equal, the result is yellow, or blue when both are yellow. If they differ,
		// the result is blue when the secondary colour is yellow, yellow when it is white, and the
		// secondary colour otherwise. Example: primary blue with secondary white gives yellow;
		// primary blue with secondary red gives red.
		int note_color;
		int primary_color = CurrentEventConfigurationProvider.getEventPrimaryColor();
		int secondary_color = CurrentEventConfigurationProvider.getEventSecondaryColor();
		if(secondary_color == primary_color){
			if(secondary_color != Color.YELLOW){
				note_color = Color.YELLOW;
			}else{
				note_color = Color.BLUE;
			}
		}else{
			if(secondary_color == Color.YELLOW){
				note_color = Color.BLUE;
			}else{
				if(secondary_color == Color.WHITE){
					note_color = Color.YELLOW;
				}else{
					note_color = secondary_color;
				}
			}
		}
		return note_color;
	}

	/**
	 * xml is the show-as-action flag. Entities that cannot have notes get no item; an object that
	 * already has a note gets its icon along with getNoteColor's colour.
	 */
	private void addNotesMenuItem(ActionBarMenu menu, int xml){
		String text = LocalizationManager.getString("menu_section_meg_mynotes");
		if(NotesManager.getInstance(getActivity()).canEntityHaveNotes(alias)){
			if(NotesManager.getInstance(getActivity()).objectHasNote(alias, uuid)){
				menu.add(1, R.id.note_indicator, 1, text).setIcon(R.drawable.action_note,getNoteColor()).setTitle(text).setShowAsAction(xml);
			}else{
				menu.add(1, R.id.note_indicator, 1, text).setIcon(R.drawable.action_note).setTitle(text).setShowAsAction(xml);
			}
		}
	}

	/*********************************************
	 * MY PLAN ACTION BAR MENU
	 ********************************************/

	private void addMyPlanItem(ActionBarMenu menu){

		// Needs the entity row loaded; before that contentValues is null and no item is added.
		if(contentValues != null && FavoritesManager.getInstance(getActivity()).entityCanBeAddedToFavorites(alias)){
			boolean showFavorite = true;
			// In the KM app, PEOPLE and PERSON entities get no My Plan item.
			if(EventsManager.getInstance().isKMApp() && (alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name()) || alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name()))) {
				showFavorite = false;
			}
			if(showFavorite) {
				boolean isFavorited = FavoritesManager.getInstance(getActivity()).itemIsInFavorites(alias, uuid);
				String favorite = LocalizationManager.getString("menu_section_meg_myplan");
				int favIcon=isFavorited?R.drawable.action_myplan_on:R.drawable.action_myplan_off;
				menu.add(1, R.id.myplanIndicator, 1, favorite).setIcon(favIcon).setTitle(favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	/*********************************************
	 * SHARE ACTION BAR MENU
	 ********************************************/

	private void addShareItem(ActionBarMenu menu){
		// Shown only when the loaded row has a non-null title column.
		if(contentValues != null && contentValues.get(EntityColumns.TITLE) != null){
			String text = LocalizationManager.getString("share");
			menu.add(1, R.id.share, 1, text).setIcon(R.drawable.action_share).setTitle(text).setShowAsAction(8);
		}
	}

	/*********************************************
	 * ADD TO CONTACTS ACTION BAR MENU
	 ********************************************/

	private void addToContactsMenu(ActionBarMenu menu){
		// Loads contact details on demand when the menu is built before the entity row has
		// finished loading.
		if(contactDetails == null){
			setContactDetails();
		}
		if(contactDetails != null){
			String addToContacts = LocalizationManager.getString("add_to_contacts");
			menu.add(1, R.id.add_to_contacts, 1, addToContacts).setIcon(R.drawable.action_add_to_contacts).setTitle(addToContacts).setShowAsAction(8);

			// The email item needs at least one address.
			if(contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0){
				String mailTitle = LocalizationManager.getString("email");
				menu.add(1, R.id.email, 1, mailTitle).setIcon(R.drawable.action_email).setTitle(mailTitle).setShowAsAction(8);
			}
		}
	}

	/*********************************************
	 * MAP NAVIGATION ACTION BAR MENU
	 ********************************************/

	private void addMapNavigationMenu(ActionBarMenu menu){
		if(CurrentEventConfigurationProvider.isMapNavigationEnabled()){
			// One row per booth location that has an annotation.
			String[] projection = new String[]{EntityColumns.UUID, EntityColumns.ANNOTATION};
			// quotes inside the uuid are doubled so it stays a single SQL literal
			String escapedUuid = uuid == null ? null : uuid.replace("'", "''");
			// Selection: the booth column equals the uuid and the annotation is not null. A null
			// uuid is concatenated as the text null inside the quotes.
			String query = EntityColumns.BOOTH + "='" + escapedUuid + "' and " + EntityColumns.BOOTH_LOCATION.ANNOTATION + " not null";

			// The menu is rebuilt on every invalidate, so the cursor from the previous build is
			// closed before it is replaced.
			if(locationCursor != null && !locationCursor.isClosed()){
				locationCursor.close();
			}
			locationCursor = DBQueriesProvider.getBoothLocationQuery(getActivity(), null, query, projection).toCursor(getActivity());
			if(locationCursor != null){
				locationCount = locationCursor.getCount();
				if(locationCount > 0)
					menu.add(1, R.id.navigation_button, 1, LocalizationManager.getString("navigate")).setIcon(R.drawable.action_navigation).setTitle(LocalizationManager.getString("navigate")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	/*********************************************
	 * CALENDAR ACTION BAR MENU
	 ********************************************/

	private void addCalendarMenu(ActionBarMenu menu){
		String text = LocalizationManager.getString("add_to_calendar");
		menu.add(1, R.id.add_to_calendar, 1, text).setIcon(R.drawable.action_add_to_calendar).setTitle(text).setShowAsAction(8);
	}

	private void addAnnotationMenu(ActionBarMenu menu){
		// Shown only when the loaded row has a non-empty annotation.
		if(contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(((EntityColumns.LOCATION) null).ANNOTATION))){
			String location = LocalizationManager.getString("location");
			menu.add(1,R.id.location_holder,1,location).setIcon(R.drawable.action_location).setTitle(location).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	/************************************************
	 ************* Event updates methods **************
	 ************************************************/

	private void registerBroadcastReceivers(){
		// Guards against registering twice, since onResume calls this every time while only
		// onDestroy unregisters.
		if (receiversRegistered) {
			return;
		}
		receiversRegistered = true;
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
	}

	private void unregisterBroadcastReceivers(){
		try{
			if(broadcastReceiver != null){
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		}catch(Exception ex){
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
		// Reset even when unregistering threw, so a later register call goes through.
		receiversRegistered = false;
	}

	// Tells whether the receivers are currently registered with the activity
	private boolean receiversRegistered = false;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to this action when its package extra is android_i18n; other packages
			// are ignored.
			if(intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")){
				String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				if(packageName.equals("android_i18n")){
					updateFragment();
				}
			}
		}
	};

	/********************************************
	 **************** save/restore instance *****
	 ********************************************/

	@Override
	public void saveInstanceState(Bundle outState) {
		// Only meglink, alias and uuid go into the bundle; alias is stored by its name.
		outState.putString("meglink", meglink);
		outState.putString("alias", alias.name());
		outState.putString("uuid", uuid);
		super.saveInstanceState(outState);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// A null bundle leaves the fields as they are.
		if(savedInstanceState != null){
			meglink = savedInstanceState.getString("meglink");
			uuid = savedInstanceState.getString("uuid");
			// The alias is resolved back from its stored name.
			alias = DatabaseEntityHelper.resolveToDatabaseEntity(savedInstanceState.getString("alias"));
		}
	}

	/********************************************
	 *************** end save/restore instance **
	 ********************************************/

}
