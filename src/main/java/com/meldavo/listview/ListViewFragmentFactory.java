/*
 * Builds the list screen for each kind of database entity and returns a BaseFragment, most often a
 * ListViewFragment backed by cursor adapters. The two public entry points switch on the entity
 * alias, call a private builder, and then finish the result. The favorites path marks it as a
 * favorites list, sets the empty-list text and may add a filter header. The plain path works out a
 * title from the meglink or from localized strings. Most builders run in the same order: create
 * the fragment from the meglink, set ad flags through setupBanners, fill each adapter's
 * ListQueryProvider, register the adapters, attach a click listener and optionally append a bottom
 * banner section. Building booth and product lists also reads and writes static flags in MapUtils.
 */
package com.meldavo.listview;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.BoothLocationAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ViewLayoutAsSection;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.favorites.FavoritesTabViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.utils.MeglinkUtils;

import java.util.List;

/**
 * Class that assists in instantiating {@link ListViewFragment} for various entities.
 */
public class ListViewFragmentFactory {

    /**
     * Returns a filtered and sorted list from the database based on the type of filtering specified by the client.
     *
     * @param activity              The activity to which the List Fragment will be attached
     * @param entityAlias           The type of entity whose list will be returned
     * @param query                 Optional query for filtering content, if any
     * @param showRecommendation    Whether a recommendation section should be displayed at the top of the list
     * @param meglink               Meglink of the list
     * @param filterType            The type of filter that will be applied
     * @param favoriteListType      The type of Favorites the list is for (all, notes only, favorites only )
     * @return                      The list of filtered entities
     */
    public static BaseFragment getFavoritesListFragment(FragmentActivity activity, DatabaseEntityAliases entityAlias, String query, boolean showRecommendation, String meglink, FavoritesFilterType filterType, DatabaseEntityAliases favoriteListType) {
        // Stays null when no case matches or when the document list is withheld; the method then
        // returns null and skips all of the favorites setup below.
        BaseFragment fragment = null;
        // Logs a view named from the alias's string form, so SESSION gives List view (SESSION)
        // unless the enum overrides toString.
        LoggingUtils.logViewInGA("List view (" + entityAlias.toString() + ")");
        // Set only for sessions, booths and KM-app products, whose builders section and sort by
        // the favorites filter type; it later gates the filter header adapter.
        boolean showFilterHeader = false;
        switch (entityAlias) {
            case SESSION:
                // Filtered builders receive filterType and the alias so that the favorites filter
                // chooses the section and sort columns.
                fragment = getFilteredSessionsListFragment(activity, query, meglink, filterType, entityAlias);
                showFilterHeader = true;
                break;
            case BOOTH:
                fragment = getFilteredExhibitorsListFragment(activity, query, showRecommendation, meglink, filterType, entityAlias);
                showFilterHeader = true;
                break;
            case DOCUMENT:
                // Unlike getListViewFragment, this path never shows the authentication dialog. An
                // unauthenticated user instead gets a list narrowed by documentsQuery, or no list
                // at all.
                if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
                    SharedPreferences sp = EventsManager.getEventSharedPreferences(activity);
                    // The key is the alias string plus _authenticated, for example
                    // DOCUMENT_authenticated with the default enum toString; it reads false when
                    // nothing has been stored.
                    boolean authenticated = sp.getBoolean(entityAlias + "_authenticated", false);
                    if(authenticated) {
                        // An authenticated user gets the document list filtered only by the
                        // caller's query.
                        fragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                    } else {
                        // documentsQuery supplies the extra condition used for unauthenticated
                        // users. If it is empty, no fragment is built and the method returns null.
                        String documentsQuery = DBQueriesProvider.documentsQuery(activity);
                        if(!TextUtils.isEmpty(documentsQuery)) {
                            // Joins the two conditions. A null or empty query becomes just
                            // documentsQuery, while query a=1 with documentsQuery b becomes a=1
                            // and b.
                            query = TextUtils.isEmpty(query) ? documentsQuery : query + " and " + documentsQuery;
                            fragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                        }
                    }
                } else {
                    fragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                }
                break;
            case PRODUCT://filtered
                // In the KM app, products use the filtered favorites builder and get a filter
                // header; otherwise the plain products list is reused without favorites
                // sectioning.
                if (EventsManager.getInstance().isKMApp()) {
                    fragment = getFilteredProductsListFragment(activity, query, showRecommendation, meglink, filterType, entityAlias);
                    showFilterHeader = true;
                } else {
                    fragment = getProductsListFragment(activity, query, showRecommendation, meglink);
                }
                break;
            case PERSON:
                fragment = getPeopleListFragment(activity, query, meglink);
                break;
            case ATTENDEES:
                // The attendees builder sets its own favorites flag and search query and returns
                // an AttendeesListFragment instead of using the shared list builders.
                fragment = getAttendeesListFragment(query);
                break;
            case BRAND:
                fragment = getBrandsListFragment(activity, query, meglink);
                break;
            // Any other alias leaves fragment null.
            default:
                break;
        }

