/*
 * Boots the API server in a daemon thread, waits for its port, then creates a group, two users and
 * a private chat owned by ann through the API before wrapping a Red5Application in a RedHost. All
 * tests share these static fixtures, and each test opens its own connections and disconnects them
 * again. Assertions read the events the host has queued for a connection, and each call to
 * host.received returns only what arrived since the previous call.
 */
package com.zendavia.red5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendavia.Application;
import com.zendavia.red5.example.HostExample.Api;
import com.zendavia.red5.example.RedHost;
import com.zendavia.red5.services.annotations.Method;
import com.zendavia.red5.services.impl.ChatService;
import com.zendavia.red5.services.impl.RecordingService;
import com.zendavia.red5.services.security.AppSecurityHandler;
import com.zendavia.red5.services.security.Restriction;
import com.zendavia.utils.Registry;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.red5.server.Client;
import org.red5.server.ClientRegistry;
import org.red5.server.net.rtmp.RTMPMinaConnection;
import org.red5.server.stream.ClientBroadcastStream;

/**
 * Start, presence, chat, access and recording through the real wiring: the API server (MariaDB, GreenMail for its mail) runs in this JVM
 * with its RMI registry on 55239, and the application runs in a RedHost as in the example.
 */
class Red5ApplicationTest {

  /**
   * INSIDE is the initial-data event an admitted subscriber of "chat" gets. REFUSED is the status
   * event that follows a subscription rejected for lack of read access.
   */
  private static final String INSIDE = "chat: CLIENT_INITIAL_DATA null null";
  private static final String REFUSED = "CLIENT_STATUS error SharedObject.NoReadAccess";
  private static Api api;
  private static Map<String, Object> ann;
  private static Map<String, Object> bob;
  private static String cid;
  private static Red5Application app;
  private static RedHost host;

