/*
 * Maps loose entity names and menu item ids to a DatabaseEntityAliases value, then maps those
 * aliases to generated database entities and table names. It also builds SQL ORDER BY fragments
 * and section-column names for list screens. Data flows from a string or menu id to an alias, from
 * the alias to an EntityColumns.Entities value, and from that to a table name. The sort builders
 * call getTableName and defaultSortOrder to qualify and collate columns. The class holds no
 * fields. Session ordering and some product favorites sorts read global configuration on every
 * call, so their results can change between calls.
 */
package com.meldavo.database;

import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem;

/**
 * All members are static and the class keeps no fields, so methods can be called in any order.
 */
public class DatabaseEntityHelper {

	/**
	 * Several aliases collapse onto one database entity in resolveEntity; for example PERSON,
	 * PEOPLE, SPEAKER and RELATED_MODERATORS all become PERSON. NONE, MY_FAVORITES_ONLY,
	 * MY_NOTES_ONLY, MY_NOTES_FAVORITES and MY_FAVORITES have no entity, so resolveEntity and
	 * getTableName return null for them.
	 */
	public enum DatabaseEntityAliases {
		NONE, ATTENDEES, SESSION, DOCUMENT, PRODUCT, PRODUCT_SPECIAL, BOOTH, SPEAKER, PERSON, PEOPLE, MODERATOR, RELATED_MODERATORS, TRACK, BOOTH_LOCATION,
		SESSION_LOCATION, EVENT_NEWS, EVENT_NEWS_ENCLOSURES, EVENT, MAP, MORE_TAB, VERSION, LOCATION, PRODUCT_CATEGORY, CONTACT_DETAIL,
		ANNOTATION, SOCIAL_MEDIA, NODE, EDGE, TOP_SPONSOR, MY_FAVORITES_ONLY, MY_NOTES_ONLY, MY_NOTES_FAVORITES, MY_FAVORITES, MAP_ANNOTATION, BRAND, LISTS,
        SHORTEST_PATH
	}