        // Only ListViewFragment results get the entity, favorites flag, empty text and filter
        // header; other fragment types are returned as built.
        if (fragment instanceof ListViewFragment) {
            ((ListViewFragment) fragment).setEntity(entityAlias);
            ((ListViewFragment) fragment).setIsFavoritesList(true);
            // favoriteListType must be non-null here because name() is called on it. Comparing
            // enum names picks the notes text for MY_NOTES_ONLY and the plan text for every other
            // type.
            if (favoriteListType.name().equalsIgnoreCase(DatabaseEntityAliases.MY_NOTES_ONLY.name())) {
                fragment.setEmptyListText(LocalizationManager.getString("empty_notes_text"));
            } else {
                fragment.setEmptyListText(LocalizationManager.getString("empty_myPlan_text"));
            }
            // The header is added only in the KM app, only for entities that set showFilterHeader,
            // and only when the entity has at least one filter item.
            if (EventsManager.getInstance().isKMApp() && showFilterHeader) {
                List<FavoritesFilterItem> favoritesFilterList = ListViewFragmentUtils.getFavoritesFilterListForEntity(activity, entityAlias);
                if(favoritesFilterList.size() > 0) {
                    ((ListViewFragment) fragment).setFilterAdapter(ListViewFragmentUtils.getListViewHeaderAdapterForFavoriteEntity(activity, favoritesFilterList));
                }
            }
            ((ListViewFragment) fragment).setFavoriteListType(favoriteListType);
        }

