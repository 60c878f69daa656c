-- Rows of the downloadable event "event2" (fewer than event1); the build runs
-- src/main/packages/content_database.sql (the tables) and then this file into database.sqlite for the
-- stand-in content server.
-- Rows: one hall, two exhibitors, a speaker, two sessions, one news item; the images lie on the server.
INSERT INTO VERSION (version) VALUES (1);
INSERT INTO EVENT (uuid, name, short_name, language, start_time_epoch, end_time_epoch, time_zone, description, location)
    VALUES ('ev2-0002', 'Autumn Summit 2030', 'Autumn Summit', 'en', 1915254000000, 1915459200000, 'Europe/Berlin',
    'Talks and partners by the harbour.', 'Hamburg');

INSERT INTO TRACK (uuid, access, title, track_order, short_title, color, event) VALUES
    ('track-summit', 1, 'Summit Stage', 1, 'Summit', '-13726889', 'ev2-0002');

INSERT INTO LOCATION (uuid, access, upper, lower, upper_short, lower_short, row_top, row_bottom, detail_title,
    display_as_map, first_letter, mapfloor, floor_label) VALUES
    ('harbour-hall', 1, 'Harbour Hall', 'Ground floor', 'H', 'H', 'Harbour Hall', 'Ground floor', 'Harbour Hall', 0, 'H', 0,
     'Harbour Hall');

INSERT INTO PERSON (uuid, title, access, position, company, first_name, last_name, full_name, first_letter, description,
    ismoderator, row_top, row_bottom, my_plan, meg_table_image_full_url) VALUES
    ('person-21', '', 1, 'Port Director', 'Harbour Tech', 'Lena', 'Vogt', 'Lena Vogt', 'V', 'Lena runs the harbour.', 1,
     'Lena Vogt', 'Port Director, Harbour Tech', 0, 'http://127.0.0.1:8471/images/lena_vogt.png');

INSERT INTO BOOTH (uuid, title, access, description, contact_person, location, location_title, documents, my_plan,
    recommended, recommendation_priority, booth_number, top_sponsor, brands, first_letter, row_top, row_bottom,
    productcategories, first_product_category, meg_table_image_full_url, meg_basic_detail_image_full_url) VALUES
    ('booth-21', 'Harbour Tech', 1, 'Smart logistics for ports.', 'person-21', 'harbour-hall', 'Harbour Hall', '', 0,
     1, 1, 'H1', 1, '', 'H', 'Harbour Tech', 'Harbour Hall, H1', '', '', 'http://127.0.0.1:8471/images/harbour_tech.png',
     'http://127.0.0.1:8471/images/harbour_tech.png'),
    ('booth-22', 'Nordwind Energy', 1, 'Wind power from the coast.', NULL, 'harbour-hall', 'Harbour Hall', '', 0,
     0, 0, 'H2', 0, '', 'N', 'Nordwind Energy', 'Harbour Hall, H2', '', '', NULL, NULL);

INSERT INTO SESSION (uuid, title, start_time_epoch, end_time_epoch, access, recommended, description, moderator_titles,
    location, location_title, type, documents, my_plan, track_uuid, track_title, parent, row_top, row_bottom,
    first_letter, session_type) VALUES
    ('session-21', 'Welcome to Hamburg', 1915254000000, 1915257600000, 1, 1, 'Opening of the summit.', 'Lena Vogt',
     'harbour-hall', 'Harbour Hall', 'talk', '', 0, 'track-summit', 'Summit Stage', NULL, 'Welcome to Hamburg',
     'Harbour Hall', 'W', 'talk'),
    ('session-22', 'Ports of the Future', 1915340400000, 1915344000000, 1, 0, 'Where logistics goes next.', 'Lena Vogt',
     'harbour-hall', 'Harbour Hall', 'talk', '', 0, 'track-summit', 'Summit Stage', NULL, 'Ports of the Future',
     'Harbour Hall', 'P', 'talk');

INSERT INTO MODERATOR (sessionuuid, person, category) VALUES
    ('session-21', 'person-21', 'speakers'),
    ('session-22', 'person-21', 'speakers');

INSERT INTO EVENT_NEWS (uuid, title, description, link, pub_date, read, image_url, summary) VALUES
    ('news-21', 'Programme online', 'The summit programme is online.', NULL, 1915000000000, 0,
     'http://127.0.0.1:8471/images/news_programme.png', 'The programme is online.');
