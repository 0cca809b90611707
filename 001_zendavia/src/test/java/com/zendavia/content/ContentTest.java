/*
 * Exercises content handlers through the running test server. Each test creates confirmed users
 * with newUser and acts through ok and error with the seeded key. Some tests also read or write
 * rows over JDBC with the settings the server uses, to set up rows or to find ids that the answers
 * leave out. Keys and names carry System.nanoTime, and users get fresh e-mail addresses, so the
 * tests can run again on the same database without clashing.
 */
package com.zendavia.content;

import static com.zendavia.TestServer.call;
import static com.zendavia.TestServer.error;
import static com.zendavia.TestServer.newEmail;
import static com.zendavia.TestServer.newUser;
import static com.zendavia.TestServer.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavia.config.ServerConfig;
import com.zendavia.utils.Registry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Pages, resources, message templates, notices, chats and locales, through the running server.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class ContentTest {

    // Sent as the password with hash_method MD5 for every user these tests create.
    private static final String MD5 = "5f4dcc3b5aa765d61d8327deb882cf99";
    private static final String DENIED = "EXCEPTION_ACCESS_DENIED";
    private static final String MISSING = "EXCEPTION_RECORD_NOT_EXISTS";
    // Stored as a resource address; it fits in an int, unlike the remote address used later.
    private static final long LOCALHOST = 2130706433L;

    /** Runs one SQL statement with parameters; returns the generated key, or the first column of a query. */
    private static int sql(String sql, Object... values) throws Exception {
        // Each call opens its own connection with the server's settings from Registry and closes
        // it on return.
        ServerConfig config = Registry.getServerConfig();
        try (Connection db = DriverManager.getConnection(config.getDbUrl(), config.getDbUser(), config.getDbPassword());
                PreparedStatement statement = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            // execute returns true only for a statement that yields a result set, so a select
            // reads its first row and an insert reads its generated key; both use column 1.
            ResultSet result = statement.execute() ? statement.getResultSet() : statement.getGeneratedKeys();
            // The result of next is not checked: a query with no row makes getInt throw, which
            // fails the test.
            result.next();
            return result.getInt(1);
        }
    }

    /** Pages and notices come back as JSON text. */
    private static Map<String, Object> json(Object text) throws Exception {
        return new ObjectMapper().readValue((String) text, Map.class);
    }

    private static Set<Object> ids(Map<String, Object> params, String name) {
        // Collects the listed items' ids into a set, so tests check membership without relying on
        // list order.
        return ((List<Map>) params.get(name)).stream().map(item -> item.get("id")).collect(Collectors.toSet());
    }

    private static Map<String, Object> page(Integer user, String key, String status) {
        // Wrapped in a HashMap because Map.of is immutable, and tests later put id, title, user_id
        // or locale into it.
        return new HashMap<String, Object>(Map.of("user_id", user, "key", key, "title", "About", "Text", "Hi", "status", status));
    }

    private static Map<String, Object> resource(Integer user, long address, String key) {
        // The inner map is mutable so a test can add an existing resource's id and turn the save
        // into an update.
        return Map.of("resource", new HashMap<String, Object>(Map.of("user", user, "address", address, "api_key", key)));
    }

    @Test
    void pagesAreSavedReadByTheirRulesEditedListedAndRemoved() throws Exception {
        Integer ann = newUser(newEmail(), MD5);
        Integer bob = newUser(newEmail(), MD5);
        String key = "page" + System.nanoTime();
        Integer id = (Integer) ok("pages", "save", page(ann, key, "PUBLISHED")).get("page_id");
        // A published page is readable by another user; the page JSON uses capitalised field names
        // such as Text and Title.
        assertEquals("Hi", json(ok("pages", "get", Map.of("user_id", bob, "key", key)).get("page")).get("Text"));
        Map<String, Object> update = page(ann, key, "PUBLISHED");
        update.put("id", id);
        update.put("title", "New");
        ok("pages", "save", update);
        assertEquals("New", json(ok("pages", "get", Map.of("user_id", bob, "id", id)).get("page")).get("Title"));
        update.put("user_id", bob);
        // The same update claimed by the second user is refused, so only the page's owner may save
        // it.
        assertEquals(DENIED, error("pages", "save", update));

        ok("pages", "save", page(ann, key + "h", "HIDDEN"));
        // Other users are refused a hidden page through get, but its owner gets it through edit,
        // which also returns status, key and locale, with en when none was given.
        assertEquals(DENIED, error("pages", "get", Map.of("user_id", bob, "key", key + "h")));
        Map<String, Object> edit = json(ok("pages", "edit", Map.of("user_id", ann, "key", key + "h")).get("page"));
        assertEquals(List.of("HIDDEN", key + "h", "en"), List.of(edit.get("status"), edit.get("Key"), ((Map) edit.get("locate")).get("abbr")));
        assertEquals(DENIED, error("pages", "edit", Map.of("user_id", bob, "key", key + "h")));
        // a missing key makes a hidden page of the asking user
        Object created = json(ok("pages", "get", Map.of("user_id", bob, "key", key + "m")).get("page")).get("id");
        // That page belongs to the second user, so the first one is refused it.
        assertEquals(DENIED, error("pages", "get", Map.of("user_id", ann, "key", key + "m")));

        assertTrue(ids(ok("pages", "get_list", Map.of()), "pages").containsAll(List.of(id, created)));
        // Removing needs the owner too; afterwards the same key or id is a missing record, even
        // without a user_id.
        assertEquals(DENIED, error("pages", "remove", Map.of("user_id", ann, "key", key + "m")));
        ok("pages", "remove", Map.of("user_id", bob, "key", key + "m"));
        ok("pages", "remove", Map.of("user_id", ann, "id", id));
        assertEquals(MISSING, error("pages", "remove", Map.of("key", key + "m")));
        assertEquals(MISSING, error("pages", "remove", Map.of("id", id)));
        Map<String, Object> unknownLocale = page(ann, key, "PUBLISHED");
        unknownLocale.put("locale", "zz");
        // An unknown locale abbreviation is reported as a missing record, not as a refusal.
        assertEquals(MISSING, error("pages", "save", unknownLocale));
    }

    @Test
    void aNewResourcesKeyAuthenticatesFromItsAddress() throws Exception {
        Integer ann = newUser(newEmail(), MD5);
        Integer bob = newUser(newEmail(), MD5);
        String key = "key" + System.nanoTime();
        Integer id = (Integer) ok("resources", "save", resource(ann, LOCALHOST, key)).get("resource_id");
        // The new key authenticates at once: an echo through it answers as one through the seeded
        // key does.
        assertEquals(Map.of("response", "x"), call(key, "echoes", "echo", Map.of("request", "x")).get("params"));
        // A second resource with the same key is refused as a duplicate, even for the same user.
        assertEquals("EXCEPTION_RECORD_ALREADY_EXISTS", error("resources", "save", resource(ann, LOCALHOST, key)));
        // 192.168.0.1, beyond the int range
        Integer remote = (Integer) ok("resources", "save", resource(ann, 3232235521L, key + "r")).get("resource_id");
        Map<?, ?> got = (Map<?, ?>) ok("resources", "get", Map.of("resource_id", remote)).get("resource");
        // Jackson parses numbers beyond the int range as Long, so this equality also checks that
        // the address was stored and read back without narrowing.
        assertEquals(List.of(3232235521L, ann, key + "r"), List.of(got.get("address"), got.get("user_id"), got.get("api_key")));
        assertEquals(Set.of(id, remote), ids(ok("resources", "for_user", Map.of("user_id", ann)), "resources"));

        Map<String, Object> move = resource(bob, LOCALHOST, key);
        ((Map) move.get("resource")).put("id", id);
        // Saving with the existing id reassigns the resource to the second user, whose list then
        // holds just it.
        ok("resources", "save", move);
        assertEquals(Set.of(id), ids(ok("resources", "for_user", Map.of("user_id", bob)), "resources"));
        // Resource 1 is the seeded resource of the key that ok uses.
        assertTrue(ids(ok("resources", "get_list", Map.of()), "resources").containsAll(List.of(1, id, remote)));
        assertEquals(MISSING, error("resources", "save", resource(-1, LOCALHOST, key + "x")));
        assertEquals(MISSING, error("resources", "get", Map.of("resource_id", -1)));

        // The server runs in this JVM, so setting the property switches filtering at once. The key
        // stored with the remote address is then refused, and the one stored with LOCALHOST still
        // passes.
        String filtering = System.setProperty("ip.filtering", "true");
        try {
            assertEquals(DENIED, call(key + "r", "echoes", "echo", Map.of()).get("error"));
            assertNull(call(key, "echoes", "echo", Map.of()).get("error"));
        } finally {
            // Restores the property as it was, so a failed assertion does not leave filtering on
            // for later tests.
            if (filtering == null) {
                System.clearProperty("ip.filtering");
            } else {
                System.setProperty("ip.filtering", filtering);
            }
        }
        assertNull(call(key + "r", "echoes", "echo", Map.of()).get("error"));
    }

    @Test
    void messageTemplatesAreListedByResourceReadChangedAndRemoved() throws Exception {
        Integer ann = newUser(newEmail(), MD5);
        // a template of a new resource of ours, so that the seeded ones stay as they are
        Integer resource = (Integer) ok("resources", "save", resource(ann, LOCALHOST, "mkey" + System.nanoTime())).get("resource_id");
        // The template row is inserted over JDBC with type 1, and its generated key is the
        // template's id.
        int id = sql("insert into messages (resource_id, type_id, subject, body) values (?, ?, ?, ?)", resource, 1, "s", "b");

        // ann registered through local-key: resource 1's templates, one per type, and her mail
        List<Map> messages = (List<Map>) ok("messages", "get_list", Map.of("user_id", ann)).get("messages");
        assertTrue(messages.stream().allMatch(message -> message.get("resource").equals(1)));
        assertTrue(messages.stream().map(message -> message.get("type")).collect(Collectors.toSet()).containsAll(Set.of(1, 2, 3, 4)));
        Map<?, ?> template = (Map<?, ?>) ok("messages", "get", Map.of("message_id", 1)).get("message");
        // The seeded template 1 has resource 1, type 1 and cloned 0, which MessageRenderer writes
        // as ids.
        assertEquals(List.of(1, 1, 0), List.of(template.get("resource"), template.get("type"), template.get("cloned")));

        ok("messages", "save", Map.of("message_id", id, "subject", "S2", "body", "B2"));
        // The update changes only subject and body; resource, type and cloned keep their values.
        assertEquals(Map.of("id", id, "subject", "S2", "body", "B2", "cloned", 0, "resource", resource, "type", 1),
                ok("messages", "get", Map.of("message_id", id)).get("message"));
        ok("messages", "remove", Map.of("message_id", id));
        // After removal, get, save and remove of that id all report a missing record, as does
        // listing for an unknown user.
        assertEquals(MISSING, error("messages", "get", Map.of("message_id", id)));
        assertEquals(MISSING, error("messages", "save", Map.of("message_id", id, "subject", "", "body", "")));
        assertEquals(MISSING, error("messages", "remove", Map.of("message_id", id)));
        assertEquals(MISSING, error("messages", "get_list", Map.of("user_id", -1)));
    }

    @Test
    void noticesAreSentListedViewedAndChangedOrRemovedByTheirOwner() throws Exception {
        String annEmail = newEmail();
        Integer ann = newUser(annEmail, MD5);
        Integer bob = newUser(newEmail(), MD5);
        Map<String, Object> notice = Map.of("from", annEmail, "Text", "hi");
        // Sending answers with the stored notice, whose from is the sender's e-mail address, not
        // its id.
        assertEquals(notice, ok("notify", "send", Map.of("id_from", ann, "user_id", bob, "message", "hi")).get("notify"));
        assertEquals(List.of(notice), ok("notify", "list", Map.of("user_id", bob)).get("messages"));
        // The answer carries no notice id, so it is read from the table by owner; the second user
        // is new, so its one notice is the first row.
        int id = sql("select id from notifies where owner_id = ?", bob);

        Map<String, Object> bySender = Map.of("id_from", ann, "user_id", bob, "message_id", id, "text", "edited");
        Map<String, Object> byOwner = Map.of("id_from", bob, "user_id", bob, "message_id", id, "text", "edited");
        // Neither the sender acting on the recipient's notice nor the sender naming itself as
        // owner may save, remove or view it; only the owner can.
        assertEquals(DENIED, error("notify", "save", bySender));
        assertEquals(DENIED, error("notify", "remove", bySender));
        Map<String, Object> asSender = Map.of("id_from", ann, "user_id", ann, "message_id", id, "text", "edited");
        assertEquals(DENIED, error("notify", "save", asSender));
        assertEquals(DENIED, error("notify", "remove", asSender));
        assertEquals(DENIED, error("notify", "view", Map.of("user_id", ann, "message_id", id)));
        ok("notify", "save", byOwner);
        assertEquals("edited", json(ok("notify", "view", Map.of("user_id", bob, "message_id", id)).get("message")).get("Text"));
        ok("notify", "remove", byOwner);
        assertEquals(MISSING, error("notify", "view", Map.of("user_id", bob, "message_id", id)));
        // After removal the notice is a missing record for view and for a second remove.
        assertEquals(MISSING, error("notify", "remove", byOwner));

        String email = newEmail();
        Object group = ok("groups", "save", Map.of("group", Map.of("name", "group of " + email, "description", ""))).get("group_id");
        // This user is saved but never confirmed through its mail, and it is refused as a sender.
        Object waiting = ok("users", "save", Map.of("user", Map.of("group", group, "email", email,
                "hash_method", "MD5", "password", MD5, "nickname", email))).get("user_id");
        assertEquals(DENIED, error("notify", "send", Map.of("id_from", waiting, "user_id", bob, "message", "x")));
        // An unknown recipient gets its own code rather than the missing-record code.
        assertEquals("EXCEPTION_USER_NOT_EXISTS", error("notify", "send", Map.of("id_from", ann, "user_id", -1, "message", "x")));
    }

    private static Object chat(Integer owner, Integer... groups) throws Exception {
        // Saves a public chat owned by the given user and linked to the given chat groups, and
        // returns the new chat's id.
        return ok("chats", "save", Map.of("chat", Map.of("owner", owner, "title", "Jam", "description", "d",
                "type", "PUBLIC", "groups", List.of(groups)))).get("chat_id");
    }

    @Test
    void chatsAreSavedWithGroupsAndListedByOwnerAndByGroup() throws Exception {
        Integer ann = newUser(newEmail(), MD5);
        Integer bob = newUser(newEmail(), MD5);
        String name = "chat group " + System.nanoTime();
        // The chat groups are inserted over JDBC, with names made unique for each run.
        int music = sql("insert into chat_groups (name) values (?)", name + "m");
        int sport = sql("insert into chat_groups (name) values (?)", name + "s");
        Object jam = chat(ann, music, sport);
        Object run = chat(bob, sport);

        Map<?, ?> chat = (Map<?, ?>) ok("chats", "get", Map.of("chat_id", jam)).get("chat");
        assertEquals(List.of("Jam", ann, Set.of(music, sport)), List.of(chat.get("title"), chat.get("owner"), Set.copyOf((List) chat.get("groups"))));
        assertEquals(Set.of(jam), ids(ok("chats", "get_list", Map.of("user_id", ann)), "chats"));
        assertEquals(Set.of(jam), ids(ok("chats", "get_list", Map.of("group_id", music)), "chats"));
        // Listing by group finds every chat linked to that group, whoever owns it.
        assertEquals(Set.of(jam, run), ids(ok("chats", "get_list", Map.of("group_id", sport)), "chats"));
        assertTrue(ids(ok("chats", "get_list", Map.of()), "chats").containsAll(List.of(jam, run)));
        assertEquals(Map.of("id", music, "name", name + "m"), ok("chat_groups", "get", Map.of("chat_group_id", music)).get("chat_group"));
        assertTrue(((List) ok("chat_groups", "get_list", Map.of()).get("chat_groups")).contains(Map.of("id", sport, "name", name + "s")));
        // An update replaces the groups; a description left out stays empty.
        ok("chats", "save", Map.of("chat", Map.of("id", jam, "owner", ann, "title", "Jam", "type", "PUBLIC", "groups", List.of(music))));
        chat = (Map<?, ?>) ok("chats", "get", Map.of("chat_id", jam)).get("chat");
        // Arrays.asList is needed here because List.of rejects the expected null description.
        assertEquals(Arrays.asList(List.of(music), null), Arrays.asList(chat.get("groups"), chat.get("description")));

        assertEquals(MISSING, error("chats", "get", Map.of("chat_id", -1)));
        assertEquals(MISSING, error("chats", "get_list", Map.of("user_id", -1)));
        assertEquals(MISSING, error("chat_groups", "get", Map.of("chat_group_id", -1)));
        // An unknown owner, or an unknown group in an otherwise valid chat, is reported as a
        // missing record.
        assertEquals(MISSING, error("chats", "save", Map.of("chat", Map.of("owner", -1, "groups", List.of()))));
        assertEquals(MISSING, error("chats", "save", Map.of("chat", Map.of("owner", ann, "type", "PUBLIC", "groups", List.of(-1)))));
    }

    @Test
    void localesHoldTheSeededEnglish() throws Exception {
        // The seeded English locale has id 1 and the same general and local name.
        Map<String, Object> en = Map.of("id", 1, "abbr", "en", "generalName", "English", "localName", "English");
        assertEquals(en, ok("locales", "get", Map.of("id", 1)).get("locale"));
        assertTrue(((List) ok("locales", "get_list", Map.of()).get("locales")).contains(en));
    }
}