        return fragment;
    }

    /**
     * Returns the list fragment for the entity and sets the given title on it.
     *
     * @param activity              The activity to which the List Fragment will be attached
     * @param entityAlias           The type of entity whose list will be returned
     * @param query                 Optional query for filtering content, if any
     * @param showRecommendation    Whether a recommendation section should be displayed at the top of the list
     * @param meglink               Meglink of the list
     * @param listTitle             Title to set on the fragment, if not null
     * @return                      The list fragment, or null if none is available
     */
    public static BaseFragment getListViewFragment(FragmentActivity activity, DatabaseEntityAliases entityAlias, String query, boolean showRecommendation, String meglink, String listTitle) {
        // Builds the list through the five-argument overload, which already sets its own title.
        // The caller's title replaces it only when both the fragment and listTitle are non-null,
        // so a null listTitle keeps the derived title.
        BaseFragment fragment = getListViewFragment(activity, entityAlias, query, showRecommendation, meglink);
        if (fragment != null && listTitle != null) {
            fragment.setTitle(listTitle);
        }
        return fragment;
    }


    /**
     * Returns an unfiltered list from the database
     *
     * @param activity              The activity to which the List Fragment will be attached
     * @param entityAlias           The type of entity whose list will be returned
     * @param query                 Optional query for filtering content, if any
     * @param showRecommendation    Whether a recommendation section should be displayed at the top of the list
     * @param meglink               Meglink of the list
     * @return                      The list fragment, or null if none is available
     */
    public static BaseFragment getListViewFragment(FragmentActivity activity, DatabaseEntityAliases entityAlias, String query, boolean showRecommendation, String meglink) {
        LoggingUtils.logViewInGA("List view (" + entityAlias.toString() + ")");
        BaseFragment fragment = null;
        String listTitle = null;
        // A meglink containing lists points at a configurable list, so its uuid is extracted and
        // the list's menu title is read from the database. The branches below override this title
        // only when the meglink does not contain lists.
        if (meglink != null) {
            if (meglink.contains("lists")) {
                String listUuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
                listTitle = DatabaseUtils.getMenuItemTitleFromDatabase(activity, listUuid, DatabaseEntityHelper.DatabaseEntityAliases.LISTS);
            }
        }
        // The switch has no default, so aliases not listed return null. TRACK and the favorites
        // aliases set no title of their own and keep the lists lookup result, which is null for
        // any other meglink.
        switch (entityAlias) {
            case SESSION:
                // Sessions use SessionsViewFragment rather than a ListViewFragment, so the
                // setEntity call below is skipped for them.
                fragment = getAllDaySessionsListFragment(meglink, query);
                if (meglink != null) {
                    if (!meglink.contains("lists")) {
                        listTitle = LocalizationManager.getString("menu_section_your_event_sessions");
                    }
                }
                break;
            case BOOTH:
                // When MapUtils.highlightMaps is 1, the fragment is cast to ListViewFragment to
                // add a show-map button on the right of the list header; getExhibitorsListFragment
                // always returns that type.
                fragment = getExhibitorsListFragment(activity, query, showRecommendation, meglink);

                //Check for adding map here.
                if (MapUtils.highlightMaps == 1) {
                    ((ListViewFragment) fragment).setListHeaderRightButtonParameters(true, LocalizationManager.getString("map_action_show_map"), R.drawable.km_menu_icons_maps_normal);
                    // comingFromProduct is shared static state, set to false here and to true in
                    // the PRODUCT branch, so it reflects whichever of the two lists was last built
                    // with maps highlighted.
                    MapUtils.comingFromProduct = false;
                }
                if (meglink != null) {
                    if (!meglink.contains("lists")) {
                        listTitle = LocalizationManager.getString("menu_section_your_event_exhibitors");
                    }
                }
                break;
            case DOCUMENT:
                if (meglink != null) {
                    if (!meglink.contains("lists")) {
                        listTitle = LocalizationManager.getString("menu_section_your_event_documents");
                    }
                }
                // With password protection on and the stored flag false, the authentication dialog
                // is shown with the alias, query and meglink, and fragment stays null. The title
                // picked above is then never applied, because the final null check skips it.
                if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
                    SharedPreferences sp = EventsManager.getEventSharedPreferences(activity);
                    boolean authenticated = sp.getBoolean(entityAlias + "_authenticated", false);
                    if(authenticated) {
                        fragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                    } else {
                        MegDialogManager.showDocumentsAuthenticationDialog(activity, entityAlias, query, meglink);
                    }
                } else {
                    fragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                }
                break;
            case PRODUCT://unfitered
                fragment = getProductsListFragment(activity, query, showRecommendation, meglink);
                //Check if maps enabled
                if (MapUtils.highlightMaps == 1) {
                    ((ListViewFragment) fragment).setListHeaderRightButtonParameters(true,  LocalizationManager.getString("map_action_show_map"), R.drawable.km_menu_icons_maps_normal);
                    // Does the same as the booth branch but records true instead of false.
                    MapUtils.comingFromProduct = true;
                }
                if (meglink != null) {
                    if (!meglink.contains("lists")) {
                        listTitle = LocalizationManager.getString("menu_section_your_event_products");
                    }
                }
                break;
            // PEOPLE, SPEAKER and PERSON share the person list and the speakers title.
            case PEOPLE://unfiltered
            case SPEAKER:
            case PERSON:
                fragment = getPeopleListFragment(activity, query, meglink);
                if (meglink != null) {
                    if (!meglink.contains("lists")) {
                        listTitle = LocalizationManager.getString("menu_section_your_event_speakers");
                    }
                }
                break;
            case BRAND:
                fragment = getBrandsListFragment(activity, query, meglink);
                if (meglink != null) {
                    if (!meglink.contains("lists")) {
                        listTitle = LocalizationManager.getString("menu_section_your_event_brands");
                    }
                }
                break;
            case MY_NOTES_FAVORITES:
            case MY_NOTES_ONLY:
            case MY_FAVORITES_ONLY:
            case MY_FAVORITES:
                // All four favorites aliases open the tabbed favorites screen with the alias and
                // meglink. No title is set here, so the lists lookup result or null is applied.
                fragment = FavoritesTabViewFragment.newInstance(entityAlias, meglink);
                break;
            // Top sponsors reuse the exhibitors builder, without the map button, and setEntity
            // below records TOP_SPONSOR instead of BOOTH.
            case TOP_SPONSOR:
                fragment = getExhibitorsListFragment(activity, query, showRecommendation, meglink);
                if (meglink != null) {
                    if (!meglink.contains("lists")) {
                        listTitle = LocalizationManager.getString("menu_section_your_event_top_sponsors");
                    }
                }
                break;
            case TRACK:
                fragment = getTracksListFragment(activity, query, meglink);
                break;
            // For LISTS the title always comes from the meglink's uuid, whether or not the meglink
            // contains lists.
            case LISTS:
                fragment = getFlexibleListsListFragment(activity, query, meglink);
                String listUuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
                listTitle = DatabaseUtils.getMenuItemTitleFromDatabase(activity, listUuid, DatabaseEntityHelper.DatabaseEntityAliases.LISTS);
                break;
            case PRODUCT_CATEGORY:
                fragment = getProductCategoriesListFragment(activity, query, meglink);
                listTitle = LocalizationManager.getString("menu_section_your_event_categories");
                break;
            case EVENT_NEWS:
                fragment = getEventNewsListFragment(activity, meglink);
                listTitle = LocalizationManager.getString("menu_section_notifications_eventnews");
                break;
            case MAP:
                // MAP returns a map fragment directly, so no adapters are built and setEntity is
                // skipped.
                fragment = new MapParentViewFragment();
                listTitle = LocalizationManager.getString("menu_section_your_event_maps");
                break;
            // For LOCATION the query argument is passed as the booth uuid, with no navigation
            // meglink and with toolbar search shown.
            case LOCATION:
                fragment = getLocationsListFragment(activity, query, meglink, null, true);
                listTitle = LocalizationManager.getString("multiple_locations");
                break;
        }

        // setEntity runs after building so the fragment keeps the caller's alias, which can differ
        // from the alias the builder used; for example TOP_SPONSOR is built as BOOTH.
        if (fragment instanceof ListViewFragment) {
            ((ListViewFragment) fragment).setEntity(entityAlias);
        }

        // The title is set even when it is null, which replaces any title the fragment already
        // had.
        if (fragment != null) {
            fragment.setTitle(listTitle);
        }
        return fragment;
    }

    /**
     * Brands use a single adapter with swipeable cells, sectioned by first letter. setupBanners
     * turns off both ad options because the alias is not BOOTH.
     */
    private static BaseFragment getBrandsListFragment(FragmentActivity activity, String query, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.BRAND);

        // Each cursor adapter in this class is registered twice: addListQueryProvider registers it
        // as a source of query settings, and addAdapter adds its rows to the list.
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BRAND);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        cursorAdapter.setCellSwipeEnabled(true);
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);

        // The bottom banner section is a fixed layout added after the cursor adapter when the
        // event configuration enables bottom banner ads.
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Event news uses one adapter with the factory's default query, takes no search query and has
     * no banner setup at all.
     */
    private static ListViewFragment getEventNewsListFragment(FragmentActivity activity, String meglink) {
        ListViewFragment list = com.meldavo.listview.ListViewFragment.newInstance(meglink);

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.EVENT_NEWS);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Exhibitor list with an optional recommended section first. When areRecommendedEnabled is
     * true, two BOOTH adapters are added: one limited to recommended rows, then the full list by
     * first letter, so recommended booths appear in both.
     */
    private static ListViewFragment getExhibitorsListFragment(FragmentActivity activity, String query, boolean areRecommendedEnabled, String meglink) {
        ListViewFragment list = com.meldavo.listview.ListViewFragment.newInstance(meglink);

        setupBanners(list, DatabaseEntityAliases.BOOTH);

        if (areRecommendedEnabled) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            // Builds the recommended condition. With query x it becomes the recommended column,
            // then =1 and  x (with two spaces); with an empty or null query it is only the =1
            // condition.
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED)
                    .append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ")
                        .append(query);
            }
            listQuery.query = queryBuilder.toString();
            // This section groups rows by the recommended column and uses the booth recommended
            // sort order.
            listQuery.sectionColumnName = ((EntityColumns.BOOTH) null).RECOMMENDED;
            listQuery.sortOrder = DatabaseEntityHelper.getRecommendedSortOrder(DatabaseEntityAliases.BOOTH);
            cursorAdapter.setCellSwipeEnabled(true);
            cursorAdapter.setDisplaySection(true, ((EntityColumns.BOOTH) null).RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }

        // The main adapter keeps the caller's query unchanged, including null.
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        cursorAdapter.setCellSwipeEnabled(true);
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);


        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Favorites version of the exhibitor list. The main adapter is marked as a favorites adapter,
     * and its section column, filter column and sort order all come from the favorites filter type
     * for the given alias.
     */
    private static ListViewFragment getFilteredExhibitorsListFragment(FragmentActivity activity, String query, boolean areRecommendedEnabled, String meglink, FavoritesFilterType filterType, DatabaseEntityAliases entityAlias) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);

        setupBanners(list, DatabaseEntityAliases.BOOTH);

        if (areRecommendedEnabled) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED)
                    .append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ")
                        .append(query);
            }
            listQuery.query = queryBuilder.toString();
            // Unlike the unfiltered builder, this recommended block sets no sort order and keeps
            // whatever the factory provided.
            listQuery.sectionColumnName = ((EntityColumns.BOOTH) null).RECOMMENDED;
            cursorAdapter.setCellSwipeEnabled(true);
            cursorAdapter.setDisplaySection(true, ((EntityColumns.BOOTH) null).RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        // Only the main adapter is marked as a favorites adapter; the recommended adapter is not.
        cursorAdapter.setIsFavoritesAdapter(true);
        listQuery.query = query;
        // The section and filter columns use the same helper result, so rows are grouped by the
        // column the filter type selects. The sort order comes from a separate helper for the same
        // alias and filter type.
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(entityAlias, filterType);
        listQuery.filterColumn = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType);
        // entity is fixed to BOOTH whatever alias is passed in.
        listQuery.entity = DatabaseEntityAliases.BOOTH;
        cursorAdapter.setCellSwipeEnabled(true);
        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType));
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);


        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());

        return list;
    }

    /**
     * Configurable lists. Here the bottom banner section is added before the cursor adapter,
     * unlike in the other builders, and the adapter keeps the factory's sort order and sections.
     */
    private static ListViewFragment getFlexibleListsListFragment(FragmentActivity activity, String query, String meglink) {
        ListViewFragment listViewFragment = com.meldavo.listview.ListViewFragment.newInstance(meglink);
        setupBanners(listViewFragment, DatabaseEntityAliases.LISTS);
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            listViewFragment.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.LISTS);
        ListQueryProvider listQueryProvider = cursorAdapter.getQueryProvider();
        listQueryProvider.query = query;
        listViewFragment.addListQueryProvider(cursorAdapter);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Tracks set only the query on one adapter; sort order and sections stay as the factory made
     * them, and no bottom banner is added.
     */
    private static ListViewFragment getTracksListFragment(FragmentActivity activity, String query, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.TRACK);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.TRACK);
        cursorAdapter.getQueryProvider().query = query;
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Product categories are sorted by the entity's sort order and sectioned by first letter,
     * using the same column for the provider and the display. Cells are not made swipeable.
     */
    private static ListViewFragment getProductCategoriesListFragment(FragmentActivity activity, String query, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.PRODUCT_CATEGORY);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT_CATEGORY);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);
        listQuery.sectionColumnName = EntityColumns.FIRST_LETTER;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        return list;
    }

    /**
     * Documents with an optional recommended section first. Both adapters use the document sort
     * order, and cells are not made swipeable.
     */
    private static ListViewFragment getDocumentsListFragment(FragmentActivity activity, String query, boolean showRecommendations, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.DOCUMENT);
        if (showRecommendations) {

            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.DOCUMENT);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED)
                    .append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ")
                        .append(query);
            }

            listQuery.query = queryBuilder.toString();
            listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.DOCUMENT);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
        // entity is set on the main adapter's query provider only, not on the recommended one.
        listQuery.entity = DatabaseEntityAliases.DOCUMENT;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }


        return list;
    }

    /**
     * Favorites sessions list: one favorites adapter, sectioned and sorted by the filter type.
     * Banners follow the passed alias, which is SESSION when called from getFavoritesListFragment,
     * so ads are off.
     */
    private static BaseFragment getFilteredSessionsListFragment(FragmentActivity activity, String query, String meglink, FavoritesFilterType filterType, DatabaseEntityAliases entityAlias) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, entityAlias);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.SESSION);
        cursorAdapter.setIsFavoritesAdapter(true);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.entity = DatabaseEntityAliases.SESSION;
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(entityAlias, filterType);
        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType));
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Passes the meglink and query to SessionsViewFragment; no banners or adapters are configured
     * here.
     */
    private static BaseFragment getAllDaySessionsListFragment(String meglink, String query) {
        SessionsViewFragment fragment = SessionsViewFragment.newInstance(meglink, query);
        return fragment;
    }

    /**
     * @param uuid               uuid of the booth whose locations are listed
     * @param navigationMeglink  is the meglink for navigating to booth detail page
     */
    public static ListViewFragment getLocationsListFragment(FragmentActivity activity, String uuid, String meglink, String navigationMeglink, boolean showToolbarSearch) {
        // Lists the locations of one booth. The inline search box is always hidden, and toolbar
        // search follows showToolbarSearch.
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setShowSearchBox(false);
        list.setShowToolbarSearch(showToolbarSearch);
        setupBanners(list, DatabaseEntityAliases.LOCATION);

        // The KM app swaps the default item layout for its own.
        int layout = R.layout.theme_tradeshow_list_item_myplan_common;
        if (EventsManager.getInstance().isKMApp()) {
            layout = R.layout.km_list_item_common;
        }
        // Builds BoothLocationAdapter directly instead of through AdapterFactory, passing null and
        // empty column and view arrays, and attaches a newly created ListQueryProvider instead of
        // one taken from the adapter.
        CustomSimpleCursorAdapter locationAdapter = new BoothLocationAdapter(activity, layout, null, new String[]{}, new int[]{});
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityAliases.BOOTH_LOCATION;
        // Filters location rows by booth: uuid abc gives the booth column name followed by ='abc'.
        // Java string concatenation turns a null uuid into the text null inside the quotes.
        queryProvider.query = EntityColumns.BOOTH_LOCATION.BOOTH + "=" + "'" + uuid + "'";

        locationAdapter.setQueryProvider(queryProvider);
        list.addListQueryProvider(locationAdapter);
        list.addAdapter(locationAdapter);
        // The click listener gets navigationMeglink, which can be null, as it is in the LOCATION
        // branch of getListViewFragment.
        ListViewItemClickListener nav = new ListViewItemClickListenerImpl(navigationMeglink);
        list.setOnItemOnClickListener(nav);
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        return list;
    }

    /**
     * People list sectioned by first letter, with the full-name column set as the filter column
     * and entity set to PERSON.
     */
    private static ListViewFragment getPeopleListFragment(FragmentActivity activity, String query, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.PERSON);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PERSON);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.filterColumn = EntityColumns.FULL_NAME;
        listQuery.entity = DatabaseEntityAliases.PERSON;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        return list;
    }


    /**
     * Attendees fragment set up as a favorites list with the given search query and the action bar
     * option turned on; it needs no activity or meglink.
     */
    private static AttendeesListFragment getAttendeesListFragment(String query) {
        AttendeesListFragment attendeesList = new AttendeesListFragment();
        attendeesList.setTitle("menu_section_your_event_favorites");
        attendeesList.setSearchQuery(query);
        attendeesList.enableHideDisableActionBarList(true);
        attendeesList.setIsFavoritesList(true);
        return attendeesList;

    }

    /**
     * Products with an optional recommended section first, then all products sectioned by first
     * letter. The main adapter keeps the factory's sort order.
     */
    private static ListViewFragment getProductsListFragment(FragmentActivity activity, String query, boolean areRecommendedEnabled, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);

        setupBanners(list, DatabaseEntityAliases.PRODUCT);

        if (areRecommendedEnabled) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED)
                    .append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ")
                        .append(query);
            }
            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
        cursorAdapter.getQueryProvider().query = query;
        cursorAdapter.getQueryProvider().entity = DatabaseEntityAliases.PRODUCT;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        return list;
    }


    /**
     * KM-app favorites products. The optional recommended block matches getProductsListFragment,
     * and the main adapter is sectioned, filtered and sorted by the favorites filter type, with
     * entity fixed to PRODUCT.
     */
    private static BaseFragment getFilteredProductsListFragment(FragmentActivity activity, String query, boolean areRecommendedEnabled, String meglink, FavoritesFilterType filterType, DatabaseEntityAliases entityAlias) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);

        // Banners follow the passed alias, which is PRODUCT when called from
        // getFavoritesListFragment, so setupBanners turns both ad options off.
        setupBanners(list, entityAlias);

        if (areRecommendedEnabled) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED)
                    .append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ")
                        .append(query);
            }
            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        cursorAdapter.setIsFavoritesAdapter(true);
        listQuery.query = query;
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(entityAlias, filterType);
        listQuery.filterColumn = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType);
        listQuery.entity = DatabaseEntityAliases.PRODUCT;
        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entityAlias, filterType));
        list.addListQueryProvider(cursorAdapter);

        list.addAdapter(cursorAdapter);

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }
        return list;
    }

    /**
     * Only the BOOTH alias can enable ads; every other alias turns both options off. Top sponsors
     * still get booth ads because their builder passes BOOTH.
     */
    private static void setupBanners(ListViewFragment listFragment, DatabaseEntityAliases entityAlias) {
        switch (entityAlias) {
            case BOOTH:
                // In-list ads follow the table banner setting, and the bottom ad view follows the
                // bottom banner setting.
                listFragment.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
                listFragment.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
                break;
            default:
                listFragment.setAdViewInListItemsEnabled(false);
                listFragment.setBottomAdViewEnabled(false);
        }
    }
}