	/*
	 * Resolve entity based on Entity name Reference Provide the Reference of entity name,it will find the what is the DatabaseEntityAliases it represents and return it
	 */
	public static DatabaseEntityAliases resolveToDatabaseEntity(String entityNameRef) {

		// NONE is returned when no branch matches, so unknown names do not throw; a null name
		// throws NullPointerException at the first equalsIgnoreCase call.
		DatabaseEntityAliases entity = DatabaseEntityAliases.NONE;

		// Every comparison ignores case, so "Sessions" or "SESSION" both resolve to SESSION.
		// Singular, plural and underscore-free spellings are listed by hand; a new spelling needs
		// its own check.
		if (entityNameRef.equalsIgnoreCase("my_notes_only") || entityNameRef.equalsIgnoreCase("mynotesonly") || entityNameRef.equalsIgnoreCase("notes_only")
				|| entityNameRef.equalsIgnoreCase("notesonly")) {
			entity = DatabaseEntityAliases.MY_NOTES_ONLY;
		} else if (entityNameRef.equalsIgnoreCase("my_favorites_only") || entityNameRef.equalsIgnoreCase("myfavoritesonly")
				|| entityNameRef.equalsIgnoreCase("favorites_only") || entityNameRef.equalsIgnoreCase("favoritesonly")) {
			entity = DatabaseEntityAliases.MY_FAVORITES_ONLY;

		} else if (entityNameRef.equalsIgnoreCase("my_notes_favorites") || entityNameRef.equalsIgnoreCase("mynotesfavorites")
				|| entityNameRef.equalsIgnoreCase("my_favorites") || entityNameRef.equalsIgnoreCase("myfavorites") || entityNameRef.equalsIgnoreCase("notes_favorites")
				|| entityNameRef.equalsIgnoreCase("notesfavorites") || entityNameRef.equalsIgnoreCase("favorites")) {
			// Plain "favorites" and "my_notes_favorites" both land here on MY_FAVORITES; no string
			// resolves to MY_NOTES_FAVORITES.
			entity = DatabaseEntityAliases.MY_FAVORITES;

		} else if (entityNameRef.equalsIgnoreCase("news") || entityNameRef.equalsIgnoreCase("event_news")) {
			entity = DatabaseEntityAliases.EVENT_NEWS;
		} else if (entityNameRef.equalsIgnoreCase("event_news_enclosures")) {
			entity = DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
		} else if (entityNameRef.equalsIgnoreCase("booth") || entityNameRef.equalsIgnoreCase("booths") || entityNameRef.equalsIgnoreCase("exhibitor")
				|| entityNameRef.equalsIgnoreCase("exhibitors")) {
			entity = DatabaseEntityAliases.BOOTH;
		} else if (entityNameRef.equalsIgnoreCase("map") || entityNameRef.equalsIgnoreCase("maps")) {
			entity = DatabaseEntityAliases.MAP;
		} else if (entityNameRef.equalsIgnoreCase("product") || entityNameRef.equalsIgnoreCase("products")) {
			entity = DatabaseEntityAliases.PRODUCT;
		} else if (entityNameRef.equalsIgnoreCase("document") || entityNameRef.equalsIgnoreCase("documents")) {
			entity = DatabaseEntityAliases.DOCUMENT;
		} else if (entityNameRef.equalsIgnoreCase("session") || entityNameRef.equalsIgnoreCase("sessions")) {
			entity = DatabaseEntityAliases.SESSION;
		} else if (entityNameRef.equalsIgnoreCase("person") || entityNameRef.equalsIgnoreCase("people") || entityNameRef.equalsIgnoreCase("related_moderators")) {
			entity = DatabaseEntityAliases.PERSON;
		} else if (entityNameRef.equalsIgnoreCase("speaker") || entityNameRef.equalsIgnoreCase("speakers")) {
			entity = DatabaseEntityAliases.SPEAKER;
		} else if (entityNameRef.equalsIgnoreCase("moderator") || entityNameRef.equalsIgnoreCase("moderators")) {
			entity = DatabaseEntityAliases.MODERATOR;
		} else if (entityNameRef.equalsIgnoreCase("track") || entityNameRef.equalsIgnoreCase("tracks")) {
			entity = DatabaseEntityAliases.TRACK;
		} else if (entityNameRef.equalsIgnoreCase("more_tab") || entityNameRef.equalsIgnoreCase("more_tab_item") || entityNameRef.equalsIgnoreCase("more_tab_items")
				|| entityNameRef.equalsIgnoreCase("moretabitems") || entityNameRef.equalsIgnoreCase("MoreTabItem")) {
			entity = DatabaseEntityAliases.MORE_TAB;
		} else if (entityNameRef.equalsIgnoreCase("top_sponsor") || entityNameRef.equalsIgnoreCase("top_sponsors")) {
			entity = DatabaseEntityAliases.TOP_SPONSOR;
		} else if (entityNameRef.equalsIgnoreCase("location") || entityNameRef.equalsIgnoreCase("locations") || entityNameRef.equalsIgnoreCase("session_location")
				|| entityNameRef.equalsIgnoreCase("booth_location")) {
			entity = DatabaseEntityAliases.LOCATION;
		} else if (entityNameRef.equalsIgnoreCase("list") || entityNameRef.equalsIgnoreCase("lists")) {
			entity = DatabaseEntityAliases.LISTS;
		} else if (entityNameRef.equalsIgnoreCase("brand") || entityNameRef.equalsIgnoreCase("brands")) {
			entity = DatabaseEntityAliases.BRAND;
		} else if (entityNameRef.equalsIgnoreCase("category") || entityNameRef.equalsIgnoreCase("product_category") || entityNameRef.equalsIgnoreCase("product_categories")
				|| entityNameRef.equalsIgnoreCase("productcategories") || entityNameRef.equalsIgnoreCase("categories")) {
			entity = DatabaseEntityAliases.PRODUCT_CATEGORY;
		} else if (entityNameRef.equalsIgnoreCase("attendee") || entityNameRef.equalsIgnoreCase("attendees")) {
			entity = DatabaseEntityAliases.ATTENDEES;
		}

		return entity;

	}

