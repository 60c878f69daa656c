-- Event content database of the bundled event "event1"; the build turns it into database.sqlite.
-- Tables and columns follow database/generated/EntityColumns; lists of uuids are space separated.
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

-- Rows: two halls with a map each, four exhibitors, products, people, sessions over two days.
INSERT INTO VERSION (version) VALUES (1);
INSERT INTO EVENT (uuid, name, short_name, language, start_time_epoch, end_time_epoch, time_zone, description, location)
    VALUES ('ev1-0001', 'Demo Expo 2030', 'Demo Expo', 'en', 1904972400000, 1905091200000, 'Europe/Berlin',
    'Two days of exhibitors, talks and products.', 'Berlin');

INSERT INTO TRACK (uuid, access, title, track_order, short_title, color, event) VALUES
    ('track-main', 1, 'Main Stage', 1, 'Main', '-14776091', 'ev1-0001'),
    ('track-tech', 1, 'Technology', 2, 'Tech', '-12345273', 'ev1-0001');

INSERT INTO LOCATION (uuid, access, upper, lower, upper_short, lower_short, row_top, row_bottom, detail_title,
    display_as_map, first_letter, mapfloor, floor_label, map_width, map_height, map_original_full_url) VALUES
    ('hall-a', 1, 'Hall A', 'Ground floor', 'A', 'A', 'Hall A', 'Ground floor', 'Hall A', 1, 'H', 0, 'Hall A', 1000, 700,
     'http://127.0.0.1:8471/maps/hall_a.pdf'),
    ('hall-b', 1, 'Hall B', 'First floor', 'B', 'B', 'Hall B', 'First floor', 'Hall B', 1, 'H', 1, 'Hall B', 1000, 700,
     'http://127.0.0.1:8471/maps/hall_b.pdf');

INSERT INTO ANNOTATION (uuid, access, label, map_location, location, clickable, centroid_normalized, svg_path_normalized,
    bounding_box_normalized) VALUES
    ('annot-a10', 1, 'A10', 'hall-a', 'hall-a', 1, '{"x":0.25,"y":0.3}', 'M 0.2 0.25 L 0.3 0.25 L 0.3 0.35 L 0.2 0.35',
     '{"x":0.2,"y":0.25,"w":0.1,"h":0.1}'),
    ('annot-a20', 1, 'A20', 'hall-a', 'hall-a', 1, '{"x":0.65,"y":0.3}', 'M 0.6 0.25 L 0.7 0.25 L 0.7 0.35 L 0.6 0.35',
     '{"x":0.6,"y":0.25,"w":0.1,"h":0.1}'),
    ('annot-b05', 1, 'B05', 'hall-b', 'hall-b', 1, '{"x":0.25,"y":0.6}', 'M 0.2 0.55 L 0.3 0.55 L 0.3 0.65 L 0.2 0.65',
     '{"x":0.2,"y":0.55,"w":0.1,"h":0.1}'),
    ('annot-b12', 1, 'B12', 'hall-b', 'hall-b', 1, '{"x":0.65,"y":0.6}', 'M 0.6 0.55 L 0.7 0.55 L 0.7 0.65 L 0.6 0.65',
     '{"x":0.6,"y":0.55,"w":0.1,"h":0.1}');

INSERT INTO PERSON (uuid, title, access, position, company, first_name, last_name, full_name, first_letter, description,
    ismoderator, row_top, row_bottom, my_plan) VALUES
    ('person-1', '', 1, 'Chief Executive', 'Acme Corp', 'Anna', 'Schmidt', 'Anna Schmidt', 'S',
     'Anna leads Acme Corp.', 1, 'Anna Schmidt', 'Chief Executive, Acme Corp', 0),
    ('person-2', 'Dr.', 1, 'Researcher', 'Cobalt Systems', 'Ben', 'Okafor', 'Dr. Ben Okafor', 'O',
     'Ben works on event technology.', 1, 'Dr. Ben Okafor', 'Researcher, Cobalt Systems', 0),
    ('person-3', '', 1, 'Editor', 'Brightline Media', 'Clara', 'Rossi', 'Clara Rossi', 'R',
     'Clara moderates the panel.', 1, 'Clara Rossi', 'Editor, Brightline Media', 0);
UPDATE PERSON SET documents = 'doc-1' WHERE uuid = 'person-1';

