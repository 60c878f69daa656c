/*
 * Builds the list adapters that fill each section of a detail screen, picked by a section id
 * string and by the entity kind and UUID taken from a meglink. Related-entity sections start from
 * an AdapterFactory list adapter through relatedEntitySection, which resets its filter and sort
 * order; the section builder then edits that adapter's ListQueryProvider (join, where clause,
 * projection) and stores it back with setQueryProvider. Single-record sections (title, image,
 * share, note, session info and others) are built directly with a layout and matching
 * column-to-view arrays. Most builders cast the Context to FragmentActivity, so callers must pass
 * an activity.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ButtonsAdapter;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInWebviewSectionAdapter;
import com.meldavo.detailview.sections.FeedEntryAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.NetworkingButtonsAdapter;
import com.meldavo.detailview.sections.NetworkingTagsAdapter;
import com.meldavo.detailview.sections.NoteSectionAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class DetailViewSectionAdapterFactory {

    /**
     * Section ids as plain strings. Only some of them are dispatched by
     * getDetailViewSectionAdapter; the others match the public builder methods below that callers
     * invoke themselves.
     */
    public interface DetailViewSections {
        String IMAGE_TITLE = "image_title";
        String PORTRAIT = "portrait";
        String SHARE = "share";
        String NOTE = "note";
        String TITLE = "title";
        String SESSION_INFO = "session_info";
        String FEED_HEADER = "feed_header";
        String KM_HEADER = "header";
        String IMAGE_AND_TITLE = "ImageAndTitle";
        String DESCRIPTION = "description";
        String NETWORKING_BUTTONS = "NetworkingButtons";
        String ABOUT_ME = "AboutMe";
        String ABOUT_MY_COMPANY = "AboutMyCompany";
        String TAGS = "Tags";
        String CONTACT_DETAILS = "contact_details";
        String ATTENDEE_CONTACT_DETAILS = "AttendeeContactDetails";
        String FEED_ENCLOSURES = "feed_enclosures";
        String KM_ART = "km_art";
        String KM_THEMENSCHWERPUNKT = "km_themenschwerpunkt";

        String RELATED_PRODUCTS = "related_products";
        String CONTACT_PERSON = "contact_person";
        String BRANDS = "brands";
        String RELATED_DOCUMENTS = "related_documents";
        String RELATED_COMPANIES = "related_companies";
        String RELATED_CATEGORIES = "related_categories";
        String RELATED_SESSIONS = "related_sessions";
        String RELATED_PEOPLE = "related_people";
        String IMAGE = "image";
        String SURVEY_SECTION = "survey";
        String LOCATIONS = "locations";
        String KM_DOZENT = "km_dozent";
    }

    public DetailViewSectionAdapterFactory() {
    }

    /**
     * Compares sectionId with each related-list id, ignoring case, and hands off to the matching
     * builder. For example, "Related_Sessions" reaches getRelatedSessionsSectionAdapter. Any other
     * id, including header and description ids, returns null. sectionId must not be null, since
     * equalsIgnoreCase is called on it. The builders can also return null when the meglink's
     * entity has no such section.
     */
    public static MegCursorAdapter getDetailViewSectionAdapter(Context c, String sectionId, String meglink) {
        if (sectionId.equalsIgnoreCase(DetailViewSections.RELATED_PRODUCTS)) {
            return getRelatedProductsSectionAdapter(c);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.CONTACT_PERSON)) {
            return getContactPersonSectionAdapter(c, meglink);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.BRANDS)) {
            return getBrandsSectionAdapter(c);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.RELATED_DOCUMENTS)) {
            return getRelatedDocumentsSectionAdapter(c);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.RELATED_CATEGORIES)) {
            return getRelatedCategoriesSectionAdapter(c, meglink);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.RELATED_COMPANIES)) {
            return getRelatedCompaniesSectionAdapter(c, meglink);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.RELATED_SESSIONS)) {
            return getRelatedSessionsSectionAdapter(c, meglink);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.RELATED_PEOPLE)) {
            return getRelatedPeopleSectionAdapter(c, meglink);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.SURVEY_SECTION)) {
            return getSurveySectionAdapter(c);
        } else if(sectionId.equalsIgnoreCase(DetailViewSections.LOCATIONS)) {
            return getLocationsSectionAdapter(c, meglink);
        } else if (sectionId.equalsIgnoreCase(DetailViewSections.FEED_ENCLOSURES)) {
            return getFeedEnclosuresSectionAdapter(c);
        }
        return null;
    }

    /**
     * Chooses the location list from the kind of entity being shown. Products and booths list
     * booth locations, and sessions list session locations. Every other kind falls to default and
     * returns null.
     */
    private static CustomSimpleCursorAdapter getLocationsSectionAdapter(Context c, final String meglink) {
        DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        CustomSimpleCursorAdapter locationsSection = null;
        switch (entity) {
            case PRODUCT:
                // A null query sets no extra filter here, so the list uses only what the
                // AdapterFactory adapter itself defines.
                locationsSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION, null);
                locationsSection.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
                break;
            case BOOTH:
                locationsSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION, null);
                locationsSection.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
                break;
            case SESSION:
                locationsSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.SESSION_LOCATION, null);
                locationsSection.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION_LOCATION);
                break;
            default:
                break;
        }

        // The guard keeps the default case from dereferencing null. Only built sections are marked
        // as location list items.
        if (locationsSection != null) {
            locationsSection.setIsLocationListItem(true);
        }

        return locationsSection;

    }

    /**
     * Lists people tied to the shown item. For a booth it is the booth's contact person, found by
     * joining the booth table on CONTACT_PERSON = person UUID and filtering on the booth UUID. For
     * a session it is the moderators whose SESSIONUUID equals the session UUID. Other entity kinds
     * return null before any adapter is touched.
     */
    private static CustomSimpleCursorAdapter getRelatedPeopleSectionAdapter(Context c, final String meglink) {
        CustomSimpleCursorAdapter relatedPeopleSection = null;
        // The UUID comes from the meglink and is quote-escaped before it is pasted into the SQL
        // strings below.
        String detailViewUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
        DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        ListQueryProvider query;
        switch (entity) {
            case BOOTH:
                String boothQuery = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = '" + detailViewUuid + "'";
                relatedPeopleSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.PERSON, boothQuery);
                query = relatedPeopleSection.getQueryProvider();
                // Replaces any join the PERSON adapter already had. The where clause in boothQuery
                // only works with this join, because it names the booth alias.
                query.join = " join " + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "  on " +
                        DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.CONTACT_PERSON + " = " +
                        DatabaseEntityHelper.DatabaseEntityAliases.PERSON + "." + EntityColumns.UUID;
                break;
            case SESSION:
                String sessionQuery = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = '" + detailViewUuid +"'";
                relatedPeopleSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS, sessionQuery);
                query = relatedPeopleSection.getQueryProvider();
                relatedPeopleSection.setDisplaySection(true, query.sectionColumnName);
                break;
            default:
                return null;
        }
        // Turns on section headers grouped by the query provider's own section column. The query
        // provider read earlier is written back, so the join change made above is kept.
        relatedPeopleSection.setDisplaySection(true, query.sectionColumnName);
        relatedPeopleSection.setQueryProvider(query);
        relatedPeopleSection.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
        return relatedPeopleSection;
    }

    /**
     * Lists sessions linked to the shown entity, grouped into sections by START_TIME_EPOCH. The
     * where clause depends on the entity kind. Kinds not listed keep the null query set by
     * relatedEntitySection, so no filter is added.
     */
    private static CustomSimpleCursorAdapter getRelatedSessionsSectionAdapter(Context c, final String meglink) {
        String detailViewUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
        DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);

        CustomSimpleCursorAdapter relatedSessionsSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.SESSION, null);
        relatedSessionsSection.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
        ListQueryProvider query = relatedSessionsSection.getQueryProvider();
        switch (entity) {
            case BOOTH:
                // A booth matches sessions whose SPONSORED_BY equals its UUID exactly.
                query.query = EntityColumns.SESSION.SPONSORED_BY + "='" + detailViewUuid + "'";
                break;
            case SESSION:
                // The like '%uuid%' patterns match when the UUID appears anywhere in the column's
                // text. For example, a PARENT value "x1,ab" matches for UUID "ab". This form is
                // used for PARENT, MODERATOR and LOCATION, unlike the exact match used for booths.
                query.query = EntityColumns.SESSION.PARENT + " like '%" + detailViewUuid + "%'";
                break;
            case RELATED_MODERATORS:
            case PERSON:
                query.query = EntityColumns.SESSION.MODERATOR + " like '%" + detailViewUuid + "%'";
                break;
            case LOCATION:
            case SESSION_LOCATION:
                // When sub-sessions are hidden for locations, the extra "PARENT is null" condition
                // keeps only sessions that have no parent.
                if(CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()){
                    query.query = EntityColumns.SESSION.LOCATION + " like '%" + detailViewUuid + "%'";
                }
                else{
                    query.query = EntityColumns.SESSION.LOCATION + " like '%" + detailViewUuid + "%' and " + EntityColumns.SESSION.PARENT + " is null";
                }
                break;
            default:
                break;
        }
        relatedSessionsSection.setQueryProvider(query);
        // The star display follows the current event configuration and is read each time the
        // section is built.
        relatedSessionsSection.setStarInListEnabled(CurrentEventConfigurationProvider.isShowStarInListEnabled());
        relatedSessionsSection.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        return relatedSessionsSection;
    }

    /**
     * Lists booths (companies) linked to the shown session or product. Other entity kinds return
     * null.
     */
    private static CustomSimpleCursorAdapter getRelatedCompaniesSectionAdapter(Context c, String meglink) {
        String detailViewUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
        DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);

        CustomSimpleCursorAdapter relatedCompaniesSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, null);
        ListQueryProvider query = relatedCompaniesSection.getQueryProvider();
        switch (entity) {
            case SESSION:
                // Clearing the projection is combined with a join onto the session table. The
                // where clause then filters on the session UUID, so only the booths that sponsor
                // that session remain.
                query.projection = null;
                query.join = " join " + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + " on " +
                        DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.SPONSORED_BY + " = " +
                        DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID;
                query.query = DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.UUID + " = '" + detailViewUuid + "'";
                break;
            case PRODUCT:
            case PRODUCT_SPECIAL:
                String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
                String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
                String productTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
                // The left join on the track table keeps booths that have no track. The inner join
                // on the product table, matching the booth column of the product, then limits the
                // rows to the booth that owns the product whose UUID is filtered below. This
                // branch uses table names from getTableName, while the session branch uses the
                // alias names.
                query.join = " left join " + trackTable + " on " +
                        trackTable + "." + EntityColumns.TRACK.UUID + " = " +
                              boothTable + "." + ((EntityColumns.BOOTH) null).TRACK_UUID +
                        " join " + productTable + " on " +
                        productTable + "." + EntityColumns.PRODUCT.BOOTH + " = " +
                               boothTable + "." + ((EntityColumns.BOOTH) null).UUID;
                query.query = productTable + "." + EntityColumns.PRODUCT.UUID + " = '" + detailViewUuid + "'";
                break;
            default:
                return null;
        }
        relatedCompaniesSection.setQueryProvider(query);
        relatedCompaniesSection.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        return relatedCompaniesSection;
    }

    private static CustomSimpleCursorAdapter getRelatedCategoriesSectionAdapter(Context c, String meglink) {
        String detailViewUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
        // Selects product categories whose BOOTHS column contains the UUID anywhere in its text.
        // This filter is the same whatever kind of entity the meglink names.
        String query = EntityColumns.BOOTHS + " like '%" + detailViewUuid + "%'";
        CustomSimpleCursorAdapter relatedCategoriesSectionAdapter = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY, query);
        relatedCategoriesSectionAdapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        return relatedCategoriesSectionAdapter;
    }

    /**
     * KM builds get their own related-documents adapter, and every other build uses the generic
     * DOCUMENT adapter. Both are flagged as documents and tagged with the DOCUMENT entity. No
     * filter is set here.
     */
    private static CustomSimpleCursorAdapter getRelatedDocumentsSectionAdapter(Context c) {
        CustomSimpleCursorAdapter relatedDocumentsSectionAdapter = null;
        if (EventsManager.getInstance().isKMApp()) {
            relatedDocumentsSectionAdapter = AdapterFactory.getRelatedDocumentsKMAdapter(c);
        } else {
            relatedDocumentsSectionAdapter = AdapterFactory.adapterForId((FragmentActivity) c, DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
        }
        relatedDocumentsSectionAdapter.setIsDocument(true);
        relatedDocumentsSectionAdapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
        return relatedDocumentsSectionAdapter;
    }

    private static CustomSimpleCursorAdapter getBrandsSectionAdapter(Context c) {
        // Uses the generic BRAND list adapter unchanged, except for the detail-section entity tag.
        CustomSimpleCursorAdapter brandsSectionAdapter = AdapterFactory.adapterForId((FragmentActivity) c, DatabaseEntityHelper.DatabaseEntityAliases.BRAND);
        brandsSectionAdapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.BRAND);
        return brandsSectionAdapter;
    }

    private static CustomSimpleCursorAdapter getFeedEnclosuresSectionAdapter(Context c) {
        // Only the KM app has feed enclosures; other apps get no section
        CustomSimpleCursorAdapter feedEnclosuresSectionAdapter = null;
        if (EventsManager.getInstance().isKMApp()) {
            feedEnclosuresSectionAdapter = AdapterFactory.adapterForId((FragmentActivity) c, DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES);
        }
        // Covers the non-KM case, where the adapter was left null, and also any null coming back
        // from adapterForId.
        if (feedEnclosuresSectionAdapter != null) {
            feedEnclosuresSectionAdapter.setIsDocument(true);
        }
        return feedEnclosuresSectionAdapter;
    }

    /**
     * Builds exactly what getRelatedPeopleSectionAdapter builds. That is a booth's contact person
     * through the CONTACT_PERSON join, or a session's moderators by SESSIONUUID. Other entity
     * kinds return null.
     */
    @SuppressWarnings("incomplete-switch")
    private static CustomSimpleCursorAdapter getContactPersonSectionAdapter(Context c, final String meglink) {
        CustomSimpleCursorAdapter relatedPeopleSection = null;
        DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        String detailViewUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
        ListQueryProvider query;
        switch (entity) {
            case BOOTH:
                String boothQuery = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = '" + detailViewUuid + "'";
                relatedPeopleSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.PERSON, boothQuery);
                query = relatedPeopleSection.getQueryProvider();
                query.join = " join " + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "  on " +
                        DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.CONTACT_PERSON + " = " +
                        DatabaseEntityHelper.DatabaseEntityAliases.PERSON + "." + EntityColumns.UUID;
                break;
            case SESSION:
                String sessionQuery = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = '" + detailViewUuid +"'";
                relatedPeopleSection = relatedEntitySection(c, DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS, sessionQuery);
                query = relatedPeopleSection.getQueryProvider();
                relatedPeopleSection.setDisplaySection(true, query.sectionColumnName);
                break;
            default:
                return null;
        }
        // Must run after the switch, because query is only assigned in the two handled branches.
        // The default branch returns before reaching this line.
        relatedPeopleSection.setDisplaySection(true, query.sectionColumnName);
        relatedPeopleSection.setQueryProvider(query);
        relatedPeopleSection.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.PERSON);

        return relatedPeopleSection;
    }

    /**
     * Public and unfiltered. It gives the generic PRODUCT list adapter, tagged as a product detail
     * section.
     */
    public static CustomSimpleCursorAdapter getRelatedProductsSectionAdapter(Context c) {
        CustomSimpleCursorAdapter relatedProductsSectionAdapter = AdapterFactory.adapterForId((FragmentActivity) c, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
        relatedProductsSectionAdapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
        return relatedProductsSectionAdapter;
    }

    /**
     * The WebView variant binds no columns through from/to. The description column name is passed
     * separately for the adapter to read itself, and no cursor is attached yet.
     */
    public static DescriptionInWebviewSectionAdapter getDescriptionInWebViewSectionAdapter(Context context, String databaseColumn) {
        DescriptionInWebviewSectionAdapter adapter = new DescriptionInWebviewSectionAdapter(context, R.layout.detail_view_section_description_item, null, new String[] {}, new int[] {}, 0, databaseColumn);
        return adapter;
    }

    public static DescriptionInTextViewSectionAdapter getDescriptionInTextViewSectionAdapter(Context context, String databaseColumn) {
        // Binds the single description column to the txtDescription view. The column name is also
        // passed as the last argument.
        DescriptionInTextViewSectionAdapter adapter = new DescriptionInTextViewSectionAdapter(context, R.layout.detail_view_section_description_textview_item, null, new String[] {databaseColumn}, new int[] {R.id.txtDescription}, 0, databaseColumn);
        return adapter;
    }

    public static NetworkingButtonsAdapter getNetworkingButtonsSection(Context c) {
        int layoutId = R.layout.detail_view_section_networking_buttons;
        NetworkingButtonsAdapter networkingButtons = new NetworkingButtonsAdapter(c, layoutId, null, new String[] {}, new int[] {}, 0);
        return networkingButtons;
    }

    public static  NetworkingTagsAdapter getNetworkingTagsSectionAdapter(Context c, String tagColumn) {
        int layoutId = R.layout.detail_view_section_networking_tags;
        // The tag column is given as the only from entry with an empty to array, so no view is
        // bound by index here. The adapter receives the column name this way.
        NetworkingTagsAdapter tagsAdapter = new NetworkingTagsAdapter(c, layoutId, null, new String[] {tagColumn}, new int[] {}, 0);
        return tagsAdapter;
    }

    public static ContactDetailAdapter getContactDetailsSection(Context c, String meglink) {
        int layoutId = 0;
        // Created with layout id 0 and no bindings. What the section shows comes from the meglink
        // and the entity kind set just below.
        ContactDetailAdapter contactDetailSection = new ContactDetailAdapter(c, layoutId, null, new String[]{}, new int[]{}, 0);
        DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        contactDetailSection.setMeglink(meglink);
        contactDetailSection.setContactDetailElements(entity);
        return contactDetailSection;
    }

    public static ImageTitleSectionAdapter getImageTitleSection(Context c, final String meglink) {
        return getImageTitleSection(c, meglink, false);
    }

    /**
     * The layout depends on the app kind and the rounded-image flag, while the column bindings
     * depend on the entity kind. from[i] is shown in view to[i]. For a PERSON, the image URL goes
     * to image, FULL_NAME to title and POSITION to title_bottom. Entity kinds with no case keep
     * the empty arrays, so nothing is bound by column.
     */
    public static ImageTitleSectionAdapter getImageTitleSection(Context c, final String meglink, boolean useRoundImage) {
        int layoutId;
        // In KM builds the KM header layout is always used, and useRoundImage is ignored.
        if (!EventsManager.getInstance().isKMApp()) {
            if (useRoundImage) {
                layoutId = R.layout.detail_view_rounded_image_title_section_item;
            } else {
                layoutId = R.layout.detail_view_image_title_section_item;
            }
        } else {
            layoutId = R.layout.km_detail_view_header_section_item;
        }
        String[] from = new String[]{};
        int[] to = new int[]{};
        DatabaseEntityHelper.DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        switch(alias) {
            case PRODUCT:
            case BOOTH:
                from = new String[] {EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE };
                to = new int[] {R.id.image, R.id.title};
                break;
            case SESSION:
                // Only KM session headers also bind RECURRING_SESSION, to the trackColor view.
                if (EventsManager.getInstance().isKMApp()) {
                    from = new String[] {EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE, EntityColumns.RECURRING_SESSION};
                    to = new int[] {R.id.image, R.id.title, R.id.trackColor};
                } else {
                    from = new String[] {EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE};
                    to = new int[] {R.id.image, R.id.title};
                }
                break;
            case PERSON:
            case SPEAKER:
                from = new String[] {EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, ((EntityColumns.PERSON) null).FULL_NAME, ((EntityColumns.PERSON) null).POSITION};
                to = new int[] {R.id.image, R.id.title, R.id.title_bottom};
                break;
            case LOCATION:
                from = new String[] {EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, ((EntityColumns.LOCATION) null).DETAIL_TITLE};
                to = new int[] {R.id.image, R.id.title};
                break;
            case ATTENDEES:
                // Attendee columns are given as literal names instead of EntityColumns constants,
                // so they must match the column names of the attendee cursor exactly.
                from = new String[] { "DETAIL_IMAGE_URL", "FULL_NAME", "POSITION", "COMPANY" };
                to = new int[] { R.id.image, R.id.title, R.id.title_bottom, R.id.title_bottom2 };
                break;
            case MORE_TAB:
                // For more-tab entries, the VALUE column feeds the image view in place of the
                // detail image URL.
                from = new String[] { EntityColumns.MORE_TAB.VALUE, EntityColumns.TITLE };
                to = new int[] { R.id.image, R.id.title };
                break;
            default:
                break;
        }

        ImageTitleSectionAdapter imageTitleSection = new ImageTitleSectionAdapter(c, layoutId, null, from, to, 0);
        imageTitleSection.setMeglink(meglink);
        imageTitleSection.setEntity(alias);

        return imageTitleSection;
    }

    public static ImageSectionAdapter getImageSection(Context c, final String meglink) {
        int layoutId = R.layout.detail_view_image_section_item;
        DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        String[] from = new String[] {EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL};
        // Comparing enum names ignoring case gives the same result as testing entity == MORE_TAB.
        // entity must not be null, because name() is called on it.
        if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB.name())) {
            from = new String[] { EntityColumns.MORE_TAB.VALUE };
        }
        int[] to = new int[] {R.id.image};
        ImageSectionAdapter imageSection = new ImageSectionAdapter(c, layoutId, null, from, to, 0);
        imageSection.setMeglink(meglink);

        return imageSection;
    }

    public static TitleSectionAdapter getTitleSection(Context c, final String meglink) {
        String[] from = new String[] {};
        int[] to = new int[] {};
        int layoutId = R.layout.detail_view_title_section_common_item;

        // Unlike the other builders, this one switches on EntityColumns.Entities, resolved from
        // the meglink alias, rather than on the alias itself.
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink));
        // Every case other than SESSION uses the common title layout. Kinds not listed keep that
        // layout with empty bindings.
        switch (entity) {
            case MORE_TAB:
            case BOOTH:
            case PRODUCT:
                layoutId = R.layout.detail_view_title_section_common_item;
                from = new String[] {EntityColumns.TITLE};
                to = new int[] {R.id.title};
                break;
            case LOCATION: 
                layoutId = R.layout.detail_view_title_section_common_item;
                from = new String[] {((EntityColumns.LOCATION) null).DETAIL_TITLE};
                to = new int[] {R.id.title};
                break;
            case SESSION:
                // Sessions use their own title layout, but still bind only TITLE to the title
                // view.
                layoutId = R.layout.detail_view_section_session_title_item;
                from = new String[]{
                        EntityColumns.TITLE,
                };
                to = new int[]{
                        R.id.title,
                };
                break;
            default:
                break;
        }

        TitleSectionAdapter titleSection = new TitleSectionAdapter(c, layoutId, null, from, to, 0);
        titleSection.setMeglink(meglink);

        return titleSection;
    }

    public static SingleButtonAdapter getShareSection(Context c, final String meglink) {
        String[] from = new String[] {};
        int[] to = new int[] {};
        int layoutId = R.layout.detail_view_section_blank_item;
        // A blank layout with no column bindings. The adapter gets only the meglink to work with.
        SingleButtonAdapter blankSection = new SingleButtonAdapter(c, layoutId, null, from, to, 0);
        blankSection.setMeglink(meglink);

        return blankSection;
    }

    /**
     * Looks up any saved note for the entity kind and UUID in the meglink. The UUID is used
     * unescaped here because it goes to NotesManager and is not pasted into SQL.
     */
    public static MegCursorAdapter getNoteSection(Context c, final String meglink) {
        String[] from = new String[] {};
        int[] to = new int[] {};
        int layoutId = R.layout.detail_view_section_blank_item;

        NotesManager noteManager = NotesManager.getInstance(c);
        DatabaseEntityHelper.DatabaseEntityAliases entityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);

        MegCursorAdapter noteSection;
        // With a saved note, the section shows that note. Without one, it shows the same blank
        // single-button adapter used by the share section. Either way the meglink is set after the
        // choice, through the common MegCursorAdapter type.
        if (noteManager.objectHasNote(entityAlias, uuid)) {
            noteSection = new NoteSectionAdapter(c, noteManager.getNoteForItem(entityAlias, uuid));
        } else {
            noteSection = new SingleButtonAdapter(c, layoutId, null, from, to, 0);
        }

        noteSection.setMeglink(meglink);
        return noteSection;
    }

    public static SessionInfoSectionAdapter getSessionInfoSection(Context c, final String meglink){
        // The layout is not fixed. It is read from the detailViewSessionInfoLayout attribute of
        // the MEGAppDetail styleable in the current theme, so themes can swap it.
        int layoutId = StylesAndThemesUtils.getStyleableResourceId(c, R.styleable.MEGAppDetail, R.styleable.MEGAppDetail_detailViewSessionInfoLayout);
        SessionInfoSectionAdapter adapter = new SessionInfoSectionAdapter(c, layoutId, null, new String[]{}, new int[]{}, 0);
        adapter.setMeglink(meglink);

        return adapter;
    }

    public static FeedEntryAdapter getFeedHeaderSection(Context c){
        FeedEntryAdapter adapter = new FeedEntryAdapter(c);

        return adapter;
    }

    private static MegCursorAdapter getSurveySectionAdapter(Context c) {
        MegCursorAdapter surveySectionAdapter = null;
        // Each listed link column becomes a candidate button, in the order survey, question,
        // voting.
        int layoutIf = R.layout.detail_view_buttons_section_item;
        ButtonsAdapter buttonsAdapter = new ButtonsAdapter(c, layoutIf, null, new String[] {}, new int[] {}, 0);

        ArrayList<String> buttonsEntityColumns = new ArrayList<>(Arrays.asList(EntityColumns.SURVEY_LINK, EntityColumns.QUESTION_LINK, EntityColumns.VOTING_LINK));
        buttonsAdapter.setEntityColumnsForButtonsSection(buttonsEntityColumns);

        surveySectionAdapter = buttonsAdapter;

        return surveySectionAdapter;
    }

    /**
     * Shared start for related-entity lists. It gets the AdapterFactory adapter for the entity,
     * marks it as shown in a detail view, replaces the query provider's where clause with query
     * (which may be null) and sets the entity's sort order. Callers must take any further query
     * edits from getQueryProvider after this call, because both the query and sortOrder fields are
     * overwritten here.
     */
    private static CustomSimpleCursorAdapter relatedEntitySection(final Context c, final DatabaseEntityHelper.DatabaseEntityAliases entity, String query) {
        CustomSimpleCursorAdapter section = AdapterFactory.adapterForId((FragmentActivity) c, entity);
        section.setIsInDetailView(true);
        section.getQueryProvider().query = query;
        section.getQueryProvider().sortOrder = DatabaseEntityHelper.getSortOrder(entity);
        return section;
    }

    // Doubles single quotes so a value cannot end the SQL string literal it is placed in
    private static String escapeSqlLiteral(String value) {
        // A null value stays null, and it then lands in the SQL text as the word null inside the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

}
