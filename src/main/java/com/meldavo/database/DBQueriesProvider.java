/*
 * Builds SQL selection text and DBQuery objects for the app's content tables, such as sessions,
 * booths, persons, map annotations, news and favorites. Most builders form a where clause, pass it
 * through getAccessQuery, which adds the table's ACCESS = 1 check when that column exists, and
 * then fill a DBQuery's alias, selectPart, wherePart and orderByPart. Builders that need joins or
 * grouping put a complete select statement in wherePart and set orderByPart to "raw". String
 * values go into quoted SQL literals after escapeLiteral doubles their single quotes, while many
 * parameters are column names or condition fragments concatenated unchanged. A few helpers run
 * queries themselves through DBQuery.toCursor to collect UUID lists, and one deletes rows through
 * the ContentResolver.
 */
package com.meldavo.database;

import static com.meldavo.database.DatabaseEntityHelper.getSortOrder;
import static com.meldavo.database.DatabaseEntityHelper.getTableName;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.map.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Has no fields, so methods share no state here; those taking a Context need it for the column
 * check in getAccessQuery, for FavoritesManager, or for running cursors and deletes.
 */
public class DBQueriesProvider {


    /**
     * Sets only the alias, to EVENT; no where clause or sort is given and getAccessQuery is not
     * called, so no access filter is added.
     */
    public static DBQuery getDBEventQuery() {
        DatabaseEntityAliases entityAlias = DatabaseEntityAliases.EVENT;
        DBQuery query = new DBQuery();
        query.alias = entityAlias;
        return query;
    }

    // Generic Queries
    public static DBQuery getDBVersionQuery() {
        // Same shape as getDBEventQuery for the VERSION entity: alias only, with no filter,
        // projection or sort set here.
        DatabaseEntityAliases entityAlias = DatabaseEntityAliases.VERSION;
        DBQuery query = new DBQuery();
        query.alias = entityAlias;
        return query;
    }