	/**
	 * Unlike the string overload, an unrecognised menu id throws instead of returning NONE, so
	 * callers must pass only the ids checked here. The speakers menu yields PERSON rather than
	 * SPEAKER, and top sponsors yield BOOTH.
	 */
	public static DatabaseEntityAliases resolveToDatabaseEntity(int menuItemId){
		
		if (menuItemId == R.id.menu_section_your_event_sessions) {
			return DatabaseEntityAliases.SESSION;
		} else if (menuItemId == R.id.menu_section_your_event_speakers || menuItemId == R.id.menu_section_meg_persons) {
			return DatabaseEntityAliases.PERSON;
		} else if (menuItemId == R.id.menu_section_your_event_exhibitors || menuItemId == R.id.menu_section_your_event_top_sponsors) {
			return DatabaseEntityAliases.BOOTH;
		} else if (menuItemId == R.id.menu_section_your_event_products) {
			return DatabaseEntityAliases.PRODUCT;
		} else if (menuItemId == R.id.menu_section_your_event_documents) {
			return DatabaseEntityAliases.DOCUMENT;
		} else if (menuItemId == R.id.menu_section_your_event_categories) {
			return DatabaseEntityAliases.PRODUCT_CATEGORY;
		} else {
			throw new NullPointerException("ResolveToDatabaseEntity: error entity not found for input " + menuItemId);
		}

	}
	
	/*
	 * Recieve the DatabaseEntityAliases alias and return EntityColumns.Entities that is available in Database
	 */
	public static EntityColumns.Entities resolveEntity(DatabaseEntityAliases alias) {

		// Stays null for aliases that reach the default branch, for example MY_FAVORITES or NONE.
		EntityColumns.Entities entity = null;

		// Switching on a null alias throws NullPointerException, so callers must pass a non-null
		// alias.
		switch (alias) {
		case PERSON:
		case PEOPLE:
		case SPEAKER:
		case RELATED_MODERATORS:
			entity = EntityColumns.Entities.PERSON;
			break;
		case MODERATOR:
			entity = EntityColumns.Entities.MODERATOR;
			break;
		case SOCIAL_MEDIA:
			entity = EntityColumns.Entities.SOCIAL_MEDIA;
			break;
		case PRODUCT_SPECIAL:
		case PRODUCT:
			entity = EntityColumns.Entities.PRODUCT;
			break;
		case PRODUCT_CATEGORY:
			entity = EntityColumns.Entities.PRODUCT_CATEGORY;
			break;
		case EVENT_NEWS:
			entity = EntityColumns.Entities.EVENT_NEWS;
			break;
		case EVENT_NEWS_ENCLOSURES:
			entity = EntityColumns.Entities.EVENT_NEWS_ENCLOSURES;
			break;
		case LOCATION:
		case SESSION_LOCATION:
		case MAP:
			entity = EntityColumns.Entities.LOCATION;
			break;
		case BOOTH_LOCATION:
		    entity = EntityColumns.Entities.BOOTH_LOCATION;
		    break;
		case MORE_TAB:
			entity = EntityColumns.Entities.MORE_TAB;
			break;
		case DOCUMENT:
			entity = EntityColumns.Entities.DOCUMENT;
			break;
		case TRACK:
			entity = EntityColumns.Entities.TRACK;
			break;
		case TOP_SPONSOR:
		case BOOTH:
			entity = EntityColumns.Entities.BOOTH;
			break;
		case SESSION:
			entity = EntityColumns.Entities.SESSION;
			break;
		case ANNOTATION:
			entity = EntityColumns.Entities.ANNOTATION;
			break;
		case VERSION:
			entity = EntityColumns.Entities.VERSION;
			break;
		case CONTACT_DETAIL:
			entity = EntityColumns.Entities.CONTACT_DETAIL;
			break;
		case EDGE:
			entity = EntityColumns.Entities.EDGE;
			break;
		case NODE:
			entity = EntityColumns.Entities.NODE;
			break;
		case EVENT:
			entity = EntityColumns.Entities.EVENT;
			break;
        case SHORTEST_PATH:
            entity = EntityColumns.Entities.SHORTEST_PATH;
            break;
		case MAP_ANNOTATION:
            entity = EntityColumns.Entities.MAP_ANNOTATION;
            break;
        case BRAND:
            entity = EntityColumns.Entities.BRAND;
            break;
        case LISTS:
            entity = EntityColumns.Entities.LISTS;
            break;
        case ATTENDEES:
            entity = EntityColumns.Entities.ATTENDEES;
            break;
		default:
			break;
		}

		return entity;
	}
	
	/*
	 * Recieve the DatabaseEntityAliases alias and return EntityColumns tablename for that table
	 */
	public static String getTableName(DatabaseEntityAliases alias) {

		String tableName = null;

		// Gets the table name through resolveEntity, so it returns null whenever that method does,
		// for example for NONE.
		EntityColumns.Entities entity = resolveEntity(alias);
		if (entity != null) {
			// The table name is the entity constant's name(); for example BOOTH_LOCATION gives
			// "BOOTH_LOCATION", and MAP resolves to the LOCATION entity, giving "LOCATION".
			tableName = entity.name();
		}
		return tableName;
	}

