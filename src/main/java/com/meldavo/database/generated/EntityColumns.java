/*
 * Holds the string keys for each kind of record. Each nested class groups the lowercase snake_case
 * keys for one record kind. The outer class repeats many of the same strings as flat fields, and
 * the Entities enum lists the kinds by constant name. Nothing here runs any logic: callers read
 * static fields whose value is the field's own name in lower case, so BOOTH.TRACK_UUID holds
 * "track_uuid". The fields are static but not final, so they are not compile-time constants: a
 * reader gets whatever the field holds at that moment, and no switch case label can name them.
 */
package com.meldavo.database.generated;

/**
 * The outer class declares String fields named ANNOTATION, BOOTH, EVENT, LOCATION, MODERATOR,
 * PERSON and VERSION beside nested classes of the same names. Java's name rules then make the
 * qualified name EntityColumns.BOOTH mean the String field, not the class, so
 * EntityColumns.BOOTH.TITLE does not compile. Those seven nested classes are reached through a
 * single-type import such as import com.meldavo.database.generated.EntityColumns.BOOTH, after
 * which BOOTH.TITLE names the nested key. Classes with no clashing field, such as TRACK, work
 * fully qualified: EntityColumns.TRACK.COLOR is "color".
 */
public class EntityColumns {

    /**
     * Shape keys for annotation records come in three pairs: centroid, svg path and bounding box,
     * each with a plain key and a _normalized key. For example, SVG_PATH is "svg_path" and
     * SVG_PATH_NORMALIZED is "svg_path_normalized". This class is one of the seven that an outer
     * field of the same name hides in qualified expressions, so it has to be imported to be used.
     */
    public static class ANNOTATION {
        /**
         * _ID ("_id") and UUID ("uuid") are two distinct keys that most nested classes carry
         * together. A lookup by one never matches a value stored under the other.
         */
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String ACCESS = "access";
        public static String LABEL = "label";
        public static String MAP_LOCATION = "map_location";
        public static String LOCATION = "location";
        public static String CLICKABLE = "clickable";
        /**
         * MEGLINK is kept as the single joined word "meglink", with no underscore, and the outer
         * field of the same name holds the same text.
         */
        public static String MEGLINK = "meglink";
        public static String CENTROID = "centroid";
        public static String SVG_PATH = "svg_path";
        public static String BOUNDING_BOX = "bounding_box";
        public static String CENTROID_NORMALIZED = "centroid_normalized";
        public static String SVG_PATH_NORMALIZED = "svg_path_normalized";
        public static String BOUNDING_BOX_NORMALIZED = "bounding_box_normalized";
    }

    /**
     * This class holds a single key and has neither _ID nor UUID, so an expression such as
     * ANDROID_METADATA._ID does not compile. Code that reads _ID from every nested class cannot
     * include this one.
     */
    public static class ANDROID_METADATA {
        public static String LOCALE = "locale";
    }

    /**
     * Booth keys form the largest group after LOCATION. Several come in pairs: TRACK_UUID with
     * TRACK_TITLE, LOCATION with LOCATION_TITLE, and each MEG image key with a twin ending in
     * _FULL_URL. BOOTH is hidden in qualified expressions by the outer field BOOTH, so it has to
     * be imported before BOOTH.TITLE can be written.
     */
    public static class BOOTH {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String TITLE = "title";
        public static String ACCESS = "access";
        public static String DESCRIPTION = "description";
        public static String CONTACT_PERSON = "contact_person";
        public static String LOCATION = "location";
        public static String LOCATION_TITLE = "location_title";
        public static String TYPE = "type";
        public static String TRACK_UUID = "track_uuid";
        public static String TRACK_TITLE = "track_title";
        public static String DOCUMENTS = "documents";
        public static String MY_PLAN = "my_plan";
        public static String RECOMMENDED = "recommended";
        public static String RECOMMENDATION_PRIORITY = "recommendation_priority";
        /**
         * BOOTH_NUMBER holds the same text, "booth_number", as BOOTH_LOCATION.BOOTH_NUMBER, so one
         * string serves both classes.
         */
        public static String BOOTH_NUMBER = "booth_number";
        public static String TOP_SPONSOR = "top_sponsor";
        public static String BRANDS = "brands";
        public static String FIRST_LETTER = "first_letter";
        /**
         * ROW_TOP and ROW_BOTTOM are repeated in DOCUMENT, PERSON, PRODUCT, PRODUCT_CATEGORY,
         * SESSION and LOCATION with the same strings. LOCATION also adds ROW_MIDDLE.
         */
        public static String ROW_TOP = "row_top";
        public static String ROW_BOTTOM = "row_bottom";
        public static String SHARING_CONTENT = "sharing_content";
        /**
         * PRODUCTCATEGORIES is one joined word, "productcategories". This differs from
         * FIRST_PRODUCT_CATEGORY, which keeps its underscores as "first_product_category".
         */
        public static String PRODUCTCATEGORIES = "productcategories";
        public static String FIRST_PRODUCT_CATEGORY = "first_product_category";
        public static String EXTERNAL_ID = "external_id";
        public static String TIMESTAMP = "timestamp";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
        public static String MEG_DETAIL_IMAGE = "meg_detail_image";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
        public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
        /**
         * Unlike the MEG image keys above, this class has no plain PORTRAIT_IMAGE key to pair with
         * PORTRAIT_IMAGE_FULL_URL. Only the full-url form exists here.
         */
        public static String PORTRAIT_IMAGE_FULL_URL = "portrait_image_full_url";
        public static String PORTRAIT_SUMMARY = "portrait_summary";
        public static String PORTRAIT_TEXT = "portrait_text";
    }

