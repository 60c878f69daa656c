-- Rows of the bundled event "event1"; the build runs content_database.sql (the tables) and then this
-- file into database.sqlite. Lists of uuids are space separated.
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
-- Both halls' map file kept in the database: a one-page PDF of 1000 x 700 points ('|' stands for a line break).
UPDATE LOCATION SET map_original_full_url_binary = CAST(replace('%PDF-1.4|1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj|'
    || '2 0 obj <</Type/Pages/Kids[3 0 R]/Count 1>> endobj|3 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 1000 700]>> endobj|'
    || 'xref|0 4|0000000000 65535 f |0000000009 00000 n |0000000054 00000 n |0000000105 00000 n |'
    || 'trailer <</Size 4/Root 1 0 R>>|startxref|171|%%EOF|', '|', char(10)) AS BLOB);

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
-- Logos shown on the map when zoomed in.
UPDATE BOOTH SET meg_table_image_full_url = 'http://127.0.0.1:8471/images/' || uuid || '.png' WHERE uuid IN ('booth-1', 'booth-3');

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
    ('node-a10', 'hall-a', 1, 'A10', 'default', 'annot-a10', 0.25, 0.4),
    ('node-a20', 'hall-a', 1, 'A20', 'default', 'annot-a20', 0.65, 0.4),
    ('node-stair-a', 'hall-a', 1, 'Stairs', 'stair', NULL, 0.9, 0.5),
    ('node-stair-b', 'hall-b', 1, 'Stairs', 'stair', NULL, 0.9, 0.5),
    ('node-b05', 'hall-b', 1, 'B05', 'default', 'annot-b05', 0.25, 0.7),
    ('node-b12', 'hall-b', 1, 'B12', 'default', 'annot-b12', 0.65, 0.7);

INSERT INTO EDGE (uuid, access, node_a, node_b, distance) VALUES
    ('edge-1', 1, 'node-entrance', 'node-a10', 22.4),
    ('edge-2', 1, 'node-a10', 'node-a20', 40.0),
    ('edge-3', 1, 'node-a20', 'node-stair-a', 26.9),
    ('edge-4', 1, 'node-stair-a', 'node-stair-b', 10.0),
    ('edge-5', 1, 'node-stair-b', 'node-b12', 30.4),
    ('edge-6', 1, 'node-b12', 'node-b05', 40.0);
