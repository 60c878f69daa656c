/*
 * Builds the ordered cursor adapters behind the grouped omni-search results and handles a tap on a
 * result row. getOmniSearchAdaptersList makes one adapter per searchable entity through
 * getCursorAdapterForEntity. Each adapter gets a section title, an optional base query, the
 * columns to match from getFilterColumnsForEntity and its entity alias. handleSearchOnClick later
 * takes the tapped group's adapter back from the SearchAdapter. It then uses the entity stored on
 * that adapter's query provider to download a document, open a brand, or launch a detail screen
 * through a meglink.
 */
package com.meldavo.main;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class OmniSearchUtils {

    public static ArrayList<CustomSimpleCursorAdapter> getOmniSearchAdaptersList(
	Context context) {

	// Adapters are appended in a fixed order: exhibitors, categories, products, sessions and
	// persons, then brands when isKMApp() is true, and documents last when they are added.
	ArrayList<CustomSimpleCursorAdapter> searchResultOrder = new ArrayList<CustomSimpleCursorAdapter>();

	searchResultOrder.add(getCursorAdapterForEntity(context,
		"menu_section_your_event_exhibitors", null,
		getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH),
		DatabaseEntityHelper.DatabaseEntityAliases.BOOTH));

	searchResultOrder.add(getCursorAdapterForEntity(context,
		"menu_section_your_event_categories", null,
		getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY),
		DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY));

	searchResultOrder.add(getCursorAdapterForEntity(context,
		"menu_section_your_event_products", null,
		getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT),
		DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT));

	searchResultOrder.add(getCursorAdapterForEntity(context,
		"menu_section_your_event_sessions", null,
		getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION),
		DatabaseEntityHelper.DatabaseEntityAliases.SESSION));


	searchResultOrder.add(getCursorAdapterForEntity(context,
		"menu_section_meg_persons", null,
		getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PERSON),
		DatabaseEntityHelper.DatabaseEntityAliases.PERSON));

	// Only this brand adapter passes FIRST_LETTER as the filter column; every other section goes
	// through the overload that uses ROW_TOP.
	if (EventsManager.getInstance().isKMApp()) {
	    searchResultOrder.add(getCursorAdapterForEntity(
		    context,
		    "menu_section_your_event_brands",
		    null,
		    getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BRAND),
		    DatabaseEntityHelper.DatabaseEntityAliases.BRAND,
		    EntityColumns.FIRST_LETTER));
	}

	// Password-protected documents whose "<alias>_authenticated" preference is unset (false by
	// default) use the documents query from DBQueriesProvider. If that query is empty, the
	// documents section is left out altogether. Otherwise the section is added with no base query.
	if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()
		&& !EventsManager.getEventSharedPreferences(context).getBoolean(
				DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT
				+ "_authenticated", false)) {
	    String query = DBQueriesProvider.documentsQuery(context);
	    if (!TextUtils.isEmpty(query)) {
		searchResultOrder.add(getCursorAdapterForEntity(context,
			"menu_section_your_event_documents", query,
			getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT),
			DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT));
	    }
	} else {
	    searchResultOrder.add(getCursorAdapterForEntity(context,
		    "menu_section_your_event_documents", null,
		    getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT),
		    DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT));
	}

	return searchResultOrder;
    }

    /**
     * TITLE is always included. DESCRIPTION is added only when description search is enabled and
     * entityHasDescriptionColumn accepts the alias, so SESSION gives {TITLE, DESCRIPTION} and
     * BRAND gives {TITLE}.
     */
    public static String[] getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
	List<String> filterColumnsList = new ArrayList<String>();
	filterColumnsList.add(EntityColumns.TITLE);
	if (CurrentEventConfigurationProvider.isSearchInDescriptionsEnabled()) {
	    if (entityHasDescriptionColumn(alias)) {
		filterColumnsList.add(EntityColumns.DESCRIPTION);
	    }

	}
	String[] filterColumns = new String[filterColumnsList.size()];
	filterColumnsList.toArray(filterColumns);
	return filterColumns;
    }

    /**
     * A null alias, or any alias not named in the case list, yields false.
     */
    private static boolean entityHasDescriptionColumn(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        boolean hasDescriptionColumn = false;
        if (alias != null) {
            switch (alias) {
                case BOOTH:
                case TOP_SPONSOR:
                case PEOPLE:
                case PERSON:
                case PRODUCT_SPECIAL:
                case PRODUCT:
                case MODERATOR:
                case RELATED_MODERATORS:
                case SESSION:
                    hasDescriptionColumn = true;
                    break;
                default:
                    hasDescriptionColumn = false;
                    break;
            }
        }
        return hasDescriptionColumn;
    }

    /**
     * Convenience overload that filters on ROW_TOP.
     */
    private static CustomSimpleCursorAdapter getCursorAdapterForEntity(
	Context context, String title, String query, String[] filterColumns,
	DatabaseEntityHelper.DatabaseEntityAliases entity) {
	return getCursorAdapterForEntity(context, title, query, filterColumns, entity, EntityColumns.ROW_TOP);
    }

    private static CustomSimpleCursorAdapter getCursorAdapterForEntity(
	    Context context, String title, String query, String[] filterColumns,
	    DatabaseEntityHelper.DatabaseEntityAliases entity, String filterColumn) {

	// The context is cast to FragmentActivity, so passing any other Context throws
	// ClassCastException.
	CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(
		(FragmentActivity) context, entity);
	adapter.setDetailSectionTitle(title);
	adapter.getQueryProvider().entityTitle = title;
	// A null query or null filterColumns keeps whatever value the factory's query provider already
	// holds.
	if (query != null) {
	    adapter.getQueryProvider().query = query;
	}
	adapter.getQueryProvider().filterColumn = filterColumn;
	adapter.getQueryProvider().entity = entity;
	if (filterColumns != null) {
	    adapter.getQueryProvider().filterColumns = filterColumns;
	}

	return adapter;
    }

    /**
     * Reads the UUID of the tapped row from its group's adapter and branches on that group's
     * entity alias. It returns true in every branch.
     */
    public static boolean handleSearchOnClick(Context context,
	    SearchAdapter searchListAdapter, String[] searchQuery, int groupPosition,
	    int childPosition) {
	CustomSimpleCursorAdapter cursorAdapter = searchListAdapter
		.getGroupAdapter(groupPosition);

	Cursor c = (Cursor) cursorAdapter.getItem(childPosition);
	String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
	DatabaseEntityHelper.DatabaseEntityAliases entity = cursorAdapter.getQueryProvider().entity;
	// Entity names are compared case-insensitively against DOCUMENT and then BRAND; all other
	// entities fall through to the meglink branch.
	if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())){
	    Cursor documentCursor = (Cursor) cursorAdapter.getItem(childPosition);
	    FragmentUtils.downloadDocumentFromUuid((FragmentActivity) context, documentCursor.getString(documentCursor.getColumnIndex(EntityColumns.UUID)));
	} else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name())) {
	    Cursor brandCursor = (Cursor) cursorAdapter
		    .getItem(childPosition);
	    // A null brand row is ignored, so nothing opens.
	    if (brandCursor != null) {
		String brandUuid = brandCursor.getString(brandCursor
			.getColumnIndex(EntityColumns.UUID));
		FragmentUtils.handleBrandsListClickListener(context, brandUuid);
	    }
	} else {
	    // Copy of the adapter's query provider, extended with the search query
	    ListQueryProvider queryProvider = new ListQueryProvider(
		    cursorAdapter.getQueryProvider());

	    // Only the copy is extended, so the adapter's own query provider stays unchanged. Without
	    // search terms the copied query is used as is. An empty base query becomes "" so no
	    // leading " and " is added. Each term must carry its own operator text, because only
	    // ROW_TOP is placed before it.
	    if (searchQuery != null) {
		if (!TextUtils.isEmpty(queryProvider.query)) {
		    queryProvider.query = queryProvider.query + " and ";
		} else {
		    queryProvider.query = "";
		}
		// Each search term is applied to ROW_TOP, e.g. "(row_top like '%a%' or row_top like
		// '%A%')", and any existing query is joined to it with " and ".
		queryProvider.query = queryProvider.query + "(" + EntityColumns.ROW_TOP
			+ TextUtils.join(" or " + EntityColumns.ROW_TOP, searchQuery) + ")";
	    }

	    String meglink = "meglink://" + entity.name() + "/" + uuid;
	    FragmentLauncher.handleMeglink((FragmentActivity) context, null, meglink, childPosition, queryProvider);
	}
	return true;
    }


}