    /**
     * BOOTH, LOCATION and ANNOTATION here hold "booth", "location" and "annotation". Those are the
     * same strings as the outer fields of those names. Inside this class the simple names refer to
     * these fields and not to the nested classes of the same names.
     */
    public static class BOOTH_LOCATION {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String ACCESS = "access";
        public static String BOOTH_NUMBER = "booth_number";
        public static String LOCATION = "location";
        public static String BOOTH = "booth";
        public static String ANNOTATION = "annotation";
    }

    /**
     * BRAND is the only nested class with per-image _FILE_SIZE keys. Each of its five images
     * (default, thumb, horizontal, table, basic detail) has three keys, a base, _FULL_URL and
     * _FILE_SIZE, which makes fifteen image keys in all. For example, MEG_THUMB_IMAGE,
     * MEG_THUMB_IMAGE_FULL_URL and MEG_THUMB_IMAGE_FILE_SIZE hold "meg_thumb_image",
     * "meg_thumb_image_full_url" and "meg_thumb_image_file_size".
     */
    public static class BRAND {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        /**
         * BRAND has both NAME ("name") and TITLE ("title"). These are two separate keys, so a
         * value written under one is not found under the other.
         */
        public static String NAME = "name";
        public static String TITLE = "title";
        public static String ACCESS = "access";
        public static String FIRST_LETTER = "first_letter";
        public static String MY_PLAN = "my_plan";
        public static String MEG_DEFAULT_IMAGE = "meg_default_image";
        public static String MEG_DEFAULT_IMAGE_FULL_URL = "meg_default_image_full_url";
        public static String MEG_DEFAULT_IMAGE_FILE_SIZE = "meg_default_image_file_size";
        public static String MEG_THUMB_IMAGE = "meg_thumb_image";
        public static String MEG_THUMB_IMAGE_FULL_URL = "meg_thumb_image_full_url";
        public static String MEG_THUMB_IMAGE_FILE_SIZE = "meg_thumb_image_file_size";
        public static String MEG_HORIZONTAL_IMAGE = "meg_horizontal_image";
        public static String MEG_HORIZONTAL_IMAGE_FULL_URL = "meg_horizontal_image_full_url";
        public static String MEG_HORIZONTAL_IMAGE_FILE_SIZE = "meg_horizontal_image_file_size";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
        public static String MEG_TABLE_IMAGE_FILE_SIZE = "meg_table_image_file_size";
        public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
        public static String MEG_BASIC_DETAIL_IMAGE_FILE_SIZE = "meg_basic_detail_image_file_size";
    }

    /**
     * Contact keys cover address parts, phone, email and website. "phone", "email" and "website"
     * are also used by MORE_TAB, so the same strings serve both classes.
     */
    public static class CONTACT_DETAIL {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String ACCESS = "access";
        public static String COUNTRY = "country";
        public static String CITY = "city";
        public static String ZIP = "zip";
        public static String ADDRESS = "address";
        public static String WEBSITE = "website";
        public static String PHONE = "phone";
        public static String EMAIL = "email";
    }

    /**
     * Document keys pair FILE with FILE_FULL_URL and MEG_TABLE_IMAGE with
     * MEG_TABLE_IMAGE_FULL_URL. The base key and its full-url twin are separate strings, "file"
     * and "file_full_url".
     */
    public static class DOCUMENT {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String TITLE = "title";
        public static String ACCESS = "access";
        public static String FILE = "file";
        public static String FILE_FULL_URL = "file_full_url";
        public static String DESCRIPTION = "description";
        /**
         * FILETYPE is the joined "filetype". EVENT_NEWS_ENCLOSURES.FILE_TYPE is "file_type".
         * Swapping one for the other reads a different key.
         */
        public static String FILETYPE = "filetype";
        public static String MY_PLAN = "my_plan";
        public static String DISPLAYFILTER = "displayfilter";
        public static String RECOMMENDED = "recommended";
        public static String FIRST_LETTER = "first_letter";
        public static String ROW_TOP = "row_top";
        public static String ROW_BOTTOM = "row_bottom";
        public static String EXTERNAL_ID = "external_id";
        public static String TIMESTAMP = "timestamp";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
    }

    /**
     * EDGE, SOCIAL_MEDIA, VERSION and ANDROID_METADATA are the four nested classes without an _ID
     * key. EDGE starts directly with UUID, so EDGE._ID does not compile.
     */
    public static class EDGE {
        public static String UUID = "uuid";
        public static String ACCESS = "access";
        public static String NODE_A = "node_a";
        public static String NODE_B = "node_b";
        /**
         * EDGE uses DISTANCE ("distance") while SHORTEST_PATH uses WEIGHT ("weight"). They are
         * separate strings, not aliases.
         */
        public static String DISTANCE = "distance";
    }

