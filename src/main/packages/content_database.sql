-- Tables of every event's content database; each event's database.sql adds its rows, and the build
-- runs this file first. Tables and columns follow database/generated/EntityColumns.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata (locale) VALUES ('en_US');
CREATE TABLE ANNOTATION (
    _id INTEGER PRIMARY KEY, uuid TEXT, access INTEGER, label TEXT, map_location TEXT, location TEXT,
    clickable INTEGER, meglink TEXT, centroid TEXT, svg_path TEXT, bounding_box TEXT, centroid_normalized TEXT,
    svg_path_normalized TEXT, bounding_box_normalized TEXT);
-- Attendees favoured in the content (none bundled); the networking attendees live in the user database.
CREATE TABLE ATTENDEES (_id INTEGER PRIMARY KEY, uuid TEXT, access INTEGER, my_plan INTEGER, timestamp TEXT);
CREATE TABLE BOOTH (
    _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, access INTEGER, description TEXT, contact_person TEXT,
    location TEXT, location_title TEXT, type TEXT, track_uuid TEXT, track_title TEXT, documents TEXT,
    my_plan INTEGER, recommended INTEGER, recommendation_priority INTEGER, booth_number TEXT, top_sponsor INTEGER,
    brands TEXT, first_letter TEXT, row_top TEXT, row_bottom TEXT, sharing_content TEXT, productcategories TEXT,
    first_product_category TEXT, external_id TEXT, timestamp INTEGER, meg_table_image TEXT,
    meg_basic_detail_image TEXT, meg_detail_image TEXT, meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT, portrait_image_full_url TEXT,
    portrait_summary TEXT, portrait_text TEXT);
CREATE TABLE BOOTH_LOCATION (
    _id INTEGER PRIMARY KEY, uuid TEXT, access INTEGER, booth_number TEXT, location TEXT, booth TEXT,
    annotation TEXT);
CREATE TABLE BRAND (
    _id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, title TEXT, access INTEGER, first_letter TEXT, my_plan INTEGER,
    meg_default_image TEXT, meg_default_image_full_url TEXT, meg_default_image_file_size INTEGER,
    meg_thumb_image TEXT, meg_thumb_image_full_url TEXT, meg_thumb_image_file_size INTEGER,
    meg_horizontal_image TEXT, meg_horizontal_image_full_url TEXT, meg_horizontal_image_file_size INTEGER,
    meg_table_image TEXT, meg_table_image_full_url TEXT, meg_table_image_file_size INTEGER,
    meg_basic_detail_image TEXT, meg_basic_detail_image_full_url TEXT, meg_basic_detail_image_file_size INTEGER);
CREATE TABLE CONTACT_DETAIL (
    _id INTEGER PRIMARY KEY, uuid TEXT, access INTEGER, country TEXT, city TEXT, zip TEXT, address TEXT,
    website TEXT, phone TEXT, email TEXT);
CREATE TABLE DOCUMENT (
    _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, access INTEGER, file TEXT, file_full_url TEXT,
    description TEXT, filetype TEXT, my_plan INTEGER, displayfilter TEXT, recommended INTEGER, first_letter TEXT,
    row_top TEXT, row_bottom TEXT, external_id TEXT, timestamp INTEGER, meg_table_image TEXT,
    meg_table_image_full_url TEXT);
CREATE TABLE EDGE (
    _id INTEGER PRIMARY KEY, uuid TEXT, access INTEGER, node_a TEXT, node_b TEXT, distance REAL);
CREATE TABLE EVENT (
    _id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, short_name TEXT, language TEXT, language_secondary TEXT,
    start_time_epoch INTEGER, end_time_epoch INTEGER, time_zone TEXT, description TEXT, location TEXT,
    document_overview TEXT, document_tips TEXT, session_tips TEXT, booth_tips TEXT, people TEXT, image TEXT,
    meg_basic_detail_image TEXT, meg_detail_image TEXT, meg_table_image TEXT, image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT, meg_table_image_full_url TEXT,
    km_jahr TEXT, km_veranstaltungsnummer TEXT);
CREATE TABLE EVENT_NEWS (
    _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, description TEXT, link TEXT, pub_date INTEGER,
    enclosure_url TEXT, read INTEGER, displaydate TEXT, image_url TEXT, summary TEXT);
CREATE TABLE EVENT_NEWS_ENCLOSURES (
    _id INTEGER PRIMARY KEY, uuid TEXT, event_news_uuid TEXT, file_url TEXT, file_type TEXT, file_size INTEGER);
CREATE TABLE LISTS (
    _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, entity_type TEXT, access INTEGER, items TEXT,
    highlight_on_maps INTEGER);
