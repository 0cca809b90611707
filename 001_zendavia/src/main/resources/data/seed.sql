-- Seed data, loaded by the "database" bootstrap action at each start after the schema update and
-- the migrations. Every row has a fixed id and goes in with INSERT IGNORE, so a row that is there
-- already is kept as it is. Each statement ends with a semicolon at the end of a line.

-- The default locale (default.locale).
INSERT IGNORE INTO locales (id, abbr, general_name, local_name) VALUES (1, 'en', 'English', 'English');

-- The message types: `key` holds the MessagesType constant's name.
INSERT IGNORE INTO message_types (id, `key`, name) VALUES
    (1, 'ACCOUNT_CONFIRMATION_TYPE', 'Account confirmation'),
    (2, 'ACCOUNT_REMINDER_TYPE', 'Password reminder'),
    (3, 'REGISTRATION_NOTIFICATION_TYPE', 'Registration notification'),
    (4, 'ACCOUNT_SEND_NEW_PASS', 'New password');

-- Resource 1: api key local-key, no owner, address 127.0.0.1 (2130706433 as a long).
INSERT IGNORE INTO ip_addresses (id, address) VALUES (1, 2130706433);
INSERT IGNORE INTO resources (id, api_key, owner_id) VALUES (1, 'local-key', NULL);
INSERT IGNORE INTO resource_addresses (resource_id, address_id) VALUES (1, 1);

-- One template message per type for resource 1 (cloned NULL: the template itself). The
-- confirmation and reminder bodies are the start of the mail, the program adds the link; in the
-- new-password body %s% stands for the new password, which the mail shows masked.
INSERT IGNORE INTO messages (id, resource_id, type_id, cloned, subject, body) VALUES
    (1, 1, 1, NULL, 'Confirm your account', 'Welcome! To confirm your account, follow this link:'),
    (2, 1, 2, NULL, 'Password reminder', 'You asked to reset your password.'),
    (3, 1, 3, NULL, 'Registration', 'You have been registered.'),
    (4, 1, 4, NULL, 'Your new password', 'Your new password is: %s%');

-- The same templates for no resource: a resource without its own template of a type uses these.
INSERT IGNORE INTO messages (id, resource_id, type_id, cloned, subject, body) VALUES
    (5, NULL, 1, NULL, 'Confirm your account', 'Welcome! To confirm your account, follow this link:'),
    (6, NULL, 2, NULL, 'Password reminder', 'You asked to reset your password.'),
    (7, NULL, 3, NULL, 'Registration', 'You have been registered.'),
    (8, NULL, 4, NULL, 'Your new password', 'Your new password is: %s%');