INSERT INTO BOOTH (uuid, title, access, description, contact_person, location, location_title, documents, my_plan,
    recommended, recommendation_priority, booth_number, top_sponsor, brands, first_letter, row_top, row_bottom,
    productcategories, first_product_category) VALUES
    ('booth-1', 'Acme Corp', 1, 'Tools and machines for every trade.', 'person-1', 'hall-a', 'Hall A', 'doc-1', 0,
     1, 2, 'A10', 1, 'brand-1', 'A', 'Acme Corp', 'Hall A, A10', 'cat-1', 'Tools'),
    ('booth-2', 'Brightline Media', 1, 'Publishing and trade media.', NULL, 'hall-a', 'Hall A', '', 0,
     0, 0, 'A20', 0, '', 'B', 'Brightline Media', 'Hall A, A20', 'cat-2', 'Services'),
    ('booth-3', 'Cobalt Systems', 1, 'Software for events and venues.', 'person-2', 'hall-b', 'Hall B', 'doc-2', 0,
     1, 1, 'B05', 0, 'brand-2', 'C', 'Cobalt Systems', 'Hall B, B05', 'cat-2', 'Services'),
    ('booth-4', 'Delta Foods', 1, 'Catering for trade fairs.', NULL, 'hall-b', 'Hall B', '', 0,
     0, 0, 'B12', 0, '', 'D', 'Delta Foods', 'Hall B, B12', 'cat-3', 'Food');

INSERT INTO BOOTH_LOCATION (uuid, access, booth_number, location, booth, annotation) VALUES
    ('bl-1', 1, 'A10', 'hall-a', 'booth-1', 'annot-a10'),
    ('bl-2', 1, 'A20', 'hall-a', 'booth-2', 'annot-a20'),
    ('bl-3', 1, 'B05', 'hall-b', 'booth-3', 'annot-b05'),
    ('bl-4', 1, 'B12', 'hall-b', 'booth-4', 'annot-b12'),
    ('bl-5', 1, 'A20', 'hall-a', 'booth-3', 'annot-a20');
UPDATE BOOTH SET track_uuid = 'track-main', track_title = 'Main Stage' WHERE uuid = 'booth-1';
UPDATE BOOTH SET track_uuid = 'track-tech', track_title = 'Technology' WHERE uuid = 'booth-3';

INSERT INTO CONTACT_DETAIL (uuid, access, country, city, zip, address, website, phone, email) VALUES
    ('booth-1', 1, 'Germany', 'Berlin', '10115', 'Example Street 1', 'http://127.0.0.1:8471/web/acme.html',
     '+49 30 1234567;work', 'info@acme.example;work'),
    ('booth-3', 1, 'Germany', 'Hamburg', '20095', 'Harbour Road 5', 'http://127.0.0.1:8471/web/cobalt.html',
     '+49 40 7654321;work', 'hello@cobalt.example;work'),
    ('person-1', 1, 'Germany', 'Berlin', '10115', 'Example Street 1', '', '+49 30 1234568;mobile',
     'anna.schmidt@acme.example;work');

INSERT INTO PRODUCT_CATEGORY (uuid, event, title, access, first_letter, booths, products, row_top, row_bottom, parent_uuid)
    VALUES
    ('cat-1', 'ev1-0001', 'Tools', 1, 'T', 'booth-1', 'prod-1 prod-2', 'Tools', '', NULL),
    ('cat-2', 'ev1-0001', 'Services', 1, 'S', 'booth-2 booth-3', 'prod-3', 'Services', '', NULL),
    ('cat-3', 'ev1-0001', 'Food', 1, 'F', 'booth-4', 'prod-4', 'Food', '', NULL),
    ('cat-4', 'ev1-0001', 'Power Tools', 1, 'P', 'booth-1', 'prod-2', 'Power Tools', '', 'cat-1');

INSERT INTO PRODUCT (uuid, title, access, first_letter, description, my_plan, location_title, recommended, is_new,
    premium, booth, event, documents, row_top, row_bottom, productcategories) VALUES
    ('prod-1', 'Acme Hammer', 1, 'A', 'A hammer for every nail.', 0, 'Hall A', 1, 1, 1, 'booth-1', 'ev1-0001', '',
     'Acme Hammer', 'Acme Corp', 'cat-1'),
    ('prod-2', 'Acme Drill', 1, 'A', 'Cordless drill.', 0, 'Hall A', 0, 0, 0, 'booth-1', 'ev1-0001', 'doc-1',
     'Acme Drill', 'Acme Corp', 'cat-1'),
    ('prod-3', 'Venue Planner', 1, 'V', 'Plans halls and booths.', 0, 'Hall B', 0, 1, 0, 'booth-3', 'ev1-0001', '',
     'Venue Planner', 'Cobalt Systems', 'cat-2'),
    ('prod-4', 'Fair Lunch Box', 1, 'F', 'Lunch for exhibitors.', 0, 'Hall B', 0, 0, 0, 'booth-4', 'ev1-0001', '',
     'Fair Lunch Box', 'Delta Foods', 'cat-3');