  @BeforeAll
  static void start() throws Exception {
    // These properties are set before Application.main runs, so the server uses them. Port 18190
    // is the port probed below, and 13125 is where GreenMail listens.
    System.setProperty("java.security.policy", "conf/vio-app.policy");
    System.setProperty("api.port", "18190");
    System.setProperty("smtp.port", "13125");
    // GreenMail with authentication disabled takes the API server's outgoing mail in this JVM.
    new GreenMail(new ServerSetup(13125, "127.0.0.1", "smtp"))
        .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
    Thread server = new Thread(() -> {
      try {
        Application.main(new String[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    // Daemon, so the server thread does not keep the JVM alive after the tests.
    server.setDaemon(true);
    server.start();
    // Polls at most 600 times at 100 ms, about 60 seconds, and leaves the loop on the first
    // successful connect. If the port never opens, the loop ends without error.
    for (int i = 0; i < 600; i++) {
      try (Socket probe = new Socket("127.0.0.1", 18190)) {
        break;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    api = new Api(Registry.getServerConfig());
    // The nanoTime tag keeps group names and emails unique across runs against the same database.
    long tag = System.nanoTime();
    Object group = api.call("groups", "save", "group", Map.of("name", "red5-" + tag, "description", "d")).get("group_id");
    ann = api.user(group, "ann" + tag + "@example.org", "ann");
    bob = api.user(group, "bob" + tag + "@example.org", "bob");
    // The chat id is kept as a string because it is passed as the "cid" connection parameter.
    cid = String.valueOf(api.call("chats", "save", "chat", Map.of("owner", ann.get("user_id"), "title", "t",
        "description", "d", "type", "PRIVATE", "groups", List.of())).get("chat_id"));
    app = new Red5Application();
    host = new RedHost("vio", app);
  }

  /**
   * Taking sid explicitly lets a test connect with a session id the API does not know.
   */
  private static RTMPMinaConnection connect(Map<String, Object> user, String sid) {
    return host.connect(String.valueOf(user.get("user_id")), Map.of("sid", sid, "cid", cid));
  }

  private static RTMPMinaConnection connect(Map<String, Object> user) {
    return connect(user, String.valueOf(user.get("session_id")));
  }

  @Test
  void v1StartRegistersChatObjectAndServices() {
    assertTrue(app.getSharedObjectNames(host.getScope()).contains("chat"));
    assertTrue(host.getScope().getServiceHandler("chat") instanceof ChatService);
    assertTrue(host.getScope().getServiceHandler("recording") instanceof RecordingService);
  }

  @Test
  void v2PresenceFollowsConnection() throws Exception {
    RTMPMinaConnection conn = connect(ann);
    assertEquals("ONLINE", api.presence(ann));
    host.disconnect(conn);
    assertEquals("INACTIVE", api.presence(ann));
  }

  @Test
  void v3ChatThroughJmsAndParticipants() throws Exception {
    RTMPMinaConnection conn = connect(ann);
    host.subscribe(conn, "chat");
    // Drains the subscription event so the next assertion sees only the participants list.
    host.received(conn);
    host.call(conn, "chat.changeNickname", "Ann");
    host.call(conn, "chat.getParticipantsList");
    assertEquals(List.of("chat: CLIENT_SEND_MESSAGE receiveParticipantsList [Ann]"), host.received(conn));
    host.call(conn, "chat.sendMessage", List.of(Map.of("message", "hi", "modifiers", 2, "to", "all", "from", "Ann")));
    String event = host.received(conn).get(0);
    assertTrue(event.startsWith("chat: CLIENT_SEND_MESSAGE receiveMessage [{"));
    for (String field : List.of("message=hi", "modifiers=2", "to=all", "from=Ann")) {
      assertTrue(event.contains(field), event);
    }
    // A message argument that is not a map must produce no event at all.
    host.call(conn, "chat.sendMessage", List.of("not a map"));
    assertEquals(List.of(), host.received(conn));
    host.disconnect(conn);
  }

  @Test
  void v4AccessByChatService() throws Exception {
    RTMPMinaConnection owner = connect(ann);
    RTMPMinaConnection other = connect(bob);
    host.subscribe(owner, "chat");
    host.subscribe(owner, "general");
    host.subscribe(other, "chat");
    host.subscribe(other, "general");
    assertTrue(host.received(owner).containsAll(List.of(INSIDE, "general: CLIENT_INITIAL_DATA null null")));
    // bob is neither owner nor member of ann's private chat, so both objects refuse him.
    assertEquals(List.of("chat: " + REFUSED, "general: " + REFUSED), host.received(other));
    host.publish(other, "bob-cam");
    // A refused client's publish must not create a broadcast stream.
    assertFalse(app.getBroadcastStreamNames(host.getScope()).contains("bob-cam"));
    host.disconnect(owner);
    host.disconnect(other);
  }

  @Test
  void refusedWithUnknownSessionOrOtherObject() throws Exception {
    RTMPMinaConnection unknown = connect(bob, "987654321");
    RTMPMinaConnection owner = connect(ann);
    host.subscribe(unknown, "chat");
    // Even the chat owner is refused for an object other than "chat" or "general".
    host.subscribe(owner, "other");
    assertEquals(List.of("chat: " + REFUSED), host.received(unknown));
    assertEquals(List.of("other: " + REFUSED), host.received(owner));
    host.disconnect(unknown);
    host.disconnect(owner);
  }

  @Test
  void v5RecordingInsideBaseFolderOnly() throws Exception {
    RTMPMinaConnection conn = connect(ann);
    Number streamId = host.publish(conn, "ann-cam");
    ClientBroadcastStream stream = (ClientBroadcastStream) app.getBroadcastStream(host.getScope(), "ann-cam");
    // A name that climbs out of the streams folder with ".." must not start recording.
    host.call(conn, "recording.startRecordStream", List.of(Map.of("stream_id", "ann-cam", "name", "../outside")));
    assertFalse(stream.isRecording());
    File file = new File("target/red5/webapps/vio/streams/records/test.flv");
    // Removes a file left by an earlier run, so the length check reflects only this run.
    file.delete();
    host.call(conn, "recording.startRecordStream", List.of(Map.of("stream_id", "ann-cam", "name", "records/test")));
    assertTrue(stream.isRecording());
    for (int i = 0; i < 100; i++) { // Red5 hands queued frames to the writer every three seconds
      // 100 frames with timestamps 40 ms apart span about 4 seconds, longer than the three-second
      // hand-off.
      host.video(conn, streamId, i * 40, new byte[] { 0x12, 0, 0, 0 });
      Thread.sleep(40);
    }
    host.call(conn, "recording.stopRecordStream", List.of(Map.of("stream_id", "ann-cam")));
    assertFalse(stream.isRecording());
    // Waits up to 50 × 100 ms = 5 s for the writer to put bytes into the file.
    for (int i = 0; i < 50 && file.length() == 0; i++) {
      Thread.sleep(100);
    }
    // An FLV file starts with a 9-byte header and a 4-byte previous-tag size, so more than 13
    // bytes means at least one tag was written.
    assertTrue(file.length() > 13, "FLV header and frames written");
    host.disconnect(conn);
  }

  /**
   * Exists only so the next test can read a PUBLISHER-restricted annotation from it.
   */
  @Method(restriction = Restriction.PUBLISHER)
  public void publisherOnly() {
  }

  @Test
  void serviceRestrictionMustMatchClientUnlessOpenToAll() throws Exception {
    ClientRegistry registry = new ClientRegistry();
    Client publisher = new Client("r", registry);
    // The restriction is stored as its enum ordinal. plain gets no attribute at all.
    publisher.setAttribute("restriction", Restriction.PUBLISHER.ordinal());
    Client plain = new Client("p", registry);
    Method publisherOnly = getClass().getMethod("publisherOnly").getAnnotation(Method.class);
    // getParticipantsList serves as the open-to-all case, which the last two assertions rely on.
    Method open = ChatService.class.getMethod("getParticipantsList").getAnnotation(Method.class);
    AppSecurityHandler security = new AppSecurityHandler();
    assertTrue(security.isAllowed(publisher, null, publisherOnly));
    assertFalse(security.isAllowed(plain, null, publisherOnly));
    assertTrue(security.isAllowed(publisher, null, open));
    assertTrue(security.isAllowed(plain, null, open));
  }
}