	/*
	 * Recieve the DatabaseEntityAliases alias and return Sort order
	 */
	public static String getSortOrder(DatabaseEntityAliases alias) {

		// A null alias returns null. MODERATOR, EVENT_NEWS, ANNOTATION and any alias without a
		// case also leave sortOrder null and return null.
		if (alias != null) {

			String sortOrder = null;

			switch (alias) {
			case TOP_SPONSOR:
			case BOOTH:
				// Booths sort by first letter, then title, then uuid, each with the localized
				// collation. The uuid key gives a fixed order among booths with the same title.
				sortOrder = EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER + defaultSortOrder() + ", " + EntityColumns.Entities.BOOTH + "." + EntityColumns.TITLE + defaultSortOrder() + ", " + EntityColumns.Entities.BOOTH + "." + EntityColumns.UUID + defaultSortOrder();
				break;

			case BRAND:
			    sortOrder = EntityColumns.Entities.BRAND + "." + EntityColumns.NAME + defaultSortOrder();
			    break;

			case DOCUMENT:
				sortOrder = "upper(" + getTableName(DatabaseEntityAliases.DOCUMENT) + "." + EntityColumns.FIRST_LETTER + "), " + EntityColumns.TITLE + defaultSortOrder();
				break;

			case LISTS:
				sortOrder = EntityColumns.TITLE + defaultSortOrder();
				break;

			case PERSON:
			case PEOPLE:
			case SPEAKER:
				// Persons sort by the upper-cased first letter, then the upper-cased last name. An
				// alias of SPEAKER still qualifies columns with the PERSON table name.
				sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ") " + defaultSortOrder() + ", upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ")" + defaultSortOrder();
				break;

			case MODERATOR:
				break;
			case LOCATION: 
            case SESSION_LOCATION:
            case BOOTH_LOCATION:
			// The four location aliases share one case and split on the alias inside it. Only
			// BOOTH_LOCATION uses the booth number.
			case MAP:
				// floor sorted numerically, then by short name
			    if (alias == DatabaseEntityAliases.BOOTH_LOCATION)
			    {
			        sortOrder = "upper(" + getTableName(DatabaseEntityAliases.BOOTH_LOCATION) + "." + EntityColumns.BOOTH_NUMBER + ") ASC ";
			    }
			    else
			    {
        			// Multiplying the floor by 1 makes SQLite compare it as a number. For floor
        			// values "2" and "10", "2" comes first, whereas a text comparison would put
        			// "10" first. getTableName(MAP) resolves to the LOCATION table, so columns are
        			// qualified with that name.
        			sortOrder = getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.MAPFLOOR+" * 1, " + getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.LOWER_SHORT + " ASC";
			    }
				break;
			case PRODUCT_SPECIAL:
				// Premium DESC puts premium rows first; within each group, rows follow title in
				// localized order.
				sortOrder = getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.PREMIUM + " DESC, " + getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.TITLE + defaultSortOrder();
				break;
			case PRODUCT_CATEGORY:
				sortOrder = getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY) + "." + EntityColumns.FIRST_LETTER + defaultSortOrder() + ", " + getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY) + "." + EntityColumns.TITLE + defaultSortOrder();
				break;
			case PRODUCT:
				sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ") " + defaultSortOrder();
				break;
			case EVENT_NEWS:
				break;
			case ANNOTATION:
				break;
			case SESSION:
				// Delegates because the session order depends on event configuration read at call
				// time.
				sortOrder = getSessionSortOrder();
				break;
			case MORE_TAB:
				// The item order column is returned bare, with no table prefix and no direction,
				// so SQL's default ascending order applies.
				sortOrder = EntityColumns.ITEM_ORDER;
				break;
			case TRACK:
				// track_order is written as a literal column name rather than taken from
				// EntityColumns.
				sortOrder = getTableName(DatabaseEntityAliases.TRACK) + ".track_order ASC, " + getTableName(DatabaseEntityAliases.TRACK) + "." + EntityColumns.TITLE + defaultSortOrder();
				break;