CREATE TABLE LOCATION (
    _id INTEGER PRIMARY KEY, uuid TEXT, access INTEGER, upper TEXT, lower TEXT, upper_short TEXT, lower_short TEXT,
    row_top TEXT, row_middle TEXT, detail_title TEXT, display_as_map INTEGER, parent_uuid TEXT, first_letter TEXT,
    map_width INTEGER, map_height INTEGER, row_bottom TEXT, bounding_box TEXT, mapfloor INTEGER, floor_label TEXT,
    map_original TEXT, map_url TEXT, meg_bb10_image TEXT, meg_basic_detail_image TEXT, meg_detail_image TEXT,
    meg_table_image TEXT, map_original_full_url TEXT, map_url_full_url TEXT, meg_bb10_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT, meg_table_image_full_url TEXT,
    default_background_color_rgba TEXT, default_border_color_rgba TEXT, default_border_width TEXT,
    default_highlighted_background_color_rgba TEXT, default_highlighted_border_color_rgba TEXT,
    default_highlighted_border_width TEXT, default_selected_background_color_rgba TEXT,
    default_selected_border_color_rgba TEXT, default_selected_border_width TEXT, annotation TEXT,
    map_original_full_url_binary BLOB, meg_bb10_image_full_url_binary BLOB);
CREATE TABLE MAP_ANNOTATION (
    _id INTEGER PRIMARY KEY, contentuuid TEXT, access INTEGER, boothuuid TEXT, locationuuid TEXT, title TEXT,
    rawx REAL, rawy REAL, rawwidth REAL, rawheight REAL, map_uuid TEXT);
CREATE TABLE MODERATOR (
    _id INTEGER PRIMARY KEY, sessionuuid TEXT, person TEXT, category TEXT);
CREATE TABLE MORE_TAB (
    _id INTEGER PRIMARY KEY, uuid TEXT, item_order INTEGER, event TEXT, title TEXT, access INTEGER, icon TEXT,
    icon_url TEXT, type TEXT, description TEXT, phone TEXT, value TEXT, email TEXT, website TEXT);
CREATE TABLE NODE (
    _id INTEGER PRIMARY KEY, uuid TEXT, location_uuid TEXT, access INTEGER, label TEXT, node_type TEXT,
    annotation_uuid TEXT, x_normalized REAL, y_normalized REAL, x REAL, y REAL);
CREATE TABLE PERSON (
    _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, access INTEGER, position TEXT, company TEXT, first_name TEXT,
    last_name TEXT, full_name TEXT, first_letter TEXT, description TEXT, contact_details TEXT, documents TEXT,
    survey_link TEXT, ismoderator INTEGER, row_top TEXT, row_bottom TEXT, my_plan INTEGER, timestamp INTEGER,
    meg_table_image TEXT, meg_basic_detail_image TEXT, meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT);
CREATE TABLE PRODUCT (
    _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, title_secondary TEXT, access INTEGER, first_letter TEXT,
    detail_image TEXT, detail_image_full_url TEXT, description TEXT, description_secondary TEXT, my_plan INTEGER,
    location_title TEXT, recommended INTEGER, is_new INTEGER, premium INTEGER, booth TEXT, event TEXT,
    documents TEXT, row_top TEXT, row_bottom TEXT, sharing_content TEXT, productcategories TEXT, external_id TEXT,
    timestamp INTEGER, meg_table_image TEXT, meg_basic_detail_image TEXT, meg_detail_image TEXT,
    meg_full_image TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT,
    meg_detail_image_full_url TEXT, meg_full_image_full_url TEXT);
CREATE TABLE PRODUCT_CATEGORY (
    _id INTEGER PRIMARY KEY, uuid TEXT, event TEXT, title TEXT, access INTEGER, first_letter TEXT, booths TEXT,
    products TEXT, row_top TEXT, row_bottom TEXT, parent_uuid TEXT);
CREATE TABLE SESSION (
    _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, start_time_epoch INTEGER, end_time_epoch INTEGER,
    access INTEGER, recommended INTEGER, description TEXT, moderator TEXT, moderator_titles TEXT, location TEXT,
    location_title TEXT, type TEXT, documents TEXT, my_plan INTEGER, track_uuid TEXT, track_title TEXT,
    parent TEXT, recurring_session TEXT, survey_link TEXT, question_link TEXT, streaming_link TEXT,
    voting_link TEXT, row_bottom TEXT, row_top TEXT, sponsored_by TEXT, first_letter TEXT, sharing_content TEXT,
    session_type TEXT, external_id TEXT, timestamp INTEGER, km_dozent TEXT, km_art TEXT, km_themenschwerpunkt TEXT,
    meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT,
    meg_table_image TEXT, meg_basic_detail_image TEXT, meg_detail_image TEXT);
CREATE TABLE SHORTEST_PATH (
    _id INTEGER PRIMARY KEY, uuid TEXT, source TEXT, destination TEXT, weight REAL, edges TEXT, access INTEGER);
CREATE TABLE SOCIAL_MEDIA (
    _id INTEGER PRIMARY KEY, title TEXT, image TEXT, image_full_url TEXT, link TEXT, uuid TEXT, event TEXT,
    itemorder INTEGER);
CREATE TABLE TRACK (
    _id INTEGER PRIMARY KEY, uuid TEXT, access INTEGER, title TEXT, track_order INTEGER, short_title TEXT,
    color TEXT, event TEXT);
CREATE TABLE VERSION (
    version INTEGER);
