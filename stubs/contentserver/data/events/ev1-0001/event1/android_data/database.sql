-- Version 2 of event1's database: the build runs event1's bundled database.sql, then these changes.
UPDATE VERSION SET version = 2;
UPDATE BOOTH SET title = 'Acme Corporation', row_top = 'Acme Corporation' WHERE uuid = 'booth-1';