    /**
     * Copies the four DBQuery parts into a new ListQueryProvider; join, groupBy, the filter
     * columns and disableSearch are not set, so the provider carries only entity, where,
     * projection and sort.
     */
    public static ListQueryProvider getListQueryProviderFromDBQuery(DBQuery dbQuery) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = dbQuery.alias;
        queryProvider.query = dbQuery.wherePart;
        queryProvider.projection = dbQuery.selectPart;
        queryProvider.sortOrder = dbQuery.orderByPart;
        return queryProvider;
    }

    /**
     * Reverse of getListQueryProviderFromDBQuery; the provider's join and groupBy are not carried
     * over, while getQueryForListQueryProvider is the method here that reads them.
     */
    public static DBQuery getDBQueryFromListQueryProvider(ListQueryProvider queryProvider) {
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = queryProvider.entity;
        dbQuery.wherePart = queryProvider.query;
        dbQuery.selectPart = queryProvider.projection;
        dbQuery.orderByPart = queryProvider.sortOrder;
        return dbQuery;
    }

    /**
     * Builds the where clause in stages: the provider's query, then a parenthesised group of
     * search conditions, then the type filter, then the access check. After that, a provider join
     * produces a complete select statement with orderByPart "raw"; otherwise group by is appended
     * to the where text and a regular sort order is kept.
     */
    public static DBQuery getQueryForListQueryProvider(Context context, ListQueryProvider queryProvider, String[] filterQuery, String typeFilter) {
        DatabaseEntityAliases alias = queryProvider.entity;
        String entity = DatabaseEntityHelper.getTableName(alias);
        String[] projection = queryProvider.projection;
        String where = queryProvider.query;
        String join = queryProvider.join;
        String groupBy = queryProvider.groupBy;
        String sortOrder = queryProvider.sortOrder;
        // An empty or null sort from the provider falls back to the entity's default order from
        // DatabaseEntityHelper.getSortOrder.
        if(TextUtils.isEmpty(sortOrder)){
            sortOrder = getSortOrder(alias);
        }
        // Search runs only when the provider allows it and at least one filter fragment is given;
        // each fragment is a condition suffix placed right after a qualified column name, so a
        // suffix such as " like '%a%'" turns into "T.c like '%a%'".
        if(!queryProvider.disableSearch){
            // Existing where text is kept and narrowed by " and (", so the search group can only
            // reduce the result; with no where text the group simply opens with "(".
            if(filterQuery != null && filterQuery.length > 0){
                /* Process the filter query */
                if(!TextUtils.isEmpty(where)){
                    where += " and (";
                } else {
                    where = "(";
                }
                // Each fragment is ORed against filterColumn, and the last four characters, the
                // trailing " or ", are cut. Example with where "x=1", column c and fragments "
                // like '%a%'" and " like '%b%'": the text becomes "x=1 and (T.c like '%a%' or T.c
                // like '%b%'".
                for(int i = 0; i < filterQuery.length; i++){
                    where += entity + "." + queryProvider.filterColumn + filterQuery[i] + " or ";
                }
                where = where.substring(0, where.length() - 4);
                // filterColumns is read without a null check, so a provider with search enabled
                // needs a non-null array here, even if empty.
                String[] filterColumns = queryProvider.filterColumns;
                if(filterColumns.length > 0){
                    // Every extra column adds the same fragments, joined by " or ", to the open
                    // group; in the example above an extra column d adds " or T.d like '%a%' or
                    // T.d like '%b%'" before the closing ")".
                    for(int i = 0; i < filterColumns.length; i++){
                        String column = filterColumns[i];
                        where += " or ";
                        // As in the first loop, the trailing " or " is cut after each column so
                        // the next column's " or " or the final ")" follows a complete condition.
                        for(int k = 0; k < filterQuery.length; k++){
                            where += entity + "." + column + filterQuery[k] + " or ";
                        }
                        where = where.substring(0, where.length() - 4);
                    }
                }
                where = where.concat(")");
            }
        }
        // The type filter is ANDed onto everything built so far; null and empty strings both count
        // as absent, so with no prior where the result is just the type filter.
        if(!TextUtils.isEmpty(typeFilter)){
            // Before the type filter is added, any "and <PARENT> is null" text is removed from the
            // where; replaceAll reads its first argument as a regular expression built from the
            // column name.
            if(!TextUtils.isEmpty(where)){
                where = where.replaceAll("and " + EntityColumns.SESSION.PARENT.concat(" is null"), "");
                where += " and ";
            } else {
                where = "";
            }
            where += typeFilter;
        }
        where = getAccessQuery(context, alias, where);
        // The access check was applied above before the branch, so in the join case it ends up
        // inside the assembled where clause of the complete statement.
        StringBuilder queryBuilder = new StringBuilder();
        // Assembly happens only when the provider has a join and the where text does not contain
        // the lowercase substring "join"; otherwise control goes to the plain branch below.
        if(!TextUtils.isEmpty(join) && !where.contains("join")){
            queryBuilder.append("select ");
            // Projection columns are written as given, comma separated, with the trailing comma
            // deleted; e.g. {"a", "b"} gives "select a,b".
            if(projection != null && projection.length > 0){
                for(String column : projection){
                    queryBuilder.append(column).append(",");
                }
                queryBuilder.deleteCharAt(queryBuilder.length() - 1);
            } else {
                // Without a projection only the main table's columns are selected, as "T.*", so
                // columns of joined tables are not returned.
                queryBuilder.append(entity).append(".*");
            }
            // The finished statement has the shape "select … from T <join> where W group by G
            // order by S", with each optional part left out when empty.
            queryBuilder.append(" from ").append(entity).append(" ");
            queryBuilder.append(join);
            if(!TextUtils.isEmpty(where)){
                queryBuilder.append(" where ").append(where);
            }
            if(!TextUtils.isEmpty(groupBy)){
                queryBuilder.append(" group by ").append(groupBy);
            }
            if(!TextUtils.isEmpty(sortOrder)){
                queryBuilder.append(" order by ").append(sortOrder);
            }
            // From here on wherePart holds the whole statement and orderByPart holds the marker
            // "raw" in place of a column list.
            sortOrder = "raw";
            where = queryBuilder.toString();
        } else {
            // Without a join, group by goes onto the end of the where text, e.g. "x=1" and group
            // "y" give "x=1 group by y"; an empty where gives " group by y".
            if(!TextUtils.isEmpty(groupBy)){
                queryBuilder.append(where);
                queryBuilder.append(" group by ").append(groupBy);
                where = queryBuilder.toString();
            }
            // A "raw" sort taken from the provider is swapped for the entity default in this
            // branch, since no complete statement was built here.
            if(TextUtils.isEmpty(sortOrder) || sortOrder.equals("raw")){
                sortOrder = getSortOrder(alias);
            }
        }
        // The projection is kept even when wherePart holds a full statement; the join branch
        // already wrote it into the select list.
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = sortOrder;
        return query;
    }

	/**
	 * Generic builder: the only change to the caller's where text is the access check, so a null
	 * where becomes just "T.ACCESS = 1", or stays null when the table has no ACCESS column.
	 */
	public static DBQuery getQueryForEntity(Context context, DatabaseEntityAliases alias, String[] projection, String where, String orderBy){
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = orderBy;
        return query;
	}

	/**
	 * Looks up a row by one column equal to the escaped uuid; the column name is used unchanged.
	 * With hasFullData false only _ID and UUID are selected, otherwise the projection stays null.
	 */
	public static DBQuery getFirstRowQueryForEntity(Context context, DatabaseEntityAliases alias, String column, String uuid, boolean hasFullData) {
		String[] projection = null;
		if (!hasFullData) {
			projection = new String[] { EntityColumns._ID, EntityColumns.UUID };
		}
		String where = column + " = '" + escapeLiteral(uuid) + "'";
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = getSortOrder(alias);
        return query;
	}

	/**
	 * With both column and value, the clause is an equality such as column "uuid" and value
	 * "O'Neil" giving "uuid='O''Neil'"; otherwise the column argument itself is used as the whole
	 * where text, which may be null.
	 */
	public static DBQuery getBoothQuery(Context context, String value, String column) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
		String where = null;
		if (!TextUtils.isEmpty(column)
				&& !TextUtils.isEmpty(value)) {
			where = column + "='" + escapeLiteral(value) + "'";
		} else {
			where = column;
		}
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = getSortOrder(DatabaseEntityAliases.BOOTH);
        return query;
	}

	/**
	 * Same two modes as getBoothQuery for SESSION, plus a caller projection;
	 * getSpeakersCollectionQuery relies on the column-only mode by passing a full condition with a
	 * null value.
	 */
	public static DBQuery getSessionQuery(Context context, String[] projection, String value, String column) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.SESSION;
		String where = null;
		if (!TextUtils.isEmpty(column)
				&& !TextUtils.isEmpty(value)) {
			where = column + "='" + escapeLiteral(value) + "'";
		} else {
			where = column;
		}
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = getSortOrder(DatabaseEntityAliases.SESSION);
        return query;
	}

	/**
	 * Matches sessions of the same recurring series whose start falls on a different UTC day, plus
	 * the session with the given uuid. Since SQL AND binds tighter than OR, the clause reads (same
	 * series and different day) or uuid match. No Context is taken and no access check is added.
	 */
	public static DBQuery getSessionRecurringSiblingsDifferentDay(String uuid, String recurringSession, String startTimeEpochSeconds) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.SESSION;
		// The column value is divided by 1000 before 'unixepoch' while the argument is passed
		// unchanged, so the column has to be in milliseconds and the argument in seconds for the
		// two dates to line up.
		String where = null;
		where = EntityColumns.RECURRING_SESSION + " = '" + escapeLiteral(recurringSession) + "'";
		where += " AND date("+EntityColumns.START_TIME_EPOCH+"/1000, 'unixepoch')<>date('"+ escapeLiteral(startTimeEpochSeconds)+"', 'unixepoch')";
		where += " OR "+ EntityColumns.UUID+"='"+escapeLiteral(uuid)+"'";
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = getSortOrder(alias);
        return query;
	}

	/**
	 * Like getSessionRecurringSiblingsDifferentDay, but compares hour and minute in UTC through
	 * strftime('%H%M'). Example: argument 3600 gives "0100", and a stored 3600000 also gives
	 * "0100", so that sibling is left out.
	 */
	public static DBQuery getSessionRecurringSiblingsDifferentTime(String uuid, String recurringSession, String startTimeEpochSeconds) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.SESSION;
		String where = null;
		where = EntityColumns.RECURRING_SESSION + " = '" + escapeLiteral(recurringSession) + "'";
		where += " AND strftime('%H%M', "+EntityColumns.START_TIME_EPOCH+"/1000, 'unixepoch')<>strftime('%H%M', '"+ escapeLiteral(startTimeEpochSeconds)+"', 'unixepoch')";
		where += " OR "+ EntityColumns.UUID+"='"+escapeLiteral(uuid)+"'";
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = getSortOrder(alias);
        return query;
	}

	/**
	 * Same two modes as getBoothQuery for the PERSON entity, with a caller projection and the
	 * person default sort.
	 */
	public static DBQuery getPersonQuery(Context context, String[] projection, String value, String column) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.PERSON;
		String where = null;
		if (!TextUtils.isEmpty(column)
				&& !TextUtils.isEmpty(value)) {
			where = column + "='" + escapeLiteral(value) + "'";
		} else {
			where = column;
		}
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = getSortOrder(DatabaseEntityAliases.PERSON);
        return query;
	}


	/**
	 * Selects _ID, TITLE and FILE_FULL_URL of the document with the given uuid; no sort order is
	 * set.
	 */
	public static DBQuery getDocumentFirstRowQuery(Context context, String uuid) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.DOCUMENT;
		String[] projection = new String[] {EntityColumns._ID, EntityColumns.TITLE, EntityColumns.FILE_FULL_URL};
		String where = EntityColumns.UUID + " = '" + escapeLiteral(uuid) + "'";
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        return query;
	}

	//Products Category
	public static DBQuery getProductCategoriesQuery(Context context, String categoryName) {
		// The categoryName argument is compared with the UUID column, so callers pass the
		// category's uuid value here.
		DatabaseEntityAliases alias = DatabaseEntityAliases.PRODUCT_CATEGORY;
		String where = EntityColumns.UUID + " = '" + escapeLiteral(categoryName) + "'";
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);
        return query;
	}

    //Event News
    public static DBQuery getEventNewsFirstRowQuery(String uuid) {
        // No access filter is added and there is no Context; rows are ordered by PUB_DATE instead
        // of the entity default.
        DatabaseEntityAliases alias = DatabaseEntityAliases.EVENT_NEWS;
        String where = EntityColumns.UUID + "='" + escapeLiteral(uuid) + "'";
        String orderBy = EntityColumns.EVENT_NEWS.PUB_DATE;
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = orderBy;
        return query;
    }

    /**
     * Uuid lookup only, with no access filter and no sort order.
     */
    public static DBQuery getShortestPathFirstRowQuery(String uuid) {
        DatabaseEntityAliases alias = DatabaseEntityAliases.SHORTEST_PATH;
        String where = EntityColumns.UUID + "='" + escapeLiteral(uuid) + "'";
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        return query;
    }

    /**
     * Selects only _ID of news rows whose READ column equals 0, in the news default order.
     */
    public static DBQuery getUnReadEventNewsQuery() {
        DatabaseEntityAliases alias = DatabaseEntityAliases.EVENT_NEWS;
        String[] projection = new String[] {EntityColumns._ID};
        String where = EntityColumns.EVENT_NEWS.READ + "= 0";
        String orderBy = getSortOrder(DatabaseEntityAliases.EVENT_NEWS);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = orderBy;
        return query;
    }

    /**
     * Enclosures are matched through their EVENT_NEWS_UUID column, not their own uuid.
     */
    public static DBQuery getEventNewsEnclosureQuery(String eventNewsUuid) {
        DatabaseEntityAliases alias = DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
        String where = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + escapeLiteral(eventNewsUuid) + "'";
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        return query;
    }

    /**
     * Deletes every enclosure row of the given news item through the ContentResolver at the
     * entity's content URI. Any exception is caught and dropped, and the deleted count is not
     * returned, so callers get no result either way.
     */
    public static void deleteEventNewsEnclosures(Context context, String newsUuid) {
        String where = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + escapeLiteral(newsUuid) + "'";
        try {
            context.getContentResolver().delete(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES), where, null);
        } catch (Exception e) {
        }
    }

    //FlexibleContentLists
    public static DBQuery getListsQuery(Context context, String uuid) {
        // Selects the list's entity type, its ITEMS text and its map highlight flag for one list
        // uuid, with the access check added.
        DatabaseEntityAliases alias = DatabaseEntityAliases.LISTS;
        String[] projection = new String[] {EntityColumns._ID,
                EntityColumns.LISTS.ENTITY_TYPE, EntityColumns.LISTS.ITEMS, EntityColumns.LISTS.HIGHLIGHT_ON_MAPS};
        String where = EntityColumns.LISTS.UUID + "='" + escapeLiteral(uuid) + "'";
        where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        return query;
    }

    //More Tab
    public static DBQuery getMoreTabQuery(Context context, String column, String value, String order, boolean hasFullData, boolean enabled){
        // When enabled is false no equality is built and only the access filter remains;
        // hasFullData false narrows the selection to UUID and VALUE. The order argument is used as
        // is.
        DatabaseEntityAliases alias = DatabaseEntityAliases.MORE_TAB;
        String[] projection = null;
        if (!hasFullData) {
            projection = new String[] { EntityColumns.UUID,
                    EntityColumns.VALUE };
        }
        String where = null;
        if (enabled) {
            where = column + " ='" + escapeLiteral(value) + "'";
        }
        where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = order;
        return query;
    }

    public static DBQuery getMoreTabListQuery(Context context, String uuid) {
        // The uuid argument is used as the whole where text, not as a quoted value, and rows are
        // ordered by ITEM_ORDER.
        DatabaseEntityAliases alias = DatabaseEntityAliases.MORE_TAB;
        String where = uuid;
        where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = null;
        query.wherePart = where;
        query.orderByPart = EntityColumns.ITEM_ORDER;
        return query;
    }

    //Contact Details Query
    public static DBQuery getProductContactDetailsQuery(String productUuid) {
        // Returns the contact details of a product's booth: CONTACT_DETAIL rows whose UUID equals
        // the product's BOOTH column, with the product title added. ContactDetail's subquery
        // limits rows to those with contact data.
        String productTable = getTableName(DatabaseEntityAliases.PRODUCT);
        String contactDetailsTable = getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
        String contactSubQuery = ContactDetail.getContactDetailsSubQuery();
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" select "+ contactDetailsTable + ".*," + productTable + "." + EntityColumns.PRODUCT.TITLE + " ");
        whereBuilder.append(" from ").append(productTable);
        whereBuilder.append(" join "+contactDetailsTable+" on " + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + productTable + "." + EntityColumns.PRODUCT.BOOTH);
        // Column names are read from EntityColumns.PERSON through a null cast; Java resolves
        // static fields from the declared type, so nothing is dereferenced.
        whereBuilder.append(" where " + productTable + "." + ((EntityColumns.PERSON) null).UUID + " ='"+escapeLiteral(productUuid) +"'");
        whereBuilder.append(" and "+ contactSubQuery);
        String where = whereBuilder.toString();
        // The access condition is appended by hand, without getAccessQuery, so it is present
        // whether or not the column check would have found the ACCESS column.
        String and = " and "+productTable+"."+((EntityColumns.PERSON) null).ACCESS+" = 1";
        where = where.concat(and);
        DBQuery query = new DBQuery();
        query.alias = DatabaseEntityAliases.PRODUCT;
        query.wherePart = where;
        query.orderByPart = "raw";
        return query;
    }
    /**
     * Reads the MORE_TAB row itself, with no join, keeping it only when PHONE, EMAIL or the
     * WEBSITE column has non-empty text.
     */
    public static DBQuery getMoreTabContactDetailsQuery(Context context, String uuid) {
        DatabaseEntityAliases alias = DatabaseEntityAliases.MORE_TAB;
        String moreTabTable = getTableName(alias);
        String contactSubQuery = " (length("+EntityColumns.MORE_TAB.PHONE+") >0 or  length("+EntityColumns.MORE_TAB.EMAIL+") >0  or  length("+ EntityColumns.CONTACT_DETAIL.WEBSITE + ") >0)";
        String where = null;
        where = EntityColumns.UUID + " ='" + escapeLiteral(uuid) +"' and "+contactSubQuery;
        StringBuilder whereBuilder = new StringBuilder();
        // The assembled select goes into wherePart, and orderByPart is set to "raw" below, as in
        // the other builders here that emit a complete statement.
        whereBuilder.append(" select "+ moreTabTable + ".*  ");
        whereBuilder.append(" from ").append(moreTabTable);
        whereBuilder.append(" where "+ where);
        where = whereBuilder.toString();
        String and = " and ("+moreTabTable+"."+EntityColumns.MORE_TAB.ACCESS+" = 1)";
        where = where.concat(and);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = "raw";
        return query;
    }

    //Booth
    public static DBQuery getBoothContactDetailsQuery(String uuid, DatabaseEntityAliases alias) {
        // The alias parameter chooses the booth-like table to read; contact details are joined on
        // the same UUID as that row, and its title is added to the selection.
        String contactSubQuery = ContactDetail.getContactDetailsSubQuery();
        String boothTable = getTableName(alias);
        String contactDetailsTable = getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" select "+ contactDetailsTable + ".*," + boothTable + "." + ((EntityColumns.BOOTH) null).TITLE + " ");
        whereBuilder.append(" from ").append(boothTable);
        whereBuilder.append(" join "+contactDetailsTable+" on " + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID);
        whereBuilder.append(" where " + boothTable + "." + ((EntityColumns.PERSON) null).UUID + " ='"+escapeLiteral(uuid) +"'");
        whereBuilder.append(" and "+ contactSubQuery);
        String where = whereBuilder.toString();
        String and = " and ("+boothTable+"."+((EntityColumns.PERSON) null).ACCESS+" = 1)";
        where = where.concat(and);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = "raw";
        return query;
    }

    // Attendees
    public static ListQueryProvider getAttendeeContactDetailsQuery(String uuid) {
        // The ATTENDEES enum name is used as the table name, and the escaped uuid is formatted
        // into the template.
        final String SELECT_ATTENDEE_QUERY_TEMPLATE = "SELECT * FROM " + DatabaseEntityAliases.ATTENDEES.name() + " WHERE UUID = '%s'";
        String uuidQuery = String.format(SELECT_ATTENDEE_QUERY_TEMPLATE, escapeLiteral(uuid));
        // Create contact detail query
        String phone = "PHONE";
        String email = "EMAIL";
        String websites = "WEBSITES";
        String twitter = "TWITTER";
        String xing = "XING";
        String linkedIn = "LINKEDIN";
        // The last term has no "> 0"; in SQLite a non-zero length is already true and zero or NULL
        // is not, so it tests the same as the others. The whole OR group is parenthesised, so the
        // AND before it applies to all six terms.
        String contactDetailsQuery = "(length(" + phone + ")" + " >0" + " or " + "length(" + email + ")" + " >0" + " or " + "length(" + websites + ")" + " >0" + " or "
                + "length(" + twitter + ")" + " >0" + " or " + "length(" + xing + ")" + " >0" + " or "
                + "length(" + linkedIn + "))";
        // Only the query field of the provider is set, and it holds a complete select statement
        // followed by " AND " and the contact conditions.
        ListQueryProvider query = new ListQueryProvider();
        query.query = uuidQuery.concat(" AND ").concat(contactDetailsQuery);
        return query;

    }

    /**
     * Finds the organizers of a session: MODERATOR rows for the session uuid with category
     * 'organizer' are joined to PERSON, then to CONTACT_DETAIL sharing the person's UUID; company
     * and full name are added to the contact columns.
     */
    public static DBQuery getSessionOrganizerContactDetailsQuery(String uuid) {
        String contactSubQuery = ContactDetail.getContactDetailsSubQuery();
        DatabaseEntityAliases alias = DatabaseEntityAliases.PERSON;
        String moderatorTable = getTableName(DatabaseEntityAliases.MODERATOR);
        String personTable = getTableName(DatabaseEntityAliases.PERSON);
        String contactDetailsTable = getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" select "+ contactDetailsTable + ".*," + personTable + "." + ((EntityColumns.PERSON) null).COMPANY + ", "  + personTable + "." + ((EntityColumns.PERSON) null).FULL_NAME + " ");
        whereBuilder.append(" from ").append(moderatorTable);
        whereBuilder.append(" join "+personTable+" on " + moderatorTable + "." + ((EntityColumns.MODERATOR) null).PERSON + "=" + personTable + "." + ((EntityColumns.PERSON) null).UUID);
        whereBuilder.append(" join "+contactDetailsTable+" on " + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + personTable + "." + ((EntityColumns.PERSON) null).UUID);
        whereBuilder.append(" where " + ((EntityColumns.MODERATOR) null).SESSIONUUID + " ='"+escapeLiteral(uuid) +"'");
        whereBuilder.append(" and " + ((EntityColumns.MODERATOR) null).CATEGORY + " ='"+"organizer" +"'");
        whereBuilder.append(" and "+ contactSubQuery);
        String where = whereBuilder.toString();
        // Only the person table gets the access condition; the moderator and contact tables are
        // not checked.
        String and = " and "+personTable+"."+((EntityColumns.PERSON) null).ACCESS+" = 1";
        where = where.concat(and);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = "raw";
        return query;
    }

    /**
     * Same shape as getSessionOrganizerContactDetailsQuery but starts from one person by uuid
     * instead of going through the moderator table.
     */
    public static DBQuery getPersonContactDetailsQuery(String uuid) {

        DatabaseEntityAliases alias = DatabaseEntityAliases.PERSON;
        String personTable = getTableName(DatabaseEntityAliases.PERSON);
        String contactDetailsTable = getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
        String contactSubQuery = ContactDetail.getContactDetailsSubQuery();
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" select "+ contactDetailsTable + ".*," + personTable + "." + ((EntityColumns.PERSON) null).COMPANY + ", "  + personTable + "." + ((EntityColumns.PERSON) null).FULL_NAME + " ");
        whereBuilder.append(" from ").append(personTable);
        whereBuilder.append(" join "+contactDetailsTable+" on " + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + personTable + "." + ((EntityColumns.PERSON) null).UUID);
        whereBuilder.append(" where " + personTable + "." + ((EntityColumns.PERSON) null).UUID + " ='"+escapeLiteral(uuid) +"'");
        whereBuilder.append(" and "+ contactSubQuery);
        String where = whereBuilder.toString();
        String and = " and "+personTable+"."+((EntityColumns.PERSON) null).ACCESS+" = 1";
        where = where.concat(and);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = "raw";
        return query;
    }

    /*
     * Tracks Query
     */
    public static DBQuery getTracksQueryForEntity(Context context,
            DatabaseEntityAliases alias, String query) {
        // Lists the tracks used by rows of the given entity: the entity's TRACK_UUID is joined to
        // TRACK.UUID and the result is grouped by track uuid, so each track appears once however
        // many rows share it.
        String trackTableName = getTableName(DatabaseEntityAliases.TRACK);
        String relevantTableName = getTableName(alias);
        // The access check applies to the given entity's table, not to TRACK, so tracks are
        // limited through the rows that reference them.
        query = getAccessQuery(context, alias, query);
        // Create final query
        String where = null;
        // The two statements differ only in the " where " part, which is left out when neither a
        // caller query nor an access condition exists.
        if (!TextUtils.isEmpty(query)) {
            where = "select "
                    + trackTableName
                    + ".* from "
                    + trackTableName
                    + " join "
                    + relevantTableName
                    + " on "
                    + relevantTableName
                    + "."
                    + EntityColumns.TRACK_UUID
                    + "="
                    + trackTableName
                    + "."
                    + EntityColumns.TRACK.UUID
                    + " where "
                    + query
                    + " group by "
                    + trackTableName + "." + EntityColumns.TRACK.UUID
                    + " order by "
                    + getSortOrder(DatabaseEntityAliases.TRACK);
        } else {
            where = "select "
                    + trackTableName
                    + ".* from "
                    + trackTableName
                    + " join "
                    + relevantTableName
                    + " on "
                    + relevantTableName
                    + "."
                    + EntityColumns.TRACK_UUID
                    + "="
                    + trackTableName
                    + "."
                    + EntityColumns.TRACK.UUID
                    + " group by "
                    + trackTableName + "." + EntityColumns.TRACK.UUID
                    + " order by "
                    + getSortOrder(DatabaseEntityAliases.TRACK);
        }
        // The alias is TRACK even though filtering was done on the other entity, matching the
        // columns the statement selects.
        DatabaseEntityAliases entityAlias = DatabaseEntityAliases.TRACK;
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entityAlias;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Booth Location Query
	 */
    public static DBQuery getBoothLocationFilterQuery(Context context, String query) {
        // The access check is applied to BOOTH before the text is wrapped into the grouped select
        // below.
        DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
        query = getAccessQuery(context, alias, query);
        // The FROM uses the enum alias directly; for BOOTH it is also the table name that
        // getAccessQuery writes. Grouping gives one entry per location title.
        String where = "select min(" + EntityColumns._ID + ") as " + EntityColumns._ID + ", " + EntityColumns.LOCATION_TITLE
                + " from " + alias + " where " + query + " group by " + EntityColumns.LOCATION_TITLE
                + " order by " + EntityColumns.LOCATION_TITLE;
        // min(_ID) is aliased back to _ID, so every group row still carries an _id value alongside
        // its location title.
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Favorites Query
	 */
    public static DBQuery getFavoritesQueryForEntity(Context context, DatabaseEntityAliases alias) {
        // The where text comes from FavoritesManager for this alias; no further access filter is
        // added here, and rows use the entity's default order.
        String query = FavoritesManager.getInstance(context).getFavoriteUuidsQueryForEntity(alias);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = getSortOrder(alias);
        return dbQuery;
    }
    /*
	 * Favorite booths Query for Map
	 */
    public static DBQuery getFavoriteBoothsInMapQuery(Context context, String locationUuid) {
        // Returns the normalised centroids of annotations on one map that are linked to favorite
        // booths; grouping by annotation uuid yields one row per annotation even when several
        // favorites share it.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH;
        String favoriteBoothQuery = FavoritesManager.getInstance(context)
                .getFavoriteUuidsQueryForEntity(DatabaseEntityAliases.BOOTH);
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION);
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        // locationUuid is appended right after the annotation table name inside the join
        // condition, so it has to be a column plus condition, e.g. "col='x'" giving
        // "annotationTable.col='x'".
        String where = "select "
                + ((EntityColumns.ANNOTATION) null).CENTROID_NORMALIZED
                + " from "
                + annotationTable
                + " join "
                + locationTable
                + " on "
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.ANNOTATION
                + "="
                + annotationTable
                + "."
                + ((EntityColumns.ANNOTATION) null).UUID
                + "  and "
                + annotationTable
                + "."
                + locationUuid // FILTER CONDITION
                + " join "
                + boothTable
                + " on "
                + boothTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + "="
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH
                + " where "
                + favoriteBoothQuery
                + " group by "
                + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID;
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Maps Query for Venues
	 */
    public static DBQuery getBoothsInMapQuery4Venues(Context context, String locationUuid) {
        // Same statement as getFavoriteBoothsInMapQuery, but the booth filter comes from the
        // static MapUtils.myQuery field, which this method only reads.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH;
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION);
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        String where = MapUtils.myQuery;
        // When MapUtils.comingFromProduct is set, myQuery is treated as a PRODUCT filter:
        // getProductBoothQuery turns it into a select of product BOOTH values, wrapped as
        // "booth.UUID in (…)".
        if (MapUtils.comingFromProduct) {
            where = getProductBoothQuery(context, where);
            where = boothTable + "." + ((EntityColumns.BOOTH) null).UUID + " in (" + where + ") ";
        }
        where = "select "
                + ((EntityColumns.ANNOTATION) null).CENTROID_NORMALIZED
                + " from "
                + annotationTable
                + " join "
                + locationTable
                + " on "
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.ANNOTATION
                + "="
                + annotationTable
                + "."
                + ((EntityColumns.ANNOTATION) null).UUID
                + "  and "
                + annotationTable
                + "."
                + locationUuid // FILTER CONDITION
                + " join "
                + boothTable
                + " on "
                + boothTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + "="
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH
                + " where "
                + where
                + " group by "
                + annotationTable
                + "."
                + ((EntityColumns.ANNOTATION) null).UUID;

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Annotations Query for a booth
	 */
    public static DBQuery getAnnotationForBooth(String boothUuid) {
        // Selects the booth location's ANNOTATION value for one booth uuid; grouping by booth uuid
        // leaves one row even if the booth has several locations.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH;
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        String where = "select "
                + locationTable
                + "."
                + EntityColumns.ANNOTATION
                + "  from "
                + boothTable
                + " join "
                + locationTable
                + " on "
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH
                + "="
                + boothTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + " where "
                + boothTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + "= '"
                + escapeLiteral(boothUuid)
                + "' group by "
                + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Annotations Query for a booth location
	 */
    public static DBQuery getAnnotationForBoothLocation(String boothLocationUuid) {
        // Reads the ANNOTATION column straight from the booth location row with the given uuid;
        // grouping by the UUID column leaves one row.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH_LOCATION;
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String where = "select " + boothTable + "." + EntityColumns.ANNOTATION + "  from "
                + boothTable + " where " + boothTable + "." + EntityColumns.BOOTH_LOCATION.UUID
                + "= '" + escapeLiteral(boothLocationUuid) + "' group by " + boothTable + "."
                + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Booth Title Query for a booth location
	 */
    public static DBQuery getBoothTitleFromBoothLocationUuid(String boothLocationUuid) {
        // Joins booth locations to booths and returns the booth title for the given booth location
        // uuid, one row per booth.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH;
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String where = "select "
                + boothTable
                + "."
                + EntityColumns.TITLE
                + "  from "
                + boothLocationTable
                + " join "
                + boothTable
                + " on "
                + boothLocationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH
                + "="
                + boothTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + " where "
                + boothLocationTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + "= '"
                + escapeLiteral(boothLocationUuid)
                + "' group by "
                + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Booth Title Query for a booth location
	 */
    public static DBQuery getBoothFromBoothLocationUuidQuery(String boothLocationUuid) {
        // Builds the same statement as getBoothTitleFromBoothLocationUuid, also with alias BOOTH
        // and the "raw" marker.
        DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
        String boothTableName = getTableName(DatabaseEntityAliases.BOOTH);
        String boothLocationTableName = getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String where = "select "
                + boothTableName
                + "."
                + EntityColumns.TITLE
                + "  from "
                + boothLocationTableName
                + " join "
                + boothTableName
                + " on "
                + boothLocationTableName
                + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH
                + "="
                + boothTableName
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + " where "
                + boothLocationTableName
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + "= '"
                + escapeLiteral(boothLocationUuid)
                + "' group by "
                + boothTableName
                + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }

    /*
	 * Booth Annotation Query
	 */
    public static DBQuery getBoothAnnotationQuery(String annotationUuid) {
        // Collects, for one annotation uuid, the annotation label, its level's ROW_TOP, and each
        // linked booth's uuid, ROW_TOP and image URL, one row per booth.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH;
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION);
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        String levelTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
        // The select list qualifies columns with the EntityColumns constants ANNOTATION, LOCATION
        // and BOOTH, while FROM and JOIN use getTableName values, so these need to name the same
        // tables for the statement to resolve.
        String where = "select "
                + EntityColumns.ANNOTATION
                + "."
                + EntityColumns.LABEL
                + ", "
                + EntityColumns.LOCATION
                + "."
                + EntityColumns.ROW_TOP
                + ", "
                + EntityColumns.BOOTH
                + "."
                + EntityColumns.UUID
                + ", "
                + EntityColumns.BOOTH
                + "."
                + EntityColumns.ROW_TOP
                + ", "
                + EntityColumns.BOOTH
                + "."
                + EntityColumns.MEG_TABLE_IMAGE_FULL_URL
                + " from "
                + boothTable
                + " join "
                + annotationTable
                + " on "
                + annotationTable
                + "."
                + ((EntityColumns.ANNOTATION) null).UUID
                + "="
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.ANNOTATION
                + " join "
                + levelTable
                + " on "
                + levelTable
                + "."
                + ((EntityColumns.LOCATION) null).UUID
                + "="
                + annotationTable
                + "."
                + ((EntityColumns.ANNOTATION) null).LOCATION
                + " join "
                + locationTable
                + " on "
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH
                + "="
                + boothTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + " where "
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.ANNOTATION
                + "= '"
                + escapeLiteral(annotationUuid)
                + "' group by "
                + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
	 * Booths with Logos Query for Map
	 */
    public static DBQuery getBoothsWithLogosInMapQuery(String locationUuid) {
        // Starts with the logo condition: the booth's image URL must be non-null and not equal to
        // the empty string.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH;
        // That condition becomes the where part of the larger select below, which replaces the
        // variable's text.
        String where = EntityColumns.BOOTH + "."
                + EntityColumns.MEG_TABLE_IMAGE_FULL_URL
                + " is not null and " + EntityColumns.BOOTH + "."
                + EntityColumns.MEG_TABLE_IMAGE_FULL_URL
                + " not LIKE ''";
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION);
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        where = "select "
                + EntityColumns.ANNOTATION + "." + EntityColumns.UUID
                + ", "
                + EntityColumns.ANNOTATION + "." + EntityColumns.MAP_LOCATION
                + ", "
                + EntityColumns.ANNOTATION + "." + EntityColumns.LABEL
                + ", "
                + EntityColumns.ANNOTATION + "."
                + EntityColumns.CENTROID_NORMALIZED
                + ", "
                + EntityColumns.ANNOTATION + "."
                + EntityColumns.SVG_PATH_NORMALIZED
                + ", "
                + EntityColumns.ANNOTATION + "."
                + EntityColumns.BOUNDING_BOX_NORMALIZED
                + ", "
                + EntityColumns.BOOTH + "." + EntityColumns.UUID
                + ", "
                + EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL
                + " from "
                + annotationTable
                + " join "
                + locationTable
                + " on "
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.ANNOTATION
                + "="
                + annotationTable
                + "."
                + ((EntityColumns.ANNOTATION) null).UUID
                + "  and "
                + annotationTable
                + "."
                + locationUuid // FILTER CONDITION
                + " join "
                + boothTable
                + " on "
                + boothTable
                + "."
                + ((EntityColumns.BOOTH) null).UUID
                + "="
                + locationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH
                + " where "
                + where
                + " order by "
                + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID;
        // Results are ordered by annotation uuid without grouping, so an annotation linked to
        // several booths with logos appears once per booth.
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }

	/*
	 * Location Query
	 */
	public static DBQuery getLocationQuery(Context context, String[] projection, String where, String orderBy) {
	    // Generic LOCATION builder: caller projection, where and order pass through, with only the
	    // access check added.
	    DatabaseEntityAliases alias = DatabaseEntityAliases.LOCATION;
	    where = getAccessQuery(context, alias, where);
	    DBQuery dbQuery = new DBQuery();
	    dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = orderBy;
        return dbQuery;
	}
	/**
	 * Same two modes as getBoothQuery for LOCATION; hasFullData false narrows the selection to _ID
	 * and ROW_TOP.
	 */
	public static DBQuery getLocationFirstRowQuery(Context context, String value, String column, boolean hasFullData) {
		DatabaseEntityAliases alias  = DatabaseEntityAliases.LOCATION;
		String[] projection = null;
		if (!hasFullData) {
			projection = new String[] { EntityColumns._ID,
					EntityColumns.ROW_TOP };
		}
		String where = null;
		if (!TextUtils.isEmpty(column)
				&& !TextUtils.isEmpty(value)) {
			where = column + "='" + escapeLiteral(value) + "'";
		} else {
			where = column;
		}
		where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        query.orderByPart = getSortOrder(DatabaseEntityAliases.LOCATION);
        return query;
	}
	/*
	 * Annotations Query
	 */
	public static DBQuery getAnnotationQuery(Context context, String uuid, String where, boolean isRelated) {
		// Here the where argument carries a column name: with both it and uuid set, it becomes
		// "col='uuid'", otherwise it is used as is.
		DatabaseEntityAliases alias = DatabaseEntityAliases.ANNOTATION;
		String[] projection = null;
		// isRelated false narrows the selection to _ID and MAP_LOCATION; true leaves the
		// projection null.
		if (!isRelated) {
			projection = new String[] { EntityColumns._ID,
					((EntityColumns.ANNOTATION) null).MAP_LOCATION };
		}
		if (!TextUtils.isEmpty(where)
				&& !TextUtils.isEmpty(uuid)) {
			where = where + "='" + escapeLiteral(uuid) + "'";
		}
		where = getAccessQuery(context, alias, where);
		DBQuery query = new DBQuery();
		query.alias = alias;
		query.selectPart = projection;
		query.wherePart = where;
		return query;
	}

	/*
	 * BoothLocation Query
	 */
	public static DBQuery getBoothLocationQuery(Context context, String value,	String column, String[] projection) {
		// Same two modes as getBoothQuery for BOOTH_LOCATION, with a caller projection and rows
		// sorted by BOOTH_NUMBER ascending.
		DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH_LOCATION;
		String where = null;
		if (!TextUtils.isEmpty(column)
				&& !TextUtils.isEmpty(value)) {
			where = column + "='" + escapeLiteral(value) + "'";
		} else {
			where = column;
		}
		where = getAccessQuery(context, alias, where);
		String orderBy = EntityColumns.BOOTH_NUMBER + " ASC";
		DBQuery query = new DBQuery();
		query.alias = alias;
		query.selectPart = projection;
		query.wherePart = where;
		query.orderByPart = orderBy;
		return query;
	}
	public static DBQuery getBoothsForBrandQuery(Context context, String brandUuid) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
		// Substring match on the BRANDS text: any booth whose list contains the uuid text matches,
		// and since only quotes are escaped, % and _ in the value act as LIKE wildcards.
		String where = EntityColumns.BRANDS + " like '%" + escapeLiteral(brandUuid) + "%'";
		where = getAccessQuery(context, alias, where);
		String orderBy = getSortOrder(DatabaseEntityAliases.BOOTH);
		DBQuery query = new DBQuery();
		query.alias = alias;
		query.wherePart = where;
		query.orderByPart = orderBy;
		return query;
	}

	/*
	 * Location Query
	 */
	public static DBQuery getSessionLocationFirstRowQuery(Context context, String uuid ) {
	    // Selects _ID and the ANNOTATION column of the location with the given uuid, with the
	    // access check; no sort is set.
	    DatabaseEntityAliases alias = DatabaseEntityAliases.LOCATION;
		String[] projection = new String[]{ EntityColumns._ID, ((EntityColumns.LOCATION) null).ANNOTATION };
		String where = EntityColumns.UUID + " = '" + escapeLiteral(uuid) + "'";
		where = getAccessQuery(context, alias, where);
		DBQuery query = new DBQuery();
	    query.alias = alias;
        query.selectPart = projection;
        query.wherePart = where;
        return query;
	}
    /*
	 * Map halls Query
	 */
    public static DBQuery getMapHallsQuery() {
        // Counts booth locations per location, keeping only locations with ACCESS = 1; with an
        // inner join, locations without any booth location do not appear.
        DatabaseEntityAliases entity = DatabaseEntityAliases.LOCATION;
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String where = "select "
                + locationTable
                + "."
                + "_id"
                + ","
                + locationTable
                + "."
                + ((EntityColumns.LOCATION) null).ROW_TOP
                + ", count("
                + boothLocationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.UUID
                + ") as counted_elements, "
                + locationTable
                + "."
                + ((EntityColumns.LOCATION) null).UUID
                + " from "
                + locationTable
                + " join "
                + boothLocationTable
                + " on "
                + boothLocationTable
                + "."
                + EntityColumns.BOOTH_LOCATION.LOCATION
                + "="
                + locationTable
                + "."
                + ((EntityColumns.LOCATION) null).UUID
                + " where "
                + locationTable
                + "." + EntityColumns.ACCESS + " = 1 group by "
                + locationTable + "." + ((EntityColumns.LOCATION) null).UUID;

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        // This order part is the ROW_TOP column name followed by " raw", unlike the bare "raw"
        // used by the other full-statement builders here.
        dbQuery.orderByPart = EntityColumns.ROW_TOP
                + " raw";
        return dbQuery;
    }
    /*
	 * Node(Wegfinder) Query
	 */
    public static DBQuery getNodeQuery(Context context, String column, String value, String orderBy) {
        // Unlike getBoothQuery, an empty column or value yields no condition at all, so only the
        // access filter remains.
        DatabaseEntityAliases alias = DatabaseEntityAliases.NODE;
        String where = null;
        if (!TextUtils.isEmpty(column)
                && !TextUtils.isEmpty(value)) {
            where = column + "='" + escapeLiteral(value) + "'";
        }
        where = getAccessQuery(context, alias, where);
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = where;
        query.orderByPart = orderBy;
        return query;
    }
    /*
     * Generating Query
     */
    public static String getProductBoothQuery(Context context, String where) {
        // Returns SQL text, not a DBQuery: DBQuery.toString(context) renders a select of
        // PRODUCT.BOOTH for the given where, used as an IN subquery by getBoothsInMapQuery4Venues.
        DatabaseEntityAliases alias = DatabaseEntityAliases.PRODUCT;
        String[] projection = new String[] {EntityColumns.BOOTH};
        DBQuery query = new DBQuery();
        query.selectPart = projection;
        query.alias = alias;
        query.wherePart = where;
        return query.toString(context);
    }
    // Edges
    public static DBQuery getEdgesQuery(Context context) {
        // Selects all edges, filtered only by access; the where stays null if EDGE has no ACCESS
        // column.
        DatabaseEntityAliases alias = DatabaseEntityAliases.EDGE;
        String where = getAccessQuery(context, alias, null);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = where;
        return dbQuery;
    }
    //Edge
    public static DBQuery getEdgeQuery(Context context, String uuid) {
    	// Looks up one edge by its uuid, with the access check.
    	DatabaseEntityAliases alias = DatabaseEntityAliases.EDGE;
    	String where = EntityColumns.EDGE.UUID + "='" + escapeLiteral(uuid) + "'";
    	where = getAccessQuery(context, alias, where);
    	DBQuery dbQuery = new DBQuery();
    	dbQuery.alias = alias;
    	dbQuery.wherePart = where;
    	return dbQuery;
    }
    /*
     * Map search Query
     */
    public static DBQuery getSearchInMapQuery(Context context, String query){
        // Searches booths by title or booth number for the map search box, returning each booth
        // with its booth number, track short title and track color.
        DatabaseEntityAliases entity = DatabaseEntityAliases.BOOTH;
        String boothTable = getTableName(DatabaseEntityAliases.BOOTH);
        String locationTable = getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
        String trackTable = getTableName(DatabaseEntityAliases.TRACK);
        // Create query
        String where = null;
        String queryVal = "";
        String searchQueryString = "";
        String whereBTitle = "";
        String or = " or ";
        String queryString = " like ";
        // The search text has its quotes doubled and is wrapped in %…%, e.g. "ab" gives " like
        // '%ab%'"; an empty query gives " like null ", which SQLite never treats as a match.
        if(!TextUtils.isEmpty(query)){
        	queryVal = queryString + "'%" + query.replace("'", "''") + "%'";
        } else {
        	queryVal = queryString + "null ";
        }
        // Example: "T.title like '%ab%'" becomes "(T.title like '%ab%') and T.ACCESS = 1" after
        // the access check.
        searchQueryString = boothTable + "." + ((EntityColumns.BOOTH) null).TITLE + queryVal;
        whereBTitle = getAccessQuery(context, DatabaseEntityAliases.BOOTH, searchQueryString);
        // boothNumber is the alias defined in the select list below; the text is " boothNumber
        // like '%ab%'" before its own access check.
        queryVal = " boothNumber" + queryVal;
        String whereBNum = getAccessQuery(context, DatabaseEntityAliases.BOOTH,	queryVal);
        // Each side carries its own access check, and since AND binds tighter than OR, the clause
        // reads (title match and access) or (number match and access).
        String searchQueryEquality = whereBTitle.concat(or).concat(whereBNum);
        // Create final query
        StringBuilder whereBuilder = new StringBuilder("select "
                + boothTable + ".*" + ","
                + locationTable + "."
                + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER
                + " as boothNumber");
        //Adding columns to the query
        whereBuilder.append(", " + trackTable + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName");
        // Both joins below are left joins, so booths without a location or track still appear,
        // while a booth with several locations appears once per location.
        whereBuilder.append(", " + trackTable + "." + EntityColumns.TRACK.COLOR + " as trackColor");
        // from clause
        whereBuilder.append(" from ").append(boothTable);
        // Left join of booth, boothLocation tables
        whereBuilder.append(" left join " + locationTable + " on " + locationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID);
        //Join with track
        whereBuilder.append(" left join " + trackTable + " on " + trackTable + "." + EntityColumns.TRACK.UUID + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).TRACK_UUID);
        //where clause
        whereBuilder.append(" where " + searchQueryEquality);
        //Order by clause
        whereBuilder.append(" order by " + getSortOrder(DatabaseEntityAliases.BOOTH));
        where = whereBuilder.toString();
        // returning db query
        DBQuery dbQuery = new DBQuery();
        // The alias is BOOTH and orderByPart is "raw", as the order by clause is already inside
        // the statement.
        dbQuery.alias = entity;
        dbQuery.wherePart = where;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }
    /*
     * Global Query Filters
     */
    //Access Query
    public static String getAccessQuery(Context mContext, DatabaseEntityAliases entity, String query){
        // The check runs only if the entity's table has the ACCESS column; without it the query
        // comes back unchanged, null included.
        boolean hasRelevant = DatabaseUtils.columnInDBTableExists(mContext, entity, EntityColumns.ACCESS);
        if (hasRelevant) {
            String queryAccess = "";
            queryAccess = queryAccess.concat(getTableName(entity)).concat(".")
                    .concat(EntityColumns.ACCESS).concat(" = 1");
            if(!TextUtils.isEmpty(query)){
                // The caller's query is wrapped in parentheses before "and" is appended, so an
                // "or" inside it cannot bind looser than the access check. For example "a=1 or
                // b=2" becomes "(a=1 or b=2) and BOOTH.ACCESS = 1", qualified by the table name,
                // so aliases such as SPEAKER or TOP_SPONSOR name their table.
                query = "(".concat(query).concat(")").concat(" and ").concat(queryAccess);
            } else {
                // With no caller query the result is only the access condition, e.g. "T.ACCESS =
                // 1".
                query = queryAccess;
            }
        }
        return query;
    }
    /**
     * Builds "UUID in ('a','b')" from the given uuids, escaping each; a null or empty list returns
     * null.
     */
    public static String getPermissionQuery(String entity, ArrayList<String> permissionUuids){
        StringBuilder queryBuilder = new StringBuilder();
        String query = null;
        if(permissionUuids != null && permissionUuids.size() > 0){
            Iterator<String> keys = permissionUuids.iterator();
            while(keys.hasNext()){
                String uuid = keys.next();
                queryBuilder.append("'").append(escapeLiteral(uuid)).append("',");
            }
            // The trailing comma is removed before "UUID in (" is inserted at the front and ")" is
            // appended.
            if(queryBuilder.length() > 0){
                queryBuilder.deleteCharAt(queryBuilder.length() - 1);
                queryBuilder.insert(0, EntityColumns.UUID + " in ("
                ).append(")");
                query = queryBuilder.toString();
            }
        }
        return query;
    }
    /**
     * Builds an IN list of favorite uuids for one entity, prefixed by a column name that depends
     * on the entity, followed by an access condition for every entity except ATTENDEES.
     */
    public static String getFavoriteUuidsQueryForEntity(DatabaseEntityAliases entity, HashMap<DatabaseEntityAliases,
            HashMap<String, String>> favoritesMap) {
        StringBuilder queryBuilder = new StringBuilder();
        // Prefix choice: a null entity gives " uuid in (", ATTENDEES gives "ATTENDEES.UUID in (",
        // any other gives the alias's string form followed by ".uuid in (".
        if(entity == null)
            queryBuilder.append(" uuid in (");
        else if(entity.equals(DatabaseEntityAliases.ATTENDEES ))
            queryBuilder.append(entity +".UUID in (");
        else
            queryBuilder.append(entity +".uuid in (");
        // Empty uuids are skipped; with no map or no entry for the entity the list stays empty,
        // e.g. "BOOTH.uuid in () and BOOTH.ACCESS = '1'", which matches no rows in SQLite.
        if(favoritesMap != null){
            HashMap<String, String> favorites = favoritesMap.get(entity);
            if(favorites != null){
                List<String> uuids = new ArrayList<String>(favorites.keySet());
                Iterator<String> keys = uuids.iterator();
                while(keys.hasNext()){
                    String uuid = keys.next();
                    if(!TextUtils.isEmpty(uuid)){
                        queryBuilder.append("'").append(escapeLiteral(uuid)).append("',");
                    }
                }
                // A comma is removed only when one was written last; if every uuid was empty the
                // final character is "(" and is kept.
                if(queryBuilder.toString().substring(queryBuilder.length() - 1, queryBuilder.length()).equals(",")){
                    queryBuilder.deleteCharAt(queryBuilder.length() - 1);
                }
            }
        }
        queryBuilder.append(")");
        // ATTENDEES gets no access clause; the empty append leaves the text unchanged.
        if (entity != null && entity.equals(DatabaseEntityAliases.ATTENDEES))
            queryBuilder.append("");
        else {
            // Adding access check for non-attendee entities
            queryBuilder.append(" and ").append(entity).append(".").append(EntityColumns.ACCESS).append(" = '1'");
        }
        return queryBuilder.toString();
    }
    /**
     * Returns the favorite uuids as plain comma-separated text, unquoted and unescaped, or an
     * empty string when alias, map or entry is missing.
     */
    public static String getFavoriteUuidsStringForEntity(DatabaseEntityAliases alias, HashMap<DatabaseEntityAliases, HashMap<String, String>> favoritesMap) {
        StringBuilder queryBuilder = new StringBuilder();
        if (alias != null && favoritesMap != null) {
            HashMap<String, String> favorites = favoritesMap.get(alias);
            if (favorites != null) {
                List<String> uuids = new ArrayList<String>(favorites.keySet());
                Iterator<String> keys = uuids.iterator();
                while (keys.hasNext()) {
                    String uuid = keys.next();
                    // The order follows HashMap key iteration, which is not defined, so callers
                    // cannot rely on it.
                    queryBuilder.append(uuid).append(",");
                }
                if (queryBuilder.length() > 0) {
                    queryBuilder.deleteCharAt(queryBuilder.length() - 1);
                }
            }
        }
        return queryBuilder.toString();
    }

    /**
     * Returns "uuid in ('a','b')" or an empty string for an empty list; the list itself must not
     * be null, as the for-each reads it directly.
     */
    public static String getExportFavoritesQuery(ArrayList<String> uuids) {
        StringBuilder queryBuilder = new StringBuilder();
        StringBuilder tempBuilder = new StringBuilder();
        for (String s : uuids) {
            tempBuilder.append("'").append(escapeLiteral(s)).append("',");
        }
        if (tempBuilder.length() > 0) {
            tempBuilder.deleteCharAt(tempBuilder.length() - 1);
            queryBuilder.append("uuid in (").append(tempBuilder).append(")");
        }
        return queryBuilder.toString();
    }

    /**
     * Turns a list's space-separated item uuids into "ENTITY.UUID in (…)"; an empty items string
     * yields an empty list "in ()".
     */
    public static String getFlexibleListsQuery(String entity, String items) {
        StringBuilder queryBuilder = new StringBuilder();
        Vector<String> itemsArray =  DatabaseUtils.getVectorFromSpaceSeparatedString(items);
        for(String item : itemsArray){
            queryBuilder.append("'").append(escapeLiteral(item)).append("',");
        }
        if(queryBuilder.length() > 0){
            queryBuilder.deleteCharAt(queryBuilder.length() - 1);
        }
        // The entity text is lowercased and resolved to an alias whose name qualifies the column,
        // e.g. "session" and items "a b" give "SESSION.<uuid column> in ('a','b')".
        String entityName = DatabaseEntityHelper.resolveToDatabaseEntity(entity.toLowerCase()).name();
        entityName = entityName + "." + EntityColumns.LISTS.UUID;
        queryBuilder.insert(0, entityName + " in (").append(")");

        // Sessions get an extra " and <PARENT> is null " so only rows with a null PARENT are
        // listed.
        if(entity.equalsIgnoreCase(DatabaseEntityAliases.SESSION.name())){
            queryBuilder.append(" and " + EntityColumns.PARENT + " is null ");
        }
        return queryBuilder.toString();
    }

    /**
     * Appends the selected category titles as an OR group, ANDed onto any previous query. Example:
     * previous "x=1" and filters " = 'A'" and " = 'B'" give "x=1 and (E.title = 'A' or E.title =
     * 'B')", where E is the entity's string form.
     */
    public static String getOnClickProductCategoryQuery(DatabaseEntityAliases productCategoryEntity, String previousQuery, final String [] filterArray) {
        final String OR_STRING = " or ";
        StringBuilder queryBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(previousQuery))
            queryBuilder.append(previousQuery);
        if (filterArray != null && filterArray.length > 0) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" and (");
            } else {
                queryBuilder.append("(");
            }
            for (String filterValue : filterArray) {
                queryBuilder.append(productCategoryEntity).append(".").append(EntityColumns.TITLE).append(filterValue).append(OR_STRING);
            }
            // The trailing " or " is cut by its own length, leaving the last condition before the
            // closing ")".
            queryBuilder.delete(queryBuilder.length() - OR_STRING.length(), queryBuilder.length());
            queryBuilder.append(")");
        }
        return queryBuilder.toString();
    }

    /**
     * Combines the document exclusion from documentsQuery with the caller's query; an empty caller
     * query returns the exclusion alone, which may be null.
     */
    public static String getDocumentsCollectionQuery(String query, FragmentActivity activity){
        String documentsQuery = documentsQuery(activity);
        String finalQuery = null;
        // If the documents exclusion is null while a query exists, the caller's query is returned
        // on its own.
        if(TextUtils.isEmpty(query)){
            finalQuery = documentsQuery;
        } else {
            if(!TextUtils.isEmpty(documentsQuery)){
                finalQuery = documentsQuery.concat(" and ") + query;
            } else {
                finalQuery = query;
            }
        }
        return finalQuery;
    }
    /**
     * Concatenates the document uuid lists of booths, sessions, persons and products into "UUID
     * not in ('d1','d2')", so documents referenced by those entities are left out; returns null
     * when none are referenced.
     */
    public static String documentsQuery(Context context){
        String query = null;
        StringBuilder builder = new StringBuilder();
        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.BOOTH));
        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.SESSION));
        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.PERSON));
        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.PRODUCT));
        // Each per-entity piece ends with a comma, so removing the last character once, after all
        // four appends, leaves a valid list; duplicates across entities are kept.
        if(builder.length() > 0){
            builder.deleteCharAt(builder.length() - 1);
            builder.insert(0, EntityColumns.UUID + " not in (").append(")");
            query = builder.toString();
        }
        return query;
    }

    /**
     * Runs a query over the entity's rows that have a non-empty DOCUMENTS value, with the access
     * check from getQueryForEntity, and returns "'u1','u2'," with a trailing comma, or "" when
     * nothing is found or the cursor is null.
     */
    private static String getDocumentsQueryForEntity(Context context, DatabaseEntityAliases alias){
        StringBuilder builder = new StringBuilder();
        builder.append("");
        String where = EntityColumns.DOCUMENTS + " is not null and " + EntityColumns.DOCUMENTS + " not LIKE ''";
        String[] projection = new String[] {EntityColumns._ID, EntityColumns.DOCUMENTS};
        DBQuery query = getQueryForEntity(context, alias, projection, where, null);
        Cursor c = query.toCursor(context);
        if(c != null){
            while(c.moveToNext()){
                // DOCUMENTS holds space-separated uuids; splitting on a single space gives empty
                // tokens for double spaces, which are skipped below.
                String booths = c.getString(c.getColumnIndex(EntityColumns.DOCUMENTS));
                if(!TextUtils.isEmpty(booths)){
                    String [] boothArray = booths.split(" ");
                    for(String boothUuid : boothArray){
                        if(!TextUtils.isEmpty(boothUuid)){
                            builder.append("'").append(escapeLiteral(boothUuid)).append("',");
                        }
                    }
                }
            }
            // The cursor is closed only after all rows are read; an exception while reading would
            // leave it open.
            c.close();
        }
        return builder.toString();
    }

    /**
     * Builds "UUID in (…)" from persons with ISMODERATOR = 1, then ANDs the caller's query onto
     * it.
     */
    public static String getSpeakersCollectionQuery(String query, FragmentActivity activity){
        String speakersQuery = null;
        StringBuilder builder = new StringBuilder();
        builder.append("");
        String[] projection = new String[] {EntityColumns._ID, EntityColumns.UUID};
        String where = EntityColumns.ISMODERATOR + " = 1";
        // The condition is passed as the column with a null value, so getPersonQuery uses it as
        // the whole where text and adds the access check.
        DBQuery dbQuery = getPersonQuery(activity, projection, null, where);
        Cursor c = dbQuery.toCursor(activity);
        if(c != null){
            while(c.moveToNext()){
                String speaker = c.getString(c.getColumnIndex(EntityColumns.UUID));
                builder.append("'").append(escapeLiteral(speaker)).append("',");
            }
            c.close();
        }
        // With no moderators the list stays empty, so speakersQuery is "" and, when a caller query
        // is given, the method returns null.
        if(builder.length() > 0){
            builder.deleteCharAt(builder.length() - 1);
            builder.insert(0, EntityColumns.UUID + " in (").append(")");
        }
        speakersQuery = builder.toString();
        String finalQuery = null;
        // With an empty caller query the moderator list is returned alone, possibly as an empty
        // string.
        if(TextUtils.isEmpty(query)){
            finalQuery = speakersQuery;
        } else {
            if(!TextUtils.isEmpty(speakersQuery)){
                finalQuery = speakersQuery.concat(" and ") + query;
            }
        }
        return finalQuery;
    }

    /**
     * Builds "BOOTH.UUID in ('a','b')" from space-separated booth uuids; booths must not be null.
     * Consecutive spaces produce empty tokens, which are quoted as '' like any other.
     */
    public static String getCategoryExhibitorsQuery(String booths, boolean recommended) {
        String[] boothsArray = booths.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String uuid : boothsArray) {
            builder.append("'").append(escapeLiteral(uuid)).append("',");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            builder.insert(0, getTableName(DatabaseEntityAliases.BOOTH) + "." + EntityColumns.UUID + " in (").append(")");
            // With recommended set, only booths whose RECOMMENDED column equals 1 remain.
            if (recommended) {
                builder.append(" and " + getTableName(DatabaseEntityAliases.BOOTH) + "." +  EntityColumns.RECOMMENDED + " = 1");
            }
        }
        return builder.toString();
    }

    /**
     * Doubles single quotes so a value fits inside a '…' literal, e.g. O'Neil becomes O''Neil;
     * null returns null, which string concatenation turns into the text "null" inside the quotes.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