UPDATE PRODUCT SET meg_detail_image_full_url = 'http://127.0.0.1:8471/images/hammer.png',
    meg_full_image_full_url = 'http://127.0.0.1:8471/images/hammer_full.png' WHERE uuid = 'prod-1';

INSERT INTO BRAND (uuid, name, title, access, first_letter, my_plan) VALUES
    ('brand-1', 'Acme Pro', 'Acme Pro', 1, 'A', 0),
    ('brand-2', 'Cobalt Cloud', 'Cobalt Cloud', 1, 'C', 0);

INSERT INTO DOCUMENT (uuid, title, access, file, file_full_url, description, filetype, my_plan, recommended,
    first_letter, row_top, row_bottom) VALUES
    ('doc-1', 'Acme Catalogue', 1, 'acme_catalogue.pdf', 'http://127.0.0.1:8471/documents/acme_catalogue.pdf',
     'Product catalogue.', 'pdf', 0, 0, 'A', 'Acme Catalogue', 'PDF'),
    ('doc-2', 'Cobalt Whitepaper', 1, 'cobalt_whitepaper.pdf', 'http://127.0.0.1:8471/documents/cobalt_whitepaper.pdf',
     'About venue software.', 'pdf', 0, 0, 'C', 'Cobalt Whitepaper', 'PDF'),
    ('doc-3', 'Floor Plan', 1, 'floor_plan.pdf', 'http://127.0.0.1:8471/documents/floor_plan.pdf',
     'Both halls at a glance.', 'pdf', 0, 0, 'F', 'Floor Plan', 'PDF');

INSERT INTO SESSION (uuid, title, start_time_epoch, end_time_epoch, access, recommended, description, moderator_titles,
    location, location_title, type, documents, my_plan, track_uuid, track_title, parent, row_top, row_bottom,
    sponsored_by, first_letter, session_type) VALUES
    ('session-1', 'Opening Keynote', 1904972400000, 1904976000000, 1, 1, 'Welcome to the expo.', 'Anna Schmidt',
     'hall-a', 'Hall A', 'talk', '', 0, 'track-main', 'Main Stage', NULL, 'Opening Keynote', 'Hall A', 'booth-1',
     'O', 'talk'),
    ('session-2', 'Product Showcase', 1904979600000, 1904983200000, 1, 0, 'New products on stage.', 'Dr. Ben Okafor',
     'hall-b', 'Hall B', 'talk', 'doc-2', 0, 'track-tech', 'Technology', NULL, 'Product Showcase', 'Hall B', 'booth-3',
     'P', 'talk'),
    ('session-3', 'Panel: Future of Events', 1905060600000, 1905064200000, 1, 0, 'A panel on events to come.',
     'Clara Rossi, Dr. Ben Okafor', 'hall-a', 'Hall A', 'panel', '', 0, 'track-main', 'Main Stage', NULL,
     'Panel: Future of Events', 'Hall A', NULL, 'P', 'panel'),
    ('session-4', 'Closing Session', 1905076800000, 1905080400000, 1, 0, 'Summary and farewell.', 'Anna Schmidt',
     'hall-b', 'Hall B', 'talk', '', 0, 'track-tech', 'Technology', NULL, 'Closing Session', 'Hall B', NULL,
     'C', 'talk');
UPDATE SESSION SET survey_link = 'http://127.0.0.1:8471/web/survey1.html' WHERE uuid = 'session-1';

-- Plan jobs: a session overlapping the keynote in Hall A, ids of the KM exchange format, a
-- document preselected in the content.
INSERT INTO SESSION (uuid, title, start_time_epoch, end_time_epoch, access, recommended, location, location_title,
    my_plan, track_uuid, track_title, row_top, row_bottom, first_letter) VALUES
    ('session-5', 'Morning Workshop', 1904974200000, 1904977800000, 1, 0, 'hall-a', 'Hall A', 0, 'track-main',
     'Main Stage', 'Morning Workshop', 'Hall A', 'M');