    /**
     * Event keys include START_TIME_EPOCH and END_TIME_EPOCH with TIME_ZONE; SESSION repeats the
     * two time keys with identical strings. EVENT has no ACCESS key, unlike most classes. The
     * outer field EVENT hides this class in qualified expressions, so it has to be imported.
     */
    public static class EVENT {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String NAME = "name";
        public static String SHORT_NAME = "short_name";
        public static String LANGUAGE = "language";
        public static String LANGUAGE_SECONDARY = "language_secondary";
        public static String START_TIME_EPOCH = "start_time_epoch";
        public static String END_TIME_EPOCH = "end_time_epoch";
        public static String TIME_ZONE = "time_zone";
        public static String DESCRIPTION = "description";
        public static String LOCATION = "location";
        public static String DOCUMENT_OVERVIEW = "document_overview";
        public static String DOCUMENT_TIPS = "document_tips";
        public static String SESSION_TIPS = "session_tips";
        public static String BOOTH_TIPS = "booth_tips";
        public static String PEOPLE = "people";
        /**
         * IMAGE ("image") and IMAGE_FULL_URL ("image_full_url") are a plain pair outside the MEG
         * naming. SOCIAL_MEDIA uses the same two strings.
         */
        public static String IMAGE = "image";
        public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
        public static String MEG_DETAIL_IMAGE = "meg_detail_image";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String IMAGE_FULL_URL = "image_full_url";
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
        public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
        public static String KM_JAHR = "km_jahr";
        public static String KM_VERANSTALTUNGSNUMMER = "km_veranstaltungsnummer";
    }

    /**
     * News keys have no ACCESS key. ENCLOSURE_URL and IMAGE_URL end in "_url" rather than
     * "_full_url", so they are distinct from every *_FULL_URL key. For example, "image_url" is not
     * "image_full_url".
     */
    public static class EVENT_NEWS {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String TITLE = "title";
        public static String DESCRIPTION = "description";
        public static String LINK = "link";
        public static String PUB_DATE = "pub_date";
        public static String ENCLOSURE_URL = "enclosure_url";
        public static String READ = "read";
        public static String DISPLAYDATE = "displaydate";
        public static String IMAGE_URL = "image_url";
        public static String SUMMARY = "summary";
    }

    /**
     * EVENT_NEWS_UUID ("event_news_uuid") is a key of its own here, next to this class's own UUID
     * ("uuid"). Both are plain strings, and nothing in this class links one to the other.
     */
    public static class EVENT_NEWS_ENCLOSURES {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String EVENT_NEWS_UUID = "event_news_uuid";
        public static String FILE_URL = "file_url";
        public static String FILE_TYPE = "file_type";
        public static String FILE_SIZE = "file_size";
    }

    /**
     * ENTITY_TYPE and ITEMS are plain keys, "entity_type" and "items". HIGHLIGHT_ON_MAPS is
     * "highlight_on_maps".
     */
    public static class LISTS {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String TITLE = "title";
        public static String ENTITY_TYPE = "entity_type";
        public static String ACCESS = "access";
        public static String ITEMS = "items";
        public static String HIGHLIGHT_ON_MAPS = "highlight_on_maps";
    }

    /**
     * Location keys form the largest group. It is the only class with ROW_MIDDLE, and styling
     * comes in three states (default, highlighted, selected), each with background color, border
     * color and border width: nine keys. This class is hidden in qualified expressions by the
     * outer field LOCATION, so it has to be imported.
     */
    public static class LOCATION {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String ACCESS = "access";
        public static String UPPER = "upper";
        public static String LOWER = "lower";
        public static String UPPER_SHORT = "upper_short";
        public static String LOWER_SHORT = "lower_short";
        public static String ROW_TOP = "row_top";
        public static String ROW_MIDDLE = "row_middle";
        public static String DETAIL_TITLE = "detail_title";
        public static String DISPLAY_AS_MAP = "display_as_map";
        /**
         * PARENT_UUID ("parent_uuid") also appears in PRODUCT_CATEGORY, while SESSION uses PARENT
         * ("parent"). The two strings differ.
         */
        public static String PARENT_UUID = "parent_uuid";
        public static String FIRST_LETTER = "first_letter";
        public static String MAP_WIDTH = "map_width";
        public static String MAP_HEIGHT = "map_height";
        public static String ROW_BOTTOM = "row_bottom";
        public static String BOUNDING_BOX = "bounding_box";
        public static String MAPFLOOR = "mapfloor";
        public static String FLOOR_LABEL = "floor_label";
        public static String MAP_ORIGINAL = "map_original";
        public static String MAP_URL = "map_url";
        public static String MEG_BB10_IMAGE = "meg_bb10_image";
        public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
        public static String MEG_DETAIL_IMAGE = "meg_detail_image";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String MAP_ORIGINAL_FULL_URL = "map_original_full_url";
        public static String MAP_URL_FULL_URL = "map_url_full_url";
        public static String MEG_BB10_IMAGE_FULL_URL = "meg_bb10_image_full_url";
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
        public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
        public static String DEFAULT_BACKGROUND_COLOR_RGBA = "default_background_color_rgba";
        public static String DEFAULT_BORDER_COLOR_RGBA = "default_border_color_rgba";
        public static String DEFAULT_BORDER_WIDTH = "default_border_width";
        public static String DEFAULT_HIGHLIGHTED_BACKGROUND_COLOR_RGBA = "default_highlighted_background_color_rgba";
        public static String DEFAULT_HIGHLIGHTED_BORDER_COLOR_RGBA = "default_highlighted_border_color_rgba";
        public static String DEFAULT_HIGHLIGHTED_BORDER_WIDTH = "default_highlighted_border_width";
        public static String DEFAULT_SELECTED_BACKGROUND_COLOR_RGBA = "default_selected_background_color_rgba";
        public static String DEFAULT_SELECTED_BORDER_COLOR_RGBA = "default_selected_border_color_rgba";
        public static String DEFAULT_SELECTED_BORDER_WIDTH = "default_selected_border_width";
        public static String ANNOTATION = "annotation";
        /**
         * Only MAP_ORIGINAL and MEG_BB10_IMAGE have a third _FULL_URL_BINARY key beside their base
         * and full-url keys. For example, "map_original", "map_original_full_url" and
         * "map_original_full_url_binary" are three different strings.
         */
        public static String MAP_ORIGINAL_FULL_URL_BINARY = "map_original_full_url_binary";
        public static String MEG_BB10_IMAGE_FULL_URL_BINARY = "meg_bb10_image_full_url_binary";
    }

