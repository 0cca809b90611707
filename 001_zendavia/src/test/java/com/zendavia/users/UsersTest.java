/*
 * Drives registration, account confirmation, login, logout, listing and deletion, presence and
 * password reset through the running server's API, checking both the results and the mail sent to
 * each user. Registration mails a token that confirm_account consumes once. Password reset mails a
 * key that reset_password_impl consumes once. Some tests also read entities straight from the
 * persistence managers to check counters and sessions. Test users get fresh emails and groups of
 * their own. The one test that changes the presence.idle.limit system property puts it back when
 * it finishes.
 */
package com.zendavia.users;

import static com.zendavia.TestServer.call;
import static com.zendavia.TestServer.error;
import static com.zendavia.TestServer.lastMailTo;
import static com.zendavia.TestServer.newEmail;
import static com.zendavia.TestServer.newUser;
import static com.zendavia.TestServer.ok;
import static com.zendavia.auth.AuthResult.Status.INACTIVE_IDENTITY;
import static com.zendavia.auth.AuthResult.Status.INVALID_CREDENTIALS;
import static com.zendavia.auth.AuthResult.Status.INVALID_IDENTITY;
import static com.zendavia.auth.AuthResult.Status.NON_CONFIRMED;
import static com.zendavia.auth.AuthResult.Status.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.managers.ManagersFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Registration, confirmation, login, presence and password reset through the
 * started server, with GreenMail as the SMTP server.
 */
class UsersTest {

    /**
     * Password hash for MD5 users; login always sends it with hash_method MD5.
     */
    private static final String MD5 = "5ebe2294ecd0e0f08eab7690d2a6ee69";

    /**
     * Creates a group named after the email, so each registration gets its own group, and returns
     * the new group_id.
     */
    private static Object group(String email) throws Exception {
        return ok("groups", "save", Map.of("group", Map.of("name", "group of " + email, "description", ""))).get("group_id");
    }

    /**
     * Builds the users.save payload; adding an id to the inner map turns the save into an update.
     */
    private static Map<String, Object> user(Object group, String email, String method, String password) {
        return Map.of("user", Map.of("group", group, "email", email, "hash_method", method, "password", password,
                "nickname", "nick"));
    }

    /**
     * Registers without confirming, so the user stays in CONFIRMATION_WAIT until the mailed token
     * is used.
     */
    private static Integer register(String email, String method, String password) throws Exception {
        return (Integer) ok("users", "save", user(group(email), email, method, password)).get("user_id");
    }

    private static Map<String, Object> get(Integer id) throws Exception {
        return (Map<String, Object>) ok("users", "get", Map.of("user_id", id)).get("user");
    }

    private static Map<String, Object> login(String email, String password) throws Exception {
        return ok("auth", "login", Map.of("email", email, "password", password, "hash_method", "MD5"));
    }

    private static Object presence(Integer id) throws Exception {
        return ok("users", "get_presence_status", Map.of("id", id)).get("status");
    }