			default:
				break;
			}
			
			if(sortOrder!=null)
				return sortOrder;
		}

		return null;
	}
	
	/**
	 * The leading space is required because the result is appended directly after a column name,
	 * giving "column COLLATE LOCALIZED ASC". LOCALIZED is the Android SQLite collator for the
	 * current locale.
	 */
	private static String defaultSortOrder(){
		return " COLLATE LOCALIZED ASC";
	}


	/**
	 * Only BOOTH and TOP_SPONSOR get a distinct order, with recommendation_priority DESC prepended
	 * so higher-priority booths come first. The other listed aliases reuse getSortOrder, which
	 * still yields null for CONTACT_DETAIL, MAP_ANNOTATION, MODERATOR and RELATED_MODERATORS; any
	 * unlisted alias or a null alias returns null.
	 */
	public static String getRecommendedSortOrder(DatabaseEntityAliases alias){
		
		String sortOrder = null;
		
		if(alias!=null){
				
			switch (alias) {
			case TOP_SPONSOR:
			case BOOTH:
				sortOrder = EntityColumns.Entities.BOOTH + "." + EntityColumns.RECOMMENDATION_PRIORITY + " DESC, " + EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER + defaultSortOrder() + ", " + EntityColumns.Entities.BOOTH + "." + EntityColumns.TITLE + defaultSortOrder() + ", " + EntityColumns.Entities.BOOTH + "." + EntityColumns.UUID + defaultSortOrder();
				break;

			case BRAND:
			case CONTACT_DETAIL:
			case DOCUMENT:
			case LOCATION:
            case SESSION_LOCATION:
            case BOOTH_LOCATION:
			case MAP:
			case MAP_ANNOTATION:
			case MODERATOR:
			case MORE_TAB:
			case PERSON:
			case PEOPLE:
			case SPEAKER:
			case RELATED_MODERATORS:
			case PRODUCT_SPECIAL:
			case PRODUCT:
			case PRODUCT_CATEGORY:
			case SESSION:
			case TRACK:
			case LISTS:
				sortOrder = getSortOrder(alias);
				break;

			default:
				break;
			}
		}
		
		if(sortOrder!=null)
			return sortOrder;
		
		return null;
	}
	
	
	
	/**
	 * Both orders sort by start time first and differ only in tie-breaking. For two sessions at
	 * the same start, with titles "A" and "B" and row_bottom values "Z" and "Y", title order puts
	 * "A" first while the other order puts "B" first.
	 */
	public static String getSessionSortOrder()
	{
		String ORDER_BY_DATE_TIME_TITLE =   EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, "
				+ "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ","
				+ "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder();

		String orderByDateTimeLocation = EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, "
				+ "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder() + ","
				+ "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder();


		// The flag is read on every call, so the order follows the current event configuration.
		if (CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled())
		{
			return ORDER_BY_DATE_TIME_TITLE;
		}
		else
		{
			return orderByDateTimeLocation;
		}
	}
	
	
	/**
	 * Returns null when filterType is null, even for aliases that have a case. With a non-null
	 * filterType, a null alias throws NullPointerException at the switch.
	 */
	public static String getFavoritesFilterSortOrder(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType) 
	{
		String result = null;
		
		if(filterType != null)
		{
			String locationColumnName; 
			
			switch (alias) 
			{

			case PRODUCT:
				result = "upper(" + getTableName(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
				if (EventsManager.getInstance().isKMApp())
				{
					if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION))
					{			    
						locationColumnName = EntityColumns.Entities.PRODUCT + "." + EntityColumns.LOCATION_TITLE;    		
						// The first key is a boolean that SQLite evaluates to 1 for NULL, empty or
						// "*" locations and to 0 otherwise. Ascending order therefore puts rows
						// with a real location first, for example "Hall A" before an empty
						// location, then sorts by the location value. This replacement happens
						// only in the app where isKMApp is true.
						result = String.format("%s IS NULL OR %s  = '' OR %s = '*', %s", locationColumnName, locationColumnName, locationColumnName, locationColumnName);
					}
				}
				break;
			case DOCUMENT:
				result = "upper("+getTableName(DatabaseEntityAliases.DOCUMENT)+"."+EntityColumns.FIRST_LETTER+") ASC";
				break;
			case BRAND:
			    result = "upper("+getTableName(DatabaseEntityAliases.BRAND)+"."+EntityColumns.FIRST_LETTER+") ASC";
			    break;
			case PERSON:
			case PEOPLE:
				result = "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ")" +
						defaultSortOrder() + ", upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ")" + defaultSortOrder();
				break;
			case BOOTH:
				locationColumnName =  EntityColumns.Entities.BOOTH + "." + EntityColumns.LOCATION_TITLE;
				String trackName = EntityColumns.Entities.BOOTH + "." + EntityColumns.TRACK_TITLE;
				String categoryName = EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_PRODUCT_CATEGORY; // listing should be sorted by "first_product_category" column in the database
								
				// This default order is replaced outright when a location, category or track
				// filter matches, so grouped booth listings drop the title ordering entirely.
				result = EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER  + " ASC, " + 
				 EntityColumns.Entities.BOOTH + "." + EntityColumns.TITLE + " COLLATE NOCASE ASC";
				if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)){
		
					result = String.format("%s IS NULL OR %s  = '' OR %s = '*', %s", locationColumnName, locationColumnName,locationColumnName,locationColumnName);
				}else if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY))
				{
					result = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s",categoryName,categoryName,categoryName,categoryName);
				}else if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK))
				{
					result = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s",trackName,trackName,trackName,trackName);			
				}
				
				break;

			case SESSION: 

				// The base session order matches the title-first order regardless of
				// configuration. For location or track filters, the blank-last flag and the group
				// column are prepended, and the base order is kept as the tie-breaker inside each
				// group.
				result = EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, "
						+ "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ","
						+ "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder();

				if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)){
					locationColumnName = EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE;
					result = locationColumnName + " IS NULL OR " + locationColumnName + " ='' OR " + locationColumnName + " = '*', " + locationColumnName + ", " + result;
					
				}else if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK)){
					locationColumnName = EntityColumns.Entities.SESSION + "." + EntityColumns.TRACK_TITLE;    		
					result = locationColumnName + " IS NULL OR " + locationColumnName + " ='' OR " + locationColumnName + " = '*', " + locationColumnName + ", " + result;				
				}
				
				break;
			default:
				break;

			}
		} 
		
		return result;
	}

	/**
	 * Returns the column whose value labels list sections. For each alias and filter it picks the
	 * same column getFavoritesFilterSortOrder sorts by; for example a BOOTH with a BY_CATEGORY
	 * filter gives FIRST_PRODUCT_CATEGORY in both. It defaults to FIRST_LETTER when filterType is
	 * null or the alias has no case.
	 */
	public static String getSectionColumnFromFavoriteFilterType(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType) {

		String result = EntityColumns.FIRST_LETTER;
		
		if(filterType != null)
		{
			// As in the sort builder, a null alias with a non-null filterType throws
			// NullPointerException here.
			switch (alias) {
			case BOOTH:
				result = EntityColumns.FIRST_LETTER;
				if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)){
					result = EntityColumns.LOCATION_TITLE;
				}else if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY))
				{
					result =  EntityColumns.FIRST_PRODUCT_CATEGORY;
				}
				else if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK))
				{
					result =  EntityColumns.TRACK_TITLE;			
				}		
				break;
			case SESSION:
				// Sessions default to sections by start time, not by first letter.
				result = EntityColumns.START_TIME_EPOCH;
				if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)){
					result = EntityColumns.LOCATION_TITLE;
				}else if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK))
				{
					result = EntityColumns.TRACK_TITLE;
				}
				break;
			
			case PEOPLE:
			case PERSON:
			case BRAND:
				result = EntityColumns.FIRST_LETTER;
				break;
			
			case DOCUMENT:
				result = EntityColumns.FIRST_LETTER;
				break;
			case PRODUCT:
				result = EntityColumns.FIRST_LETTER;
				// The product location grouping applies only when isKMApp is true, mirroring the
				// product case of the sort builder.
				if (EventsManager.getInstance().isKMApp())
				{
					if(filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION))
					{
						result = EntityColumns.LOCATION_TITLE;
					}
				}
				break;			
			default:
				break;
	
			}
		}
		return result;
	}
	
	/*
	 *  Return a boolean value telling if the recieved DatabaseEntityAlias is a person
	 */
	public static boolean isPersonEntity(DatabaseEntityAliases alias) {
		boolean result = false;
		if (alias!=null){
			switch (alias) {
			case PERSON:
			case MODERATOR:
			case PEOPLE:
			case RELATED_MODERATORS:
				result =  true;
				break;
			default:
				result =  false;
				break;
			}
		}
		return result;
	}
	
	
}