    /**
     * Map annotation keys have _ID but no UUID, and most of them are joined words without
     * underscores: CONTENTUUID, BOOTHUUID, LOCATIONUUID, RAWX, RAWY, RAWWIDTH, RAWHEIGHT. MAP_UUID
     * keeps its underscore. So LOCATIONUUID is "locationuuid" while NODE.LOCATION_UUID is
     * "location_uuid", and the two never match.
     */
    public static class MAP_ANNOTATION {
        public static String _ID = "_id";
        public static String CONTENTUUID = "contentuuid";
        public static String ACCESS = "access";
        public static String BOOTHUUID = "boothuuid";
        public static String LOCATIONUUID = "locationuuid";
        public static String TITLE = "title";
        public static String RAWX = "rawx";
        public static String RAWY = "rawy";
        public static String RAWWIDTH = "rawwidth";
        public static String RAWHEIGHT = "rawheight";
        public static String MAP_UUID = "map_uuid";
    }

    /**
     * Moderator keys have _ID but no UUID, and SESSIONUUID is the joined "sessionuuid". The outer
     * field MODERATOR hides this class in qualified expressions, so it has to be imported.
     */
    public static class MODERATOR {
        public static String _ID = "_id";
        public static String SESSIONUUID = "sessionuuid";
        public static String PERSON = "person";
        public static String CATEGORY = "category";
    }

    /**
     * ITEM_ORDER is "item_order", with an underscore. SOCIAL_MEDIA.ITEMORDER is "itemorder", so
     * the two order keys are different strings.
     */
    public static class MORE_TAB {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String ITEM_ORDER = "item_order";
        public static String EVENT = "event";
        public static String TITLE = "title";
        public static String ACCESS = "access";
        public static String ICON = "icon";
        public static String ICON_URL = "icon_url";
        public static String TYPE = "type";
        public static String DESCRIPTION = "description";
        public static String PHONE = "phone";
        public static String VALUE = "value";
        public static String EMAIL = "email";
        public static String WEBSITE = "website";
    }

    /**
     * NODE pairs raw X and Y with X_NORMALIZED and Y_NORMALIZED, much as ANNOTATION pairs its
     * plain and _normalized shape keys. NODE_TYPE and ANNOTATION_UUID keep their underscores.
     */
    public static class NODE {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String LOCATION_UUID = "location_uuid";
        public static String ACCESS = "access";
        public static String LABEL = "label";
        public static String NODE_TYPE = "node_type";
        public static String ANNOTATION_UUID = "annotation_uuid";
        public static String X_NORMALIZED = "x_normalized";
        public static String Y_NORMALIZED = "y_normalized";
        public static String X = "x";
        public static String Y = "y";
    }

    /**
     * Person keys hold FIRST_NAME, LAST_NAME and FULL_NAME as three separate strings, and
     * ISMODERATOR is the joined "ismoderator". The outer field PERSON hides this class in
     * qualified expressions, so it has to be imported.
     */
    public static class PERSON {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String TITLE = "title";
        public static String ACCESS = "access";
        public static String POSITION = "position";
        public static String COMPANY = "company";
        public static String FIRST_NAME = "first_name";
        public static String LAST_NAME = "last_name";
        public static String FULL_NAME = "full_name";
        public static String FIRST_LETTER = "first_letter";
        public static String DESCRIPTION = "description";
        public static String CONTACT_DETAILS = "contact_details";
        public static String DOCUMENTS = "documents";
        public static String SURVEY_LINK = "survey_link";
        public static String ISMODERATOR = "ismoderator";
        public static String ROW_TOP = "row_top";
        public static String ROW_BOTTOM = "row_bottom";
        public static String MY_PLAN = "my_plan";
        public static String TIMESTAMP = "timestamp";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
    }