UPDATE BOOTH SET external_id = 'K-1001' WHERE uuid = 'booth-1';
UPDATE SESSION SET external_id = 'V-2001' WHERE uuid = 'session-1';
UPDATE EVENT SET km_jahr = '2030', km_veranstaltungsnummer = '4711';
UPDATE DOCUMENT SET my_plan = 1 WHERE uuid = 'doc-3';

INSERT INTO MODERATOR (sessionuuid, person, category) VALUES
    ('session-1', 'person-1', 'speakers'),
    ('session-2', 'person-2', 'speakers'),
    ('session-3', 'person-3', 'moderators'),
    ('session-3', 'person-2', 'speakers'),
    ('session-4', 'person-1', 'speakers');

INSERT INTO EVENT_NEWS (uuid, title, description, link, pub_date, read, image_url, summary) VALUES
    ('news-1', 'Doors open at 9:00', 'Both halls open at 9:00 on each day.', 'http://127.0.0.1:8471/web/news1.html',
     1904940000000, 0, NULL, 'Both halls open at 9:00.');

INSERT INTO LISTS (uuid, title, entity_type, access, items, highlight_on_maps) VALUES
    ('list-1', 'Highlights', 'booth', 1, 'booth-1 booth-3', 1);

INSERT INTO MORE_TAB (uuid, item_order, event, title, access, icon, type, description, phone, value, email, website)
    VALUES
    ('more-news', 1, 'ev1-0001', 'news_feed', 1, 'news', 'link', '', '', 'http://127.0.0.1:8471/feeds/news.xml', '', ''),
    ('more-about', 2, 'ev1-0001', 'About the event', 1, 'info', 'detail', 'Demo Expo 2030 takes place in Berlin.',
     '+49 30 1111111', 'http://127.0.0.1:8471/images/about.png', 'info@demo-expo.example', 'http://127.0.0.1:8471/web/about.html'),
    ('more-venue', 3, 'ev1-0001', 'Venue website', 1, 'info', 'link', '', '', 'http://127.0.0.1:8471/web/venue.html',
     '', '');

INSERT INTO MORE_TAB (uuid, item_order, event, title, access, icon, type, description, phone, value, email, website)
    VALUES
    ('more-programme', 4, 'ev1-0001', 'Programme poster', 1, 'info', 'image', '', '',
     'http://127.0.0.1:8471/images/news_programme.png', '', ''),
    ('more-rate', 5, 'ev1-0001', 'Rate this app', 1, 'info', 'market', '', '', 'rate', '', ''),
    ('more-hotline', 6, 'ev1-0001', 'Hotline', 1, 'info', 'phone', '', '', '+49 30 2222222', '', ''),
    ('more-floorplan', 7, 'ev1-0001', 'Floor plan', 1, 'info', 'pdf', '', '',
     'http://127.0.0.1:8471/documents/floor_plan.pdf', '', '');

-- Navigation graph: entrance - A10 - A20 - stairs (hall A) - stairs (hall B) - B05 - B12.
INSERT INTO NODE (uuid, location_uuid, access, label, node_type, annotation_uuid, x_normalized, y_normalized) VALUES
    ('node-entrance', 'hall-a', 1, 'Eingang|Entrance|Entrée', 'entrance', NULL, 0.05, 0.5),
    ('node-a10', 'hall-a', 1, 'A10', 'booth', 'annot-a10', 0.25, 0.4),
    ('node-a20', 'hall-a', 1, 'A20', 'booth', 'annot-a20', 0.65, 0.4),
    ('node-stair-a', 'hall-a', 1, 'Stairs', 'stair', NULL, 0.9, 0.5),
    ('node-stair-b', 'hall-b', 1, 'Stairs', 'stair', NULL, 0.9, 0.5),
    ('node-b05', 'hall-b', 1, 'B05', 'booth', 'annot-b05', 0.25, 0.7),
    ('node-b12', 'hall-b', 1, 'B12', 'booth', 'annot-b12', 0.65, 0.7);

INSERT INTO EDGE (uuid, access, node_a, node_b, distance) VALUES
    ('edge-1', 1, 'node-entrance', 'node-a10', 22.4),
    ('edge-2', 1, 'node-a10', 'node-a20', 40.0),
    ('edge-3', 1, 'node-a20', 'node-stair-a', 26.9),
    ('edge-4', 1, 'node-stair-a', 'node-stair-b', 10.0),
    ('edge-5', 1, 'node-stair-b', 'node-b12', 30.4),
    ('edge-6', 1, 'node-b12', 'node-b05', 40.0);
