/*
 * Turns a detail screen's section name and meglink into a ListQueryProvider that describes the
 * rows that section shows. getQueryForDetailViewSection reads an entity alias and a uuid from the
 * meglink and normalizes the alias through its table name. It then picks one private builder by
 * exact section title. Most builders fill entity, a WHERE condition and, where needed, projection,
 * join, sort order, filter column and section column. The attendee builders instead write a whole
 * SELECT statement into query. Uuids written into SQL here go through sqlLiteral, and most
 * related-list conditions are passed through DBQueriesProvider.getAccessQuery for the listed
 * entity.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;

/**
 * Holds only static builders with no fields, so no state is carried from one call to the next;
 * each builder creates its own provider or hands the work to DBQueriesProvider or ContactDetail.
 */
public class DetailViewSectionQueryFactory {

    /**
     * Returns null for a section title that matches no branch, and throws NullPointerException
     * when sectionTitle is null, because equals is called on it. Titles are compared
     * case-sensitively, so "Tags" selects the attendee tags builder but "tags" selects nothing.
     */
    public static ListQueryProvider getQueryForDetailViewSection(Context context, String sectionTitle, String meglink) {

        // Both the alias and the uuid come from the meglink, and every alias-based builder below
        // receives the alias as it stands after the resolution step that follows.
        DatabaseEntityHelper.DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        // Aliases that name no table (SPEAKER, TOP_SPONSOR, ...) are queried as their table's
        // entity, since the queries below qualify columns with the alias.
        String tableName = DatabaseEntityHelper.getTableName(alias);
        // The swap happens only when a table name exists and it resolves to a real entity. An
        // alias with no table name, or one whose table name resolves to NONE, is passed on
        // unchanged.
        if (tableName != null && DatabaseEntityHelper.resolveToDatabaseEntity(tableName) != DatabaseEntityHelper.DatabaseEntityAliases.NONE) {
            alias = DatabaseEntityHelper.resolveToDatabaseEntity(tableName);
        }
        // The uuid stays raw here; each builder quotes and escapes it through sqlLiteral at the
        // point where it enters SQL.
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        ListQueryProvider queryProvider = null;

        // Branches are tested in order and the first exact match wins; image_title, title and
        // header all reach the same builder, so they get identical queries.
        if (sectionTitle.equals("image_title")) {
            queryProvider = getQueryProviderForTitleSection(alias, uuid);

        } else if (sectionTitle.equals("image")) {
            queryProvider = getQueryProviderForImageSection(alias, uuid);

        } else if (sectionTitle.equals("title")) {
            queryProvider = getQueryProviderForTitleSection(alias, uuid);

        } else if (sectionTitle.equals("header")) {
            queryProvider = getQueryProviderForTitleSection(alias, uuid);

        } else if (sectionTitle.equals("km_art")) {
            queryProvider = getQueryProviderForKMArtSection(alias, uuid);

        } else if (sectionTitle.equals("km_dozent")) {
            queryProvider = getQueryProviderForKMDozentSection(alias, uuid);

        } else if (sectionTitle.equals("km_themenschwerpunkt")) {
            queryProvider = getQueryProviderForKMThemenschwerpunktSection(alias, uuid);

        } else if (sectionTitle.equals("session_info")) {
            queryProvider = getQueryProviderForSessionInfoSection(alias, uuid);

        } else if (sectionTitle.equals("description")) {
            queryProvider = getQueryProviderForDescriptionSection(alias, uuid);

        } else if (sectionTitle.equals("contact_details")) {
            queryProvider = getQueryProviderForContactDetailsSection(context, alias, uuid);

        } else if (sectionTitle.equals("related_sessions")) {
            // The builders that take a Context pass their condition through
            // DBQueriesProvider.getAccessQuery or ContactDetail, which need it.
            queryProvider = getQueryProviderForRelatedSessionsSection(context, alias, uuid);

        } else if (sectionTitle.equals("related_people")) {
            queryProvider = getQueryProviderForRelatedPeopleSection(context, alias, uuid);

        } else if (sectionTitle.equals("contact_person")) {
            queryProvider = getQueryProviderForContactPersonSection(context, alias, uuid);

        } else if (sectionTitle.equals("related_companies")) {
            queryProvider = getQueryProviderForRelatedCompaniesSection(context, alias, uuid);

        } else if (sectionTitle.equals("brands")) {
            queryProvider = getQueryProviderForBrandsSection(context, alias, uuid);

        } else if (sectionTitle.equals("related_documents")) {
            queryProvider = getQueryProviderForRelatedDocumentsSection(context, alias, uuid);

        } else if (sectionTitle.equals("related_products")) {
            // Only the uuid is passed: this builder fixes the entity to products and treats the
            // uuid as the owning booth's.
            queryProvider = getQueryProviderForRelatedProductsSection(context, uuid);

        } else if (sectionTitle.equals("locations")) {
            queryProvider = getQueryProviderForLocationSection(context, alias, uuid);

        } else if (sectionTitle.equals("related_categories")) {
            queryProvider = getQueryProviderForRelatedCategoriesSection(context, alias, uuid);

        } else if (sectionTitle.equals("survey")) {
            queryProvider = getQueryProviderForSurveySection(alias, uuid);

        } else if (sectionTitle.equals("ImageAndTitle")) {
            // The six attendee sections from here down either build full SELECT statements or
            // delegate to DBQueriesProvider, unlike the condition-only builders above.
            queryProvider = getQueryProviderForAttendeeImageAndTitleSection(alias, uuid);

        } else if (sectionTitle.equals("NetworkingButtons")) {
            queryProvider = getQueryProviderForAttendeeNetworkingButtonsSection(alias, uuid);

        } else if (sectionTitle.equals("AboutMe")) {
            queryProvider = getQueryProviderForAttendeeAboutMeSection(alias, uuid);

        } else if (sectionTitle.equals("Tags")) {
            queryProvider = getQueryProviderForAttendeeTagsSection(alias, uuid);

        } else if (sectionTitle.equals("AboutMyCompany")) {
            queryProvider = getQueryProviderForAttendeeAboutMyCompanySection(alias, uuid);

        } else if (sectionTitle.equals("AttendeeContactDetails")) {
            // The resolved alias is not passed; DBQueriesProvider builds the whole query from the
            // uuid.
            queryProvider = getQueryProviderForAttendeeContactDetailsSection(uuid);

        } else if (sectionTitle.equals("feed_header")) {
            // Feed sections ignore the alias and use fixed news entities.
            queryProvider = getQueryProviderForFeedItem(uuid);

        } else if (sectionTitle.equals("feed_enclosures")) {
            queryProvider = getQueryProviderForEnclosuresSection(uuid);

        } else if (sectionTitle.equals("portrait")) {
            queryProvider = getQueryProviderForPortraitSection(uuid);

        }

        return queryProvider;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so a uuid such as ab'c
     * becomes 'ab''c' and cannot end the literal early. String.valueOf turns a null value into the
     * text null, so a null uuid becomes the literal 'null' rather than SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The attendee builders put a complete statement into query, name the table with alias.name(),
     * and leave entity and sortOrder unset. This one matches the row on the UUID column alone.
     */
    private static ListQueryProvider getQueryProviderForAttendeeNetworkingButtonsSection(
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {
        String query = "SELECT * FROM " + alias.name() + " WHERE UUID = " + sqlLiteral(uuid);
        ListQueryProvider queryProvider = new ListQueryProvider();

        queryProvider.query = query;
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForAttendeeContactDetailsSection(String uuid) {
        // Only the uuid is forwarded; columns, joins and conditions all come from
        // DBQueriesProvider.
        return DBQueriesProvider.getAttendeeContactDetailsQuery(uuid);
    }

    private static ListQueryProvider getQueryProviderForAttendeeAboutMyCompanySection(
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {
        String query = "SELECT * FROM " + alias.name() + " WHERE UUID = " + sqlLiteral(uuid);
        String my_company = "ABOUT_MY_COMPANY";
        // NOT NULL drops rows with no text and is not '' drops rows with empty text, so only a row
        // holding real company text passes.
        String myCompanyQuery = my_company + " NOT NULL and " + my_company + " is not ''";
        ListQueryProvider queryProvider = new ListQueryProvider();

        // Every clause is joined by AND, so a missing or empty ABOUT_MY_COMPANY value means the
        // statement returns no row for this uuid.
        queryProvider.query = query.concat(" AND ").concat(myCompanyQuery);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForAttendeeTagsSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
            String uuid) {
        String query = "SELECT * FROM " + alias.name() + " WHERE UUID = " + sqlLiteral(uuid);
        String tags = "TAGS";
        // Same two-part non-empty test as the company text, applied to TAGS.
        String tagsQuery = tags + " NOT NULL and " + tags + " is not ''";
        ListQueryProvider queryProvider = new ListQueryProvider();

        queryProvider.query = query.concat(" AND ").concat(tagsQuery);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForAttendeeAboutMeSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
            String uuid) {
        String query = "SELECT * FROM " + alias.name() + " WHERE UUID = " + sqlLiteral(uuid);
        String aboutMe = "ABOUT_ME";
        // Same non-empty test, on ABOUT_ME.
        String aboutMeQuery = aboutMe + " NOT NULL and " + aboutMe + " is not ''";
        ListQueryProvider queryProvider = new ListQueryProvider();

        queryProvider.query = query.concat(" AND ").concat(aboutMeQuery);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForAttendeeImageAndTitleSection(
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {
        // Matches by uuid only, like the networking buttons statement, with no content check.
        String query = "SELECT * FROM " + alias.name() + " WHERE UUID = " + sqlLiteral(uuid);
        ListQueryProvider queryProvider = new ListQueryProvider();

        queryProvider.query = query;
        return queryProvider;
    }

    /**
     * Builds a WHERE condition for the entity's own table that keeps the row only when the
     * display-name column for that entity is non-empty.
     */
    private static ListQueryProvider getQueryProviderForTitleSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
            String uuid) {
        // The UUID column is left unqualified because no join is set and the query reads only the
        // entity's table.
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        String query = null;
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;

        // Example: PERSON with uuid abc gives the UUID column = 'abc' and FULL_NAME is not null
        // and FULL_NAME is not ''. An alias with no case here, such as DOCUMENT, leaves query
        // null.
        switch (alias) {
            case BOOTH:
            case SESSION:
            case PRODUCT:
            case MORE_TAB:
                query = EntityColumns.TITLE + " is not null and " + EntityColumns.TITLE + " is not ''";
                break;
            case PERSON:
            case SPEAKER:
                query = EntityColumns.FULL_NAME + " is not null and " + EntityColumns.FULL_NAME + " is not ''";
                break;
            case LOCATION:
                query = EntityColumns.DETAIL_TITLE + " is not null and " + EntityColumns.DETAIL_TITLE + " is not ''";
                break;
        }

        // The null check lets aliases without a name rule still return their row by uuid alone.
        if (query != null) {
            queryProvider.query = uuidQuery.concat(" and ").concat(query);
        } else {
            queryProvider.query = uuidQuery;
        }

        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForSessionInfoSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
            String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;

        // Unlike the title section, TITLE is required whatever the alias.
        String sessionQuery = EntityColumns.TITLE + " is not null and " + EntityColumns.TITLE + " is not ''";
        queryProvider.query = uuidQuery.concat(" and ").concat(sessionQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForImageSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
            String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        // Each URL test is parenthesized so its AND pair stays together: a row passes if either
        // the basic detail image URL or the detail image URL holds text.
        String query = "(" + EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL + " is not null" + " and "
                + EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL + " is not ''" + ") or (" + EntityColumns.MEG_DETAIL_IMAGE_FULL_URL
                + " is not null" + " and " + EntityColumns.MEG_DETAIL_IMAGE_FULL_URL + " is not ''" + ")";
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;
        // The outer parentheses keep the OR inside; without them, uuid and A or B would match any
        // row whose detail image URL is set, whatever its uuid.
        queryProvider.query = uuidQuery.concat(" and (").concat(query).concat(")");
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        // For MORE_TAB the image condition is replaced, not extended: the row only needs a
        // non-empty VALUE. BOOTH, SESSION, PRODUCT and aliases with no case keep the image
        // condition set above.
        switch (alias) {
            case BOOTH:
                break;
            case SESSION:
                break;
            case PRODUCT:
                break;
            case MORE_TAB:
                query = EntityColumns.MORE_TAB.VALUE + " is not null" + " and " + EntityColumns.MORE_TAB.VALUE + " is not ''";
                queryProvider.query = uuidQuery.concat(" and ").concat(query);
                break;
        }

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForRelatedPeopleSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {

        // An exhibitor's related people are its contact persons, as in the section's adapter.
        if (alias == DatabaseEntityHelper.DatabaseEntityAliases.BOOTH) {
            return getQueryProviderForContactPersonSection(context, alias, uuid);
        }
        DatabaseEntityHelper.DatabaseEntityAliases personAlias = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
        String personTableName = DatabaseEntityHelper.getTableName(personAlias);

        DatabaseEntityHelper.DatabaseEntityAliases moderatorAlias = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR;

        ListQueryProvider queryProvider = new ListQueryProvider();
        // Returns every person column plus the moderator's CATEGORY, which sectionColumnName below
        // uses to group the list. The null casts only choose whose column constant is read; the
        // constant is resolved by type, so no object is dereferenced.
        queryProvider.projection = new String[] { personAlias + ".*", moderatorAlias + "." + ((EntityColumns.MODERATOR) null).CATEGORY };
        queryProvider.entity = alias;

        // The person table is joined with no ON clause, so the person-to-moderator link has to be
        // added to the WHERE condition instead.
        String joinPersonQuery = " join " + personTableName;
        // Moderator rows are limited to this session by comparing SESSIONUUID with the uuid
        // literal inside the join itself.
        String joinModeratorQuery = " join " + moderatorAlias + " on " + moderatorAlias + "." + ((EntityColumns.MODERATOR) null).SESSIONUUID
                + " = " + sqlLiteral(uuid);

        queryProvider.join = joinPersonQuery + joinModeratorQuery;

        // Keeps only the detail entity's own row; the result of getAccessQuery for PERSON replaces
        // the plain condition.
        String uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
        uuidQuery = DBQueriesProvider.getAccessQuery(context, personAlias, uuidQuery);
        // Ties each person to a moderator row by the moderator's PERSON column, narrowing the
        // unconditioned person join to this session's moderators.
        String moderatorQuery = personAlias + "." + ((EntityColumns.PERSON) null).UUID + " = " + moderatorAlias + "."
                + ((EntityColumns.MODERATOR) null).PERSON;
        String organizerQuery = null;
        // Only the KM app hides organizers. SQLite's is not also keeps rows whose CATEGORY is
        // NULL, which a != test would drop.
        if (EventsManager.getInstance().isKMApp()) {
            organizerQuery = moderatorAlias + "." + ((EntityColumns.MODERATOR) null).CATEGORY + " is not 'organizer'";
        }

        // TextUtils.isEmpty treats the null left for other apps as empty, so they get the
        // condition without the organizer clause.
        if (!TextUtils.isEmpty(organizerQuery)) {
            queryProvider.query = uuidQuery + " and " + moderatorQuery + " and " + organizerQuery;
        } else {
            queryProvider.query = uuidQuery + " and " + moderatorQuery;
        }

        // Rows are sectioned by CATEGORY and text filtering uses NAME.
        queryProvider.sectionColumnName = EntityColumns.CATEGORY;
        queryProvider.filterColumn = EntityColumns.NAME;

        return queryProvider;
    }

    /**
     * get query to retrieve Sessions related to entity
     *
     * @param alias entity for which related session query should be generated
     * @param uuid uuid of entity for which related session query should be generated
     * @return {@link ListQueryProvider} with query to get Sessions related to entity
     */
    private static ListQueryProvider getQueryProviderForRelatedSessionsSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {

        DatabaseEntityHelper.DatabaseEntityAliases sessionAlias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        DatabaseEntityHelper.DatabaseEntityAliases trackTable = DatabaseEntityHelper.DatabaseEntityAliases.TRACK;
        // The track's short title and color come back under the names trackName and trackColor,
        // next to the session columns.
        String trackName = trackTable + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName";
        String trackColor = trackTable + "." + EntityColumns.TRACK.COLOR + " as trackColor";
        String uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
        String joinTrackQuery = sessionAlias + "." + EntityColumns.SESSION.TRACK_UUID + " = " +
                trackTable + "." + EntityColumns.TRACK.UUID;
        // A left join keeps sessions that have no track; their trackName and trackColor are NULL.
        String joinTrackOnQuery = " left join " + trackTable + " on " + joinTrackQuery;
        String joinQuery;
        String joinSessionOnQuery;

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { sessionAlias + ".*", trackName, trackColor };
        queryProvider.entity = alias;
        // Set from the detail entity before the switch; the moderator case replaces it.
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        // An alias with no case leaves join and query unset, so only projection, entity and
        // sortOrder are filled.
        switch (alias) {
            case BOOTH:
                // Sessions sponsored by the booth: the join matches each session's SPONSORED_BY to
                // the booth's UUID, then the access rule for SESSION is applied.
                joinQuery = alias + "." + ((EntityColumns.BOOTH) null).UUID + " = " + sessionAlias + "." +
                        EntityColumns.SESSION.SPONSORED_BY;
                joinSessionOnQuery = " join " + sessionAlias + " on " + joinQuery;
                queryProvider.join = joinSessionOnQuery + " " + joinTrackOnQuery;

                uuidQuery = DBQueriesProvider.getAccessQuery(context, sessionAlias, uuidQuery);
                queryProvider.query = uuidQuery;
                break;
            case SESSION:
                // Child sessions: the condition selects sessions whose PARENT equals this uuid; no
                // access rule is applied in this case.
                queryProvider.join = joinTrackOnQuery;
                queryProvider.query = alias + "." + EntityColumns.PARENT + " = " + sqlLiteral(uuid);
                break;
            case PERSON:
            case SPEAKER:
            case RELATED_MODERATORS:
                // The base entity becomes MODERATOR, so rows start from the moderator link table
                // and reach sessions through SESSIONUUID; the sort order is recomputed for
                // MODERATOR.
                queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR;
                uuidQuery = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR + "." + ((EntityColumns.MODERATOR) null).PERSON + " = " +
                        sqlLiteral(uuid);
                uuidQuery = DBQueriesProvider.getAccessQuery(context, sessionAlias, uuidQuery);
                joinQuery = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR + "." + ((EntityColumns.MODERATOR) null).SESSIONUUID + " = " +
                        sessionAlias + "." + EntityColumns.SESSION.UUID;
                joinSessionOnQuery = " join " + sessionAlias + " on " + joinQuery;
                queryProvider.join = joinSessionOnQuery + " " + joinTrackOnQuery;
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR);
                queryProvider.query = uuidQuery;
                break;
            case LOCATION:
            case SESSION_LOCATION:
                // The join compares the location's UUID with the uuid literal rather than with a
                // session column, so every session is paired with this one location row and the
                // LIKE condition below does the selecting.
                joinQuery = alias + "." + ((EntityColumns.LOCATION) null).UUID + " = " + sqlLiteral(uuid);
                joinSessionOnQuery = " join " + sessionAlias + " on " + joinQuery;
                queryProvider.join = joinSessionOnQuery + " " + joinTrackOnQuery;

                if( CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()) {
                    // LIKE with the uuid between wildcards matches any LOCATION value that
                    // contains the uuid text, not only an exact value; the wildcards sit inside
                    // the escaped literal.
                    uuidQuery = EntityColumns.SESSION.LOCATION + " like " + sqlLiteral("%" + uuid + "%");
                } else {
                    // With subsessions hidden, PARENT is null keeps only top-level sessions.
                    uuidQuery = EntityColumns.SESSION.LOCATION + " like " + sqlLiteral("%" + uuid + "%") + " and "
                            + EntityColumns.SESSION.PARENT + " is null";
                }

                uuidQuery = DBQueriesProvider.getAccessQuery(context, sessionAlias, uuidQuery);
                queryProvider.query = uuidQuery;
                break;
        }
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForRelatedCompaniesSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {

        DatabaseEntityHelper.DatabaseEntityAliases boothAlias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        DatabaseEntityHelper.DatabaseEntityAliases trackAlias = DatabaseEntityHelper.DatabaseEntityAliases.TRACK;
        String trackName = trackAlias + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName";
        String trackColor = trackAlias + "." + EntityColumns.TRACK.COLOR + " as trackColor";

        ListQueryProvider queryProvider = new ListQueryProvider();
        // Lists booth columns with the booth's track name and color under the same names the
        // sessions section uses.
        queryProvider.projection = new String[] { boothAlias + ".*", trackName, trackColor };
        queryProvider.entity = alias;

        String uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
        // The access rule applied is the one for BOOTH, the listed entity, not for the detail
        // entity.
        uuidQuery = DBQueriesProvider.getAccessQuery(context, boothAlias, uuidQuery);

        String joinQuery = null;
        String joinTrackQuery = boothAlias + "." + ((EntityColumns.BOOTH) null).TRACK_UUID + " = " + trackAlias + "." +
                EntityColumns.TRACK.UUID;
        String joinTrackOnQuery = " left join " + trackAlias + " on " + joinTrackQuery;
        // A session reaches its booth through SPONSORED_BY; a product reaches its booth through
        // its BOOTH column. Other aliases get no case here.
        switch (alias) {
            case SESSION:
                joinQuery = boothAlias + "." + ((EntityColumns.BOOTH) null).UUID + " = " + alias + "." +
                        EntityColumns.SESSION.SPONSORED_BY;
                break;
            case PRODUCT:
                joinQuery = alias + "." + EntityColumns.PRODUCT.BOOTH + " = " + boothAlias + "." + ((EntityColumns.BOOTH) null).UUID;
                break;
        }

        String joinBoothOnQuery = " join " + boothAlias + " on " + joinQuery;
        // The booth join comes first and the track left join follows on booth columns; the left
        // join keeps booths that have no track.
        queryProvider.join = joinBoothOnQuery + " " + joinTrackOnQuery;
        queryProvider.query = uuidQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForRelatedCategoriesSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {

        // For the Related Categories Section the Categories (product_category) is the target; therefore the 'to-be-aliases' need
        // to be swapped compared to other entities.

        String aliasTableName = DatabaseEntityHelper.getTableName(alias);
        DatabaseEntityHelper.DatabaseEntityAliases categoryAlias = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        String categoriesTableName = DatabaseEntityHelper.getTableName(categoryAlias);

        String uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
        uuidQuery = DBQueriesProvider.getAccessQuery(context, categoryAlias, uuidQuery);
        // A category counts as related when its UUID appears anywhere in the entity's
        // PRODUCTCATEGORIES text, tested per category row with LIKE '%' || uuid || '%'. The column
        // constant is read from BOOTH's columns whatever the alias.
        String joinOnQuery = aliasTableName + "." + ((EntityColumns.BOOTH) null).PRODUCTCATEGORIES + " like '%' || " +
                DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY + "." + EntityColumns.UUID + " || '%' ";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { categoryAlias + ".*" };
        queryProvider.entity = alias;
        // The joined table is named by its table name while the projection and conditions use the
        // alias names.
        queryProvider.join =  " join " + categoriesTableName +
                " on " + joinOnQuery;
        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = uuidQuery;
        // Sorted by the category entity, whereas the documents and brands builders sort by the
        // detail entity.
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(categoryAlias);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForRelatedDocumentsSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {

        String aliasTableName = DatabaseEntityHelper.getTableName(alias);
        DatabaseEntityHelper.DatabaseEntityAliases documentsAlias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
        String documentsTableName = DatabaseEntityHelper.getTableName(documentsAlias);

        String uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
        uuidQuery = DBQueriesProvider.getAccessQuery(context, documentsAlias, uuidQuery);
        // Same containment test as related categories, on the DOCUMENTS column: a document is
        // related if its UUID occurs inside that text.
        String joinOnQuery = aliasTableName + "." + ((EntityColumns.BOOTH) null).DOCUMENTS + " like '%' || " +
                DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT + "." + EntityColumns.UUID + " || '%' ";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { documentsAlias + ".*" };
        queryProvider.entity = alias;
        queryProvider.join =  " join " + documentsTableName +
                " on " + joinOnQuery;
        // Text filtering in the documents list uses NAME.
        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = uuidQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForBrandsSection(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias,
            String uuid) {

        String aliasTableName = DatabaseEntityHelper.getTableName(alias);
        DatabaseEntityHelper.DatabaseEntityAliases brandAlias = DatabaseEntityHelper.DatabaseEntityAliases.BRAND;
        String brandsTableName = DatabaseEntityHelper.getTableName(brandAlias);

        String uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
        uuidQuery = DBQueriesProvider.getAccessQuery(context, brandAlias, uuidQuery);
        // Same containment test, on the BRANDS column.
        String joinOnQuery = aliasTableName + "." + ((EntityColumns.BOOTH) null).BRANDS + " like '%' || " +
                DatabaseEntityHelper.DatabaseEntityAliases.BRAND + "." + EntityColumns.UUID + " || '%' ";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { brandAlias + ".*" };
        queryProvider.entity = alias;
        queryProvider.join =  " join " + brandsTableName +
                " on " + joinOnQuery;
        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = uuidQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForContactPersonSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {

        DatabaseEntityHelper.DatabaseEntityAliases personAlias = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;

        String uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
        uuidQuery = DBQueriesProvider.getAccessQuery(context, personAlias, uuidQuery);
        // Because person is joined without ON, the entity's CONTACT_PERSON must equal the person's
        // UUID in the WHERE condition, giving the one contact person.
        String joinQuery = alias + "." + ((EntityColumns.BOOTH) null).CONTACT_PERSON + " = " +
                personAlias + "." + ((EntityColumns.PERSON) null).UUID;

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { personAlias + ".*" };
        queryProvider.entity = alias;
        queryProvider.join =  " join " + personAlias;
        // Joined with AND after the access rule, so both the access rule and the contact link must
        // hold.
        queryProvider.query = uuidQuery.concat(" and ").concat(joinQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForRelatedProductsSection(Context context, String uuid) {

        // Related products are looked up by booth uuid
        // Therefore alias here is hard coded to product
        DatabaseEntityHelper.DatabaseEntityAliases productAlias = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;

        // Matches products whose BOOTH column equals the uuid; no join is needed because the
        // product table holds the booth link itself.
        String uuidQuery = EntityColumns.PRODUCT.BOOTH + " =" + sqlLiteral(uuid);
        uuidQuery = DBQueriesProvider.getAccessQuery(context, productAlias, uuidQuery);

        ListQueryProvider queryProvider = new ListQueryProvider();

        queryProvider.entity = productAlias;
        queryProvider.query = uuidQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;

    }

    private static ListQueryProvider getQueryProviderForDescriptionSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
            String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        // The row is kept only if DESCRIPTION holds text, so an empty description gives the
        // section no data.
        String descriptionQuery = EntityColumns.DESCRIPTION + " is not null and " + EntityColumns.DESCRIPTION + " is not ''";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;
        queryProvider.query = uuidQuery.concat(" and ").concat(descriptionQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForLocationSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases aliases;
        DatabaseEntityHelper.DatabaseEntityAliases locationAlias = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        String uuidQuery;
        String joinQuery;
        ListQueryProvider queryProvider = new ListQueryProvider();
        // Default join for the SESSION and BOOTH cases; PRODUCT replaces it, and an alias with no
        // case keeps it with no query.
        queryProvider.join = " join " + locationAlias;
        queryProvider.entity = alias;

        switch (alias) {
            case SESSION:
                // Re-resolves SESSION through its table name to get the entity used to qualify the
                // session columns.
                aliases = DatabaseEntityHelper.resolveToDatabaseEntity(DatabaseEntityHelper.getTableName(alias));
                queryProvider.projection = new String[] { locationAlias + ".*" };

                uuidQuery = aliases + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
                uuidQuery = DBQueriesProvider.getAccessQuery(context, locationAlias, uuidQuery);

                queryProvider.entity = aliases;
                // Uses exact equality on the session's LOCATION, unlike the LIKE match of the
                // related sessions section.
                joinQuery = aliases + "." + EntityColumns.SESSION.LOCATION + " = "
                        + locationAlias + "." + ((EntityColumns.LOCATION) null).UUID;
                queryProvider.query = uuidQuery.concat(" and ").concat(joinQuery);
                break;
            case BOOTH:
                // Booths are placed through BOOTH_LOCATION, so the entity switches to it and each
                // location row also carries that placement's booth number and annotation.
                aliases = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
                queryProvider.projection = new String[] {
                        locationAlias + ".*, " + aliases + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER + ", " + aliases + "."
                                + EntityColumns.BOOTH_LOCATION.ANNOTATION };

                // Selects the placements of this booth; the access rule for LOCATION is then
                // applied.
                uuidQuery = aliases + "." + EntityColumns.BOOTH + " = " + sqlLiteral(uuid);
                uuidQuery = DBQueriesProvider.getAccessQuery(context, locationAlias, uuidQuery);

                queryProvider.entity = aliases;
                joinQuery = aliases + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " = "
                        + locationAlias + "." + ((EntityColumns.LOCATION) null).UUID;
                queryProvider.query = uuidQuery.concat(" and ").concat(joinQuery);
                break;
            case PRODUCT:
                // A product is placed through its booth: the product's BOOTH leads to
                // BOOTH_LOCATION rows, and those lead to LOCATION.
                aliases = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
                queryProvider.projection = new String[] {
                        locationAlias + ".*, " + aliases + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER + ", " +
                                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." +
                                EntityColumns.BOOTH_LOCATION.ANNOTATION
                };

                String joinBoothLocationQuery = aliases + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " = " +
                        alias + "." + EntityColumns.PRODUCT.BOOTH;
                String joinBoothLocationOnQuery = " join " + aliases + " on " + joinBoothLocationQuery;

                String joinLocationQuery = aliases + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " = "
                        + locationAlias + "." + ((EntityColumns.LOCATION) null).UUID;
                String joinLocationOnQuery = " join " + locationAlias + " on " + joinLocationQuery;

                // Replaces the default join with the two-step chain; the entity stays PRODUCT, so
                // the product table is the base and its sort order is used.
                queryProvider.join = joinBoothLocationOnQuery + " " + joinLocationOnQuery;

                uuidQuery = alias + "." + EntityColumns.UUID + " = " + sqlLiteral(uuid);
                uuidQuery = DBQueriesProvider.getAccessQuery(context, locationAlias, uuidQuery);
                queryProvider.query = uuidQuery;
                break;
        }

        // Uses the entity left by the switch: the resolved session entity, BOOTH_LOCATION, or the
        // original alias.
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForContactDetailsSection(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {
        // ContactDetail builds the query for this entity and uuid, and DBQueriesProvider converts
        // it into a ListQueryProvider.
        DBQuery dbQuery = ContactDetail.getContactDetailDBQueryForEntity(context, uuid, alias);
        ListQueryProvider listQueryProvider = DBQueriesProvider.getListQueryProviderFromDBQuery(dbQuery);
        return listQueryProvider;
    }

    private static ListQueryProvider getQueryProviderForSurveySection(DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;

        String linksQuery = null;

        switch (alias) {
            case SESSION:
                // length of NULL is NULL and length of '' is 0, so a link counts only if it holds
                // text; a session needs at least one of its voting, survey or question links.
                linksQuery = " (length(" + EntityColumns.SESSION.VOTING_LINK + ") >0 or length(" + EntityColumns.SESSION.SURVEY_LINK
                        + ") >0 or length(" + EntityColumns.SESSION.QUESTION_LINK + ") >0)";
                // Returns only the row id and the three link columns.
                queryProvider.projection = new String[] { alias + "." + EntityColumns.SESSION._ID,
                        alias + "." + EntityColumns.SESSION.VOTING_LINK, alias + "." + EntityColumns.SESSION.SURVEY_LINK,
                        alias + "." + EntityColumns.SESSION.QUESTION_LINK };

                break;
            case PERSON:
            case SPEAKER:
                // Persons and speakers are checked for a survey link only.
                linksQuery = " (length(" + EntityColumns.SESSION.SURVEY_LINK + ") >0)";
                queryProvider.projection = new String[] { alias + "." + EntityColumns._ID,
                        alias + "." + EntityColumns.SURVEY_LINK };
                break;
        }

        // Aliases with no case keep a null linksQuery and get the plain uuid match with no
        // projection.
        if (!TextUtils.isEmpty(linksQuery)) {
            queryProvider.query = uuidQuery.concat(" and ").concat(linksQuery);
        } else {
            queryProvider.query = uuidQuery;
        }

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForFeedItem(String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
        // Selects the news item by uuid; no sort order is set.
        queryProvider.query = EntityColumns.UUID + "=" + sqlLiteral(uuid);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForEnclosuresSection(String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
        // Selects every enclosure whose EVENT_NEWS_UUID equals the uuid, so the uuid here is the
        // news item's, not an enclosure's.
        queryProvider.query = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "=" + sqlLiteral(uuid);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForPortraitSection(String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        // AND binds tighter than OR, so the inner test reads (text set) OR (image set); the outer
        // parentheses keep the uuid match over both. A booth with only a portrait image still
        // passes.
        String descriptionQuery = "(" +
            ((EntityColumns.BOOTH) null).PORTRAIT_TEXT + " IS NOT NULL AND " + ((EntityColumns.BOOTH) null).PORTRAIT_TEXT + " IS NOT ''" +
            " OR " + ((EntityColumns.BOOTH) null).PORTRAIT_IMAGE_FULL_URL + " IS NOT NULL AND " + ((EntityColumns.BOOTH) null).PORTRAIT_IMAGE_FULL_URL + " IS NOT ''" +
            ")";

        ListQueryProvider queryProvider = new ListQueryProvider();
        // Fixed to BOOTH whatever alias the meglink gave.
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        queryProvider.query = uuidQuery.concat(" and ").concat(descriptionQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForKMDozentSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
                                                                        String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        // Keeps the row only when KM_DOZENT holds text; the three KM builders differ only in the
        // column tested.
        String query = EntityColumns.KM_DOZENT + " is not null and " + EntityColumns.KM_DOZENT + " is not ''";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;
        queryProvider.query = uuidQuery.concat(" and ").concat(query);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForKMArtSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
                                                                        String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        // Same test on KM_ART.
        String query = EntityColumns.KM_ART + " is not null and " + EntityColumns.KM_ART + " is not ''";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;
        queryProvider.query = uuidQuery.concat(" and ").concat(query);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForKMThemenschwerpunktSection(DatabaseEntityHelper.DatabaseEntityAliases alias,
                                                                        String uuid) {
        String uuidQuery = EntityColumns.UUID + " = " + sqlLiteral(uuid);
        // Same test on KM_THEMENSCHWERPUNKT.
        String query = EntityColumns.KM_THEMENSCHWERPUNKT + " is not null and " + EntityColumns.KM_THEMENSCHWERPUNKT + " is not ''";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = alias;
        queryProvider.query = uuidQuery.concat(" and ").concat(query);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);

        return queryProvider;
    }
}