    /**
     * PRODUCT is the only nested class with TITLE_SECONDARY and DESCRIPTION_SECONDARY. It also
     * pairs DETAIL_IMAGE with DETAIL_IMAGE_FULL_URL outside the MEG naming, and it has
     * MEG_FULL_IMAGE, so MEG_FULL_IMAGE_FULL_URL is "meg_full_image_full_url".
     */
    public static class PRODUCT {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String TITLE = "title";
        public static String TITLE_SECONDARY = "title_secondary";
        public static String ACCESS = "access";
        public static String FIRST_LETTER = "first_letter";
        public static String DETAIL_IMAGE = "detail_image";
        public static String DETAIL_IMAGE_FULL_URL = "detail_image_full_url";
        public static String DESCRIPTION = "description";
        public static String DESCRIPTION_SECONDARY = "description_secondary";
        public static String MY_PLAN = "my_plan";
        public static String LOCATION_TITLE = "location_title";
        public static String RECOMMENDED = "recommended";
        public static String IS_NEW = "is_new";
        public static String PREMIUM = "premium";
        public static String BOOTH = "booth";
        public static String EVENT = "event";
        public static String DOCUMENTS = "documents";
        public static String ROW_TOP = "row_top";
        public static String ROW_BOTTOM = "row_bottom";
        public static String SHARING_CONTENT = "sharing_content";
        public static String PRODUCTCATEGORIES = "productcategories";
        public static String EXTERNAL_ID = "external_id";
        public static String TIMESTAMP = "timestamp";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
        public static String MEG_DETAIL_IMAGE = "meg_detail_image";
        public static String MEG_FULL_IMAGE = "meg_full_image";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
        public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
        public static String MEG_FULL_IMAGE_FULL_URL = "meg_full_image_full_url";
    }

    /**
     * Category keys include the plural BOOTHS ("booths") and PRODUCTS ("products"). These are
     * different strings from the singular BOOTH and PRODUCT names used elsewhere.
     */
    public static class PRODUCT_CATEGORY {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String EVENT = "event";
        public static String TITLE = "title";
        public static String ACCESS = "access";
        public static String FIRST_LETTER = "first_letter";
        public static String BOOTHS = "booths";
        public static String PRODUCTS = "products";
        public static String ROW_TOP = "row_top";
        public static String ROW_BOTTOM = "row_bottom";
        public static String PARENT_UUID = "parent_uuid";
    }

    /**
     * Session keys include four link keys (survey, question, streaming, voting), a PARENT key and
     * the shared start and end time keys. Inside this class the simple name MODERATOR refers to
     * this class's own field, "moderator", and not to the nested MODERATOR class.
     */
    public static class SESSION {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String TITLE = "title";
        public static String START_TIME_EPOCH = "start_time_epoch";
        public static String END_TIME_EPOCH = "end_time_epoch";
        public static String ACCESS = "access";
        public static String RECOMMENDED = "recommended";
        public static String DESCRIPTION = "description";
        public static String MODERATOR = "moderator";
        /**
         * MODERATOR_TITLES is "moderator_titles" and MODERATOR is "moderator". A key match on one
         * never picks up the other.
         */
        public static String MODERATOR_TITLES = "moderator_titles";
        public static String LOCATION = "location";
        public static String LOCATION_TITLE = "location_title";
        public static String TYPE = "type";
        public static String DOCUMENTS = "documents";
        public static String MY_PLAN = "my_plan";
        public static String TRACK_UUID = "track_uuid";
        public static String TRACK_TITLE = "track_title";
        public static String PARENT = "parent";
        public static String RECURRING_SESSION = "recurring_session";
        public static String SURVEY_LINK = "survey_link";
        public static String QUESTION_LINK = "question_link";
        public static String STREAMING_LINK = "streaming_link";
        public static String VOTING_LINK = "voting_link";
        public static String ROW_BOTTOM = "row_bottom";
        public static String ROW_TOP = "row_top";
        public static String SPONSORED_BY = "sponsored_by";
        public static String FIRST_LETTER = "first_letter";
        public static String SHARING_CONTENT = "sharing_content";
        public static String SESSION_TYPE = "session_type";
        public static String EXTERNAL_ID = "external_id";
        public static String TIMESTAMP = "timestamp";
        public static String KM_DOZENT = "km_dozent";
        public static String KM_ART = "km_art";
        public static String KM_THEMENSCHWERPUNKT = "km_themenschwerpunkt";
        public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
        public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
        public static String MEG_TABLE_IMAGE = "meg_table_image";
        public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
        public static String MEG_DETAIL_IMAGE = "meg_detail_image";
    }

    /**
     * Path keys are SOURCE, DESTINATION, WEIGHT and EDGES. EDGES is the plural "edges", distinct
     * from any EDGE key string.
     */
    public static class SHORTEST_PATH {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String SOURCE = "source";
        public static String DESTINATION = "destination";
        public static String WEIGHT = "weight";
        public static String EDGES = "edges";
        public static String ACCESS = "access";
    }

    /**
     * Social media keys have no _ID and no ACCESS. UUID comes after LINK here, but field order has
     * no effect on the values.
     */
    public static class SOCIAL_MEDIA {
        public static String TITLE = "title";
        public static String IMAGE = "image";
        public static String IMAGE_FULL_URL = "image_full_url";
        public static String LINK = "link";
        public static String UUID = "uuid";
        public static String EVENT = "event";
        public static String ITEMORDER = "itemorder";
    }