    /**
     * Returns the first capture group of the first match; the text is the assertion message, so a
     * failed match shows the whole mail.
     */
    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }

    /**
     * Lowercase hex digest of the UTF-8 bytes, for example hex("SHA-1", "old") gives the
     * 40-character SHA-1 password sent for SHA1 users.
     */
    private static String hex(String algorithm, String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void saveRegistersAndMailsTheLinkThenUpdates() throws Exception {
        String email = newEmail();
        Object group = group(email);
        Integer id = (Integer) ok("users", "save", user(group, email, "MD5", MD5)).get("user_id");
        assertEquals("CONFIRMATION_WAIT", get(id).get("status"));
        // The confirmation mail carries the link path /id/<user id>/token/<word characters>.
        find("/id/" + id + "/token/(\\w+)", lastMailTo(email));
        // An update of a user still waiting for confirmation leaves it REGISTRED and stores the
        // new hash method, read back under the key hushMethod.
        ok("users", "save", Map.of("user", Map.of("id", id, "group", group, "email", email, "hash_method", "SHA1",
                "password", "x", "nickname", "ann")));
        Map<String, Object> user = get(id);
        assertEquals(List.of("REGISTRED", "ann", "SHA1"), List.of(user.get("status"), user.get("nickname"), user.get("hushMethod")));
    }

    @Test
    void saveRefusesATakenEmailAndBadGroups() throws Exception {
        String email = newEmail();
        Object group = group(email);
        ok("users", "save", user(group, email, "MD5", MD5));
        // The same email twice is refused; group -1 does not exist; the non-numeric group "abc" is
        // an invalid record.
        assertEquals("EXCEPTION_RECORD_ALREADY_EXISTS", error("users", "save", user(group, email, "MD5", MD5)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("users", "save", user(-1, newEmail(), "MD5", MD5)));
        assertEquals("EXCEPTION_INVALID_RECORD", error("users", "save", user("abc", newEmail(), "MD5", MD5)));
    }

    @Test
    void confirmAccountTakesTheMailedTokenOnce() throws Exception {
        String email = newEmail();
        Integer id = register(email, "MD5", MD5);
        // Until confirmation, the correct password is answered with the NON_CONFIRMED code, as
        // that status's ordinal.
        assertEquals(NON_CONFIRMED.ordinal(), login(email, MD5).get("code"));
        String token = find("/token/(\\w+)", lastMailTo(email));
        // A token with an extra leading character is rejected, and the account stays unconfirmed.
        assertEquals("EXCEPTION_INVALID_RECORD", error("users", "confirm_account", Map.of("user_id", id, "token", "x" + token)));
        ok("users", "confirm_account", Map.of("user_id", id, "token", token));
        assertEquals("REGISTRED", get(id).get("status"));
        // The token works once; a second use reports the record as already existing.
        assertEquals("EXCEPTION_RECORD_ALREADY_EXISTS", error("users", "confirm_account", Map.of("user_id", id, "token", token)));
    }

    @Test
    void loginCountsFailuresAndReusesTheSession() throws Exception {
        String email = newEmail();
        Integer id = newUser(email, MD5);
        // A wrong password is counted on the user: one failure so far.
        assertEquals(INVALID_CREDENTIALS.ordinal(), login(email, "wrong").get("code"));
        assertEquals(1, ManagersFactory.getDefault().getForEntity(User.class).<User>find(id).getTotalFailLogins());
        Map<String, Object> first = login(email, MD5);
        assertEquals(List.of(SUCCESS.ordinal(), id), List.of(first.get("code"), first.get("user_id")));
        PartnerSession session = ManagersFactory.getDefault().getForEntity(PartnerSession.class).find((Integer) first.get("session_id"));
        assertEquals(id, session.getOwner().getId());
        // A second login returns an identical response, so the open session is reused rather than
        // a new one made.
        assertEquals(first, login(email, MD5));
        assertEquals(INVALID_IDENTITY.ordinal(), login(newEmail(), MD5).get("code"));
        // max.login.fails is 3: a fourth failure blocks the right password too
        for (int i = 0; i < 3; i++) {
            login(email, "wrong");
        }
        // One earlier failure plus three in the loop makes four, so even the correct password gets
        // INACTIVE_IDENTITY.
        assertEquals(INACTIVE_IDENTITY.ordinal(), login(email, MD5).get("code"));
    }

    @Test
    void logoutRemovesTheSessionOnly() throws Exception {
        String email = newEmail();
        Integer id = newUser(email, MD5);
        Object session = login(email, MD5).get("session_id");
        // A distinct API key per run, stored as a second resource of the same user.
        String other = "key" + System.nanoTime();
        ok("resources", "save", Map.of("resource", Map.of("user", id, "address", 2130706433L, "api_key", other)));
        // Logging the session out through the other key is refused, even though both keys belong
        // to the same user.
        assertEquals("EXCEPTION_ACCESS_DENIED", call(other, "auth", "logout", Map.of("session_id", session)).get("error"));
        ok("auth", "logout", Map.of("session_id", session));
        // After logout the session is gone, so a second logout reports it as missing; the user
        // itself stays, as the next line checks.
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("auth", "logout", Map.of("session_id", session)));
        assertEquals(email, get(id).get("email"));
    }

    @Test
    void getListAndDeleteARegisteredUser() throws Exception {
        String email = newEmail();
        Integer id = register(email, "MD5", MD5);
        // A reset is requested first, so the user being deleted also has a pending reset.
        ok("users", "reset_password", Map.of("email", email));
        Map<String, Object> list = ok("users", "get_list", Map.of());
        List<Map<String, Object>> users = (List<Map<String, Object>>) list.get("users");
        // The count field equals the length of the returned list.
        assertEquals(users.size(), list.get("count"));
        assertTrue(users.stream().anyMatch(u -> id.equals(u.get("id")) && email.equals(u.get("email"))));
        ok("users", "delete", Map.of("user_id", id));
        assertEquals("EXCEPTION_USER_NOT_EXISTS", error("users", "get", Map.of("user_id", id)));
        // Deleting again reports the record as missing, while get reports the user as missing.
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("users", "delete", Map.of("user_id", id)));
    }

    @Test
    void deleteRemovesTheSessionsOfALoggedInUser() throws Exception {
        String email = newEmail();
        Integer id = newUser(email, MD5);
        Integer session = (Integer) login(email, MD5).get("session_id");
        ok("users", "delete", Map.of("user_id", id));
        assertEquals("EXCEPTION_USER_NOT_EXISTS", error("users", "get", Map.of("user_id", id)));
        // Deleting the user also removed the session made by its login.
        assertEquals(null, ManagersFactory.getDefault().getForEntity(PartnerSession.class).<PartnerSession>find(session));
    }

    @Test
    void presenceTurnsOfflineWhenIdle() throws Exception {
        Integer id = register(newEmail(), "MD5", MD5);
        // Status code 0 sets the user ONLINE.
        ok("users", "update_presence_status", Map.of("user_id", id, "status", 0));
        assertEquals("ONLINE", presence(id));
        // The previous value is kept so the finally block can restore it, or clear the property if
        // it was unset.
        String limit = System.getProperty("presence.idle.limit");
        // With an idle limit of 0, an ONLINE user reads as OFFLINE on the next query.
        System.setProperty("presence.idle.limit", "0");
        try {
            assertEquals("OFFLINE", presence(id));
            // Status 2, BROADCAST, is still reported under the zero limit, unlike ONLINE.
            ok("users", "update_presence_status", Map.of("user_id", id, "status", 2));
            assertEquals("BROADCAST", presence(id));
        } finally {
            if (limit == null) {
                System.clearProperty("presence.idle.limit");
            } else {
                System.setProperty("presence.idle.limit", limit);
            }
        }
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("users", "update_presence_status", Map.of("user_id", -1, "status", 0)));
    }

    @Test
    void resetPasswordMailsThreeRemindersADay() throws Exception {
        String email = newEmail();
        Integer id = newUser(email, MD5);
        for (int i = 0; i < 3; i++) {
            ok("users", "reset_password", Map.of("email", email));
            // Each reset mail carries the user id after the text "indeficator is: ".
            assertEquals(String.valueOf(id), find("indeficator is: (\\d+)", lastMailTo(email)));
        }
        // A fourth request is refused, as all three attempts are used.
        assertEquals("EXCEPTION_All_ATTEMPTS_HAVE_BEEN_USED", error("users", "reset_password", Map.of("email", email)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("users", "reset_password", Map.of("email", newEmail())));
    }

    @Test
    void resetPasswordImplStoresTheNewPasswordByTheUsersHash() throws Exception {
        String email = newEmail();
        // Registered with hash_method SHA1 and the SHA-1 hex of the password, then confirmed with
        // the mailed token.
        Integer id = register(email, "SHA1", hex("SHA-1", "old"));
        ok("users", "confirm_account", Map.of("user_id", id, "token", find("/token/(\\w+)", lastMailTo(email))));
        ok("users", "reset_password", Map.of("email", email));
        String key = find("key is: (\\w+)", lastMailTo(email));
        Integer other = newUser(newEmail(), MD5);
        // A wrong key, or the right key given with another user's id, are both rejected as invalid
        // records.
        assertEquals("EXCEPTION_INVALID_RECORD", error("users", "reset_password_impl", Map.of("user_id", id, "token", "x" + key, "pass", "n3w")));
        assertEquals("EXCEPTION_INVALID_RECORD", error("users", "reset_password_impl", Map.of("user_id", other, "token", key, "pass", "n3w")));
        ok("users", "reset_password_impl", Map.of("user_id", id, "token", key, "pass", "n3w"));
        // The mail masks the new password.
        assertEquals("Your new password is: ********", lastMailTo(email).trim());
        // The key is used up after one reset.
        assertEquals("EXCEPTION_INVALID_RECORD", error("users", "reset_password_impl", Map.of("user_id", id, "token", key, "pass", "again")));
        // The login helper sends hash_method MD5, yet the SHA-1 hex of the new password logs in,
        // so it was stored by the user's own SHA1 method.
        assertEquals(SUCCESS.ordinal(), login(email, hex("SHA-1", "n3w")).get("code"));
    }
}
