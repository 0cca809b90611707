/*
 * Checks the users, chat and echo services over RMI against data created through the JSON API and
 * through the persistence managers. Each test builds its own users and chats with fresh emails, so
 * the tests do not depend on one another. Each remote stub is fetched with lookup, which first
 * makes one echo call through the API and then asks the registry on the configured RMI port.
 * Entities written directly with the managers, such as chat participations, are visible to the
 * services the same way as data saved by the API.
 */
package com.zendavia.remoting;

import static com.zendavia.TestServer.newEmail;
import static com.zendavia.TestServer.newUser;
import static com.zendavia.TestServer.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.entities.users.chat.Chat;
import com.zendavia.persistence.entities.users.chat.Participant;
import com.zendavia.persistence.entities.users.chat.ParticipationType;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.remoting.interfaces.ChatInterface;
import com.zendavia.remoting.interfaces.EchoInterface;
import com.zendavia.remoting.interfaces.UsersInterface;
import com.zendavia.utils.Registry;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The RMI services, looked up in the running server's registry as a client would.
 */
class RemoteServicesTest {

    /**
     * Password hash used for every user here, sent with hash_method MD5 both at creation and at
     * login.
     */
    private static final String MD5 = "5f4dcc3b5aa765d61d8327deb882cf99";

    /**
     * The API echo call comes first, so the lookup only runs against a server that has already
     * answered a request; the stub is then cast by the caller to its service interface.
     */
    private static Object lookup(String name) throws Exception {
        ok("echoes", "echo", Map.of());
        return Naming.lookup("rmi://localhost:" + Registry.getServerConfig().getRmiPort() + "/" + name);
    }

    /**
     * Saves a chat with no groups through the API and returns its id; type is the chat type name,
     * such as PRIVATE or PUBLIC.
     */
    private static Integer chat(Integer owner, String type) throws Exception {
        return (Integer) ok("chats", "save", Map.of("chat", Map.of("owner", owner, "title", "t",
                "description", "d", "type", type, "groups", List.of()))).get("chat_id");
    }

    @Test
    void usersServiceFindsTheSessionsUserAndStoresPresence() throws Exception {
        String email = newEmail();
        Integer uid = newUser(email, MD5);
        Integer sid = (Integer) ok("auth", "login", Map.of("email", email, "password", MD5, "hash_method", "MD5")).get("session_id");
        UsersInterface users = (UsersInterface) lookup("UsersService");
        assertEquals(uid, users.getUidBySid(sid));
        // Cleared so the find below reads the session the server stored rather than an entity this
        // process already holds.
        ManagersFactory.getDefault().clear();
        PartnerSession session = ManagersFactory.getDefault().getForEntity(PartnerSession.class).find(sid);
        // The session's token resolves to the same user as its id does.
        assertEquals(uid, users.getUidBySessionToken(session.getToken()));
        // An unknown session id gives null rather than a RemoteException.
        assertNull(users.getUidBySid(-1));
        // The four presence codes are fixed at 0 to 3, in the order online, offline, broadcast,
        // inactive.
        assertEquals(List.of(0, 1, 2, 3), List.of(users.getOnlineStatus(), users.getOfflineStatus(),
                users.getBroadcastStatus(), users.getInactiveStatus()));
        users.updatePresenceStatus(uid, users.getBroadcastStatus());
        assertEquals("BROADCAST", ok("users", "get_presence_status", Map.of("id", uid)).get("status"));
        // A status code outside 0 to 3 fails remotely, and so does an unknown user id on the next
        // line.
        assertThrows(RemoteException.class, () -> users.updatePresenceStatus(uid, 9));
        assertThrows(RemoteException.class, () -> users.updatePresenceStatus(-1, 0));
    }

    @Test
    void chatServiceAllowsByOwnerTypeAndParticipation() throws Exception {
        Integer owner = newUser(newEmail(), MD5);
        Integer other = newUser(newEmail(), MD5);
        Integer denied = newUser(newEmail(), MD5);
        Integer member = newUser(newEmail(), MD5);
        Integer privateChat = chat(owner, "PRIVATE");
        Integer publicChat = chat(owner, "PUBLIC");
        // Cleared before reading the chats and users that are about to get participations saved
        // directly.
        ManagersFactory.getDefault().clear();
        Chat chat = ManagersFactory.getDefault().getForEntity(Chat.class).find(publicChat);
        User user = ManagersFactory.getDefault().getForEntity(User.class).find(denied);
        new Participant(chat, user, ParticipationType.DENIED).save();
        new Participant(ManagersFactory.getDefault().getForEntity(Chat.class).find(privateChat),
                ManagersFactory.getDefault().getForEntity(User.class).find(member), ParticipationType.ALLOWED).save();
        ChatInterface chats = (ChatInterface) lookup("ChatService");
        // In a private chat, access goes only to the owner and to users holding an ALLOWED
        // participation.
        assertTrue(chats.isAllowed(privateChat, owner));
        assertFalse(chats.isAllowed(privateChat, other));
        assertTrue(chats.isAllowed(privateChat, member));
        // In a public chat, access goes to anyone except a user holding a DENIED participation.
        assertTrue(chats.isAllowed(publicChat, other));
        assertFalse(chats.isAllowed(publicChat, denied));
        // An unknown chat or user gives false instead of an exception, for isOwner as well.
        assertFalse(chats.isAllowed(-1, owner));
        assertFalse(chats.isAllowed(publicChat, -1));
        assertTrue(chats.isOwner(publicChat, owner));
        assertFalse(chats.isOwner(publicChat, other));
        assertFalse(chats.isOwner(-1, owner));
    }

    @Test
    void echoServiceAnswersTheRequest() throws Exception {
        EchoInterface echo = (EchoInterface) lookup("EchoService");
        assertEquals("x", echo.test("x"));
        assertEquals("EchoService", echo.getServiceName());
    }
}