    /**
     * TRACK_ORDER is "track_order". BOOTH and SESSION carry TRACK_UUID and TRACK_TITLE with the
     * same strings as the outer fields of those names.
     */
    public static class TRACK {
        public static String _ID = "_id";
        public static String UUID = "uuid";
        public static String ACCESS = "access";
        public static String TITLE = "title";
        public static String TRACK_ORDER = "track_order";
        public static String SHORT_TITLE = "short_title";
        public static String COLOR = "color";
        public static String EVENT = "event";
    }

    /**
     * Three names here read VERSION: this class, its own field, and the outer String field, and
     * the enum also has a VERSION constant. Inside this class, VERSION means the field. Outside
     * it, EntityColumns.VERSION in an expression means the outer String field, so this class is
     * reached by importing it.
     */
    public static class VERSION {
        public static String VERSION = "version";
    }

    /**
     * The enum has 26 constants, and their ordinals follow declaration order, from ATTENDEES at 0
     * to VERSION at 25; SESSION is 21. Inserting or moving a constant shifts later ordinals, so
     * any stored ordinal would decode to a different constant. name() returns the upper-case
     * constant, e.g. "SESSION", and valueOf is case-sensitive, so valueOf("session") throws
     * IllegalArgumentException.
     */
    public enum Entities {
        ATTENDEES,
        ANDROID_METADATA,
        ANNOTATION,
        BOOTH,
        BOOTH_LOCATION,
        BRAND,
        CONTACT_DETAIL,
        DOCUMENT,
        EDGE,
        EVENT,
        EVENT_NEWS,
        EVENT_NEWS_ENCLOSURES,
        LISTS,
        LOCATION,
        MAP_ANNOTATION,
        MODERATOR,
        MORE_TAB,
        NODE,
        PERSON,
        PRODUCT,
        PRODUCT_CATEGORY,
        SESSION,
        SHORTEST_PATH,
        SOCIAL_MEDIA,
        TRACK,
        VERSION
    }

    /**
     * From here on are the flat outer fields. Each holds the same text as the nested fields of the
     * same name but is a separate variable: EntityColumns.TITLE and TRACK.TITLE both start as
     * "title", yet assigning one leaves the other unchanged.
     */
    public static String _ID = "_id";
    public static String UUID = "uuid";
    /**
     * This field shares its name with the nested class VERSION and the enum constant
     * Entities.VERSION. In a qualified expression, EntityColumns.VERSION resolves to this String.
     */
    public static String VERSION = "version";
    public static String ACCESS = "access";
    public static String NAME = "name";
    public static String SHORT_NAME = "short_name";
    public static String EVENT = "event";
    /**
     * This field hides the nested class ANNOTATION in qualified expressions, in the same way that
     * EVENT above and LOCATION, MODERATOR, PERSON and BOOTH below hide their nested classes.
     */
    public static String ANNOTATION = "annotation";
    public static String LANGUAGE = "language";
    public static String LANGUAGE_SECONDARY = "language_secondary";
    public static String START_TIME_EPOCH = "start_time_epoch";
    public static String END_TIME_EPOCH = "end_time_epoch";
    public static String LOCATION = "location";
    public static String LOCATION_TITLE = "location_title";
    public static String LOCATION_UUID = "location_uuid";
    public static String MAP_LOCATION = "map_location";
    public static String NODE_A = "node_a";
    public static String NODE_B = "node_b";
    public static String DISTANCE = "distance";
    public static String TITLE = "title";
    public static String TITLE_SECONDARY = "title_secondary";
    public static String WEIGHT = "weight";
    public static String SUMMARY = "summary";
    public static String SOURCE = "source";
    public static String DESTINATION = "destination";
    public static String EDGES = "edges";
    public static String DESCRIPTION = "description";
    public static String DESCRIPTION_SECONDARY = "description_secondary";
    public static String PEOPLE = "people";
    public static String IMAGE = "image";
    /**
     * IMAGE_URL ("image_url") and IMAGE_FULL_URL ("image_full_url") are different strings, so
     * choosing the wrong one reads a different key.
     */
    public static String IMAGE_URL = "image_url";
    public static String ENCLOSURE_URL = "enclosure_url";
    public static String LINK = "link";
    public static String QUESTION_LINK = "question_link";
    public static String STREAMING_LINK = "streaming_link";
    public static String VOTING_LINK = "voting_link";
    public static String SURVEY_LINK = "survey_link";
    public static String IMAGE_FULL_URL = "image_full_url";
    public static String TRACK_UUID = "track_uuid";
    public static String TRACK_TITLE = "track_title";
    public static String TRACK_ORDER = "track_order";
    public static String SHORT_TITLE = "short_title";
    public static String COLOR = "color";
    public static String DOCUMENT_OVERVIEW = "document_overview";
    public static String DOCUMENT_TIPS = "document_tips";
    public static String SESSION_TIPS = "session_tips";
    public static String BOOTH_TIPS = "booth_tips";
    public static String TIME_ZONE = "time_zone";
    public static String NODE_TYPE = "node_type";
    public static String ANNOTATION_UUID = "annotation_uuid";
    public static String X_NORMALIZED = "x_normalized";
    public static String Y_NORMALIZED = "y_normalized";
    public static String X = "x";
    public static String Y = "y";
    public static String MODERATOR = "moderator";
    public static String SESSIONUUID = "sessionuuid";
    public static String PERSON = "person";
    public static String CATEGORY = "category";
    public static String POSITION = "position";
    public static String COMPANY = "company";
    public static String FIRST_NAME = "first_name";
    public static String LAST_NAME = "last_name";
    public static String FULL_NAME = "full_name";
    public static String CONTACT_PERSON = "contact_person";
    public static String CONTACT_DETAILS = "contact_details";
    public static String DOCUMENTS = "documents";
    public static String PREMIUM = "premium";
    /**
     * Because this field exists, EntityColumns.BOOTH.TITLE would try to read TITLE from a String
     * and fails to compile. The booth keys come from the imported nested class.
     */
    public static String BOOTH = "booth";
    public static String FIRST_LETTER = "first_letter";
    public static String DETAIL_IMAGE = "detail_image";
    public static String DETAIL_IMAGE_FULL_URL = "detail_image_full_url";
    public static String ZIP = "zip";
    public static String CITY = "city";
    public static String COUNTRY = "country";
    public static String ADDRESS = "address";
    public static String PHONE = "phone";
    public static String EMAIL = "email";
    public static String WEBSITE = "website";
    public static String ENTITY_TYPE = "entity_type";
    public static String ROW_TOP = "row_top";
    /**
     * ROW_MIDDLE sits beside ROW_TOP and ROW_BOTTOM here, though among the nested classes only
     * LOCATION uses it.
     */
    public static String ROW_MIDDLE = "row_middle";
    public static String ROW_BOTTOM = "row_bottom";
    public static String MAP_WIDTH = "map_width";
    public static String MAP_HEIGHT = "map_height";
    public static String BOOTH_NUMBER = "booth_number";
    public static String SPONSORED_BY = "sponsored_by";
    public static String BOUNDING_BOX = "bounding_box";
    /**
     * The RAW keys are joined words ("rawx", "rawy", "rawwidth", "rawheight"), unlike the
     * underscored X_NORMALIZED group above.
     */
    public static String RAWX = "rawx";
    public static String RAWY = "rawy";
    public static String RAWWIDTH = "rawwidth";
    public static String RAWHEIGHT = "rawheight";
    public static String CENTROID = "centroid";
    public static String SVG_PATH = "svg_path";
    public static String CENTROID_NORMALIZED = "centroid_normalized";
    public static String SVG_PATH_NORMALIZED = "svg_path_normalized";
    public static String BOUNDING_BOX_NORMALIZED = "bounding_box_normalized";
    public static String FILE = "file";
    public static String FILE_FULL_URL = "file_full_url";
    /**
     * FILETYPE ("filetype") and FILE_TYPE below ("file_type") are both kept as separate fields
     * because they hold different strings.
     */
    public static String FILETYPE = "filetype";
    public static String DISPLAYFILTER = "displayfilter";
    public static String DISPLAYDATE = "displaydate";
    public static String HIGHLIGHT_ON_MAPS = "highlight_on_maps";
    public static String PUB_DATE = "pub_date";
    public static String READ = "read";
    public static String ITEMS = "items";
    public static String EVENT_NEWS_UUID = "event_news_uuid";
    public static String FILE_URL = "file_url";
    public static String FILE_TYPE = "file_type";
    public static String FILE_SIZE = "file_size";
    public static String CLICKABLE = "clickable";
    public static String MEG_DEFAULT_IMAGE = "meg_default_image";
    public static String MEG_DEFAULT_IMAGE_FULL_URL = "meg_default_image_full_url";
    /**
     * The _FILE_SIZE trio for the default image matches BRAND's keys exactly, so either source
     * gives the same string.
     */
    public static String MEG_DEFAULT_IMAGE_FILE_SIZE = "meg_default_image_file_size";
    public static String MEG_THUMB_IMAGE = "meg_thumb_image";
    public static String MEG_THUMB_IMAGE_FULL_URL = "meg_thumb_image_full_url";
    public static String MEG_THUMB_IMAGE_FILE_SIZE = "meg_thumb_image_file_size";
    public static String MEG_HORIZONTAL_IMAGE = "meg_horizontal_image";
    public static String MEG_HORIZONTAL_IMAGE_FULL_URL = "meg_horizontal_image_full_url";
    public static String MEG_HORIZONTAL_IMAGE_FILE_SIZE = "meg_horizontal_image_file_size";
    public static String MEG_FULL_IMAGE = "meg_full_image";
    public static String MEG_FULL_IMAGE_FULL_URL = "meg_full_image_full_url";
    public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
    public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
    public static String MEG_BASIC_DETAIL_IMAGE_FILE_SIZE = "meg_basic_detail_image_file_size";
    public static String MEG_DETAIL_IMAGE = "meg_detail_image";
    public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
    public static String MEG_TABLE_IMAGE = "meg_table_image";
    public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
    public static String MEG_TABLE_IMAGE_FILE_SIZE = "meg_table_image_file_size";
    public static String MEG_BB10_IMAGE = "meg_bb10_image";
    /**
     * The BINARY variants exist only for MEG_BB10_IMAGE and MAP_ORIGINAL, each as a third key
     * after the base and the full-url form.
     */
    public static String MEG_BB10_IMAGE_FULL_URL_BINARY = "meg_bb10_image_full_url_binary";
    public static String MEG_BB10_IMAGE_FULL_URL = "meg_bb10_image_full_url";
    public static String MAP_ORIGINAL = "map_original";
    public static String MAP_ORIGINAL_FULL_URL_BINARY = "map_original_full_url_binary";
    public static String MAP_ORIGINAL_FULL_URL = "map_original_full_url";
    public static String MAP_URL = "map_url";
    public static String MAP_URL_FULL_URL = "map_url_full_url";
    public static String MAPFLOOR = "mapfloor";
    public static String FLOOR_LABEL = "floor_label";
    /**
     * The nine styling keys are a default, a highlighted and a selected state, each with
     * background color, border color and border width. They match LOCATION's keys one for one.
     */
    public static String DEFAULT_BACKGROUND_COLOR_RGBA = "default_background_color_rgba";
    public static String DEFAULT_BORDER_COLOR_RGBA = "default_border_color_rgba";
    public static String DEFAULT_BORDER_WIDTH = "default_border_width";
    public static String DEFAULT_HIGHLIGHTED_BACKGROUND_COLOR_RGBA = "default_highlighted_background_color_rgba";
    public static String DEFAULT_HIGHLIGHTED_BORDER_COLOR_RGBA = "default_highlighted_border_color_rgba";
    public static String DEFAULT_HIGHLIGHTED_BORDER_WIDTH = "default_highlighted_border_width";
    public static String DEFAULT_SELECTED_BACKGROUND_COLOR_RGBA = "default_selected_background_color_rgba";
    public static String DEFAULT_SELECTED_BORDER_COLOR_RGBA = "default_selected_border_color_rgba";
    public static String DEFAULT_SELECTED_BORDER_WIDTH = "default_selected_border_width";
    /**
     * CONTENTUUID, BOOTHUUID and LOCATIONUUID are joined words. They never equal the underscored
     * UUID, LOCATION_UUID or MAP_UUID strings.
     */
    public static String CONTENTUUID = "contentuuid";
    public static String BOOTHUUID = "boothuuid";
    public static String LOCATIONUUID = "locationuuid";
    public static String MAP_UUID = "map_uuid";
    public static String LABEL = "label";
    public static String MY_PLAN = "my_plan";
    public static String UPPER = "upper";
    public static String LOWER = "lower";
    public static String UPPER_SHORT = "upper_short";
    public static String LOWER_SHORT = "lower_short";
    /**
     * PARENT ("parent") and PARENT_UUID ("parent_uuid") are distinct keys; SESSION uses the first,
     * and LOCATION and PRODUCT_CATEGORY use the second.
     */
    public static String PARENT = "parent";
    public static String PARENT_UUID = "parent_uuid";
    public static String RECOMMENDED = "recommended";
    public static String RECOMMENDATION_PRIORITY = "recommendation_priority";
    public static String DISPLAY_AS_MAP = "display_as_map";
    public static String RECURRING_SESSION = "recurring_session";
    public static String KM_DOZENT = "km_dozent";
    public static String KM_ART = "km_art";
    public static String KM_THEMENSCHWERPUNKT = "km_themenschwerpunkt";
    public static String KM_JAHR = "km_jahr";
    public static String KM_VERANSTALTUNGSNUMMER = "km_veranstaltungsnummer";
    public static String DETAIL_TITLE = "detail_title";
    public static String SHARING_CONTENT = "sharing_content";
    public static String PRODUCTS = "products";
    public static String PRODUCTCATEGORIES = "productcategories";
    public static String IS_NEW = "is_new";
    public static String EXTERNAL_ID = "external_id";
    public static String ISMODERATOR = "ismoderator";
    public static String SESSION_TYPE = "session_type";
    /**
     * ITEMORDER ("itemorder") and ITEM_ORDER ("item_order") are two keys that differ only by an
     * underscore. SOCIAL_MEDIA uses the first and MORE_TAB the second.
     */
    public static String ITEMORDER = "itemorder";
    public static String ITEM_ORDER = "item_order";
    public static String ICON = "icon";
    public static String ICON_URL = "icon_url";
    public static String TYPE = "type";
    public static String VALUE = "value";
    public static String TIMESTAMP = "timestamp";
    public static String MODERATOR_TITLES = "moderator_titles";
    /**
     * FIRST_PRODUCT_CATEGORY keeps underscores while PRODUCTCATEGORIES above is joined, so the two
     * spellings must be copied exactly.
     */
    public static String FIRST_PRODUCT_CATEGORY = "first_product_category";
    public static String BOOTHS = "booths";
    public static String BRANDS = "brands";
    public static String TOP_SPONSOR = "top_sponsor";
    public static String PORTRAIT_IMAGE_FULL_URL = "portrait_image_full_url";
    public static String PORTRAIT_SUMMARY = "portrait_summary";
    public static String PORTRAIT_TEXT = "portrait_text";
    public static String MEGLINK = "meglink";
    /**
     * LOCALE is the only key of ANDROID_METADATA; as an outer field it can be read without
     * importing that class.
     */
    public static String LOCALE = "locale";
}
