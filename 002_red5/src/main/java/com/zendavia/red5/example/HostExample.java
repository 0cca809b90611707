package com.zendavia.red5.example;

import com.zendavia.config.ServerConfig;
import com.zendavia.red5.Red5Application;
import com.zendavia.utils.Registry;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.red5.server.net.rtmp.RTMPMinaConnection;
import org.red5.server.stream.ClientBroadcastStream;

/**
 * Stands in for a Red5 server, which is not served here: it does the host's part with real Red5
 * classes (see RedHost), hands the application scope to Red5Application and drives two client
 * connections through it, printing what the clients receive.
 * <p>
 * Needs the API server running (its RMI registry on localhost:55239). Through the API it
 * registers two users, confirms them with the token of their confirmation mail (read from the
 * table confirmation_tickets), logs them in and makes a PRIVATE chat owned by the first; the
 * session ids and the chat id are the connect params sid and cid. The API port and the database
 * are the server's settings (server.properties, overridden by -Dapi.port, -Ddb.url, ...).
 * Run from 002_red5's directory, where conf/vio-app.xml is: {@code mvn -q -o compile exec:java}
 */
public class HostExample {

  public static void main(String[] args) throws Exception {
    // A Red5 server passes its policy file to the JVM; the application's own setting of this
    // property comes after the logging has loaded the policy, so the host sets it first.
    System.setProperty("java.security.policy", "conf/vio-app.policy");
    Api api = new Api(Registry.getServerConfig());
    long tag = System.currentTimeMillis();
    Object group = api.call("groups", "save", "group", map("name", "red5-" + tag, "description", "Red5 example")).get("group_id");
    Map<String, Object> ann = api.user(group, "ann" + tag + "@example.org", "ann");
    Map<String, Object> bob = api.user(group, "bob" + tag + "@example.org", "bob");
    Object cid = api.call("chats", "save", "chat", map("owner", ann.get("user_id"), "title", "Red5 example",
        "description", "private chat of ann", "type", "PRIVATE", "groups", Collections.emptyList())).get("chat_id");
    System.out.println("API: ann = user " + ann.get("user_id") + " (sid " + ann.get("session_id") + "), bob = user "
        + bob.get("user_id") + " (sid " + bob.get("session_id") + "), PRIVATE chat " + cid + " owned by ann");

    Red5Application app = new Red5Application();
    RedHost host = new RedHost("vio", app);
    System.out.println("started: shared objects " + app.getSharedObjectNames(host.getScope()) + ", services "
        + host.getScope().getServiceHandlerNames());

    RTMPMinaConnection annConn = connect(host, ann, cid);
    RTMPMinaConnection bobConn = connect(host, bob, cid);
    System.out.println("connected: clients " + app.getClients() + "; presence ann " + api.presence(ann)
        + ", bob " + api.presence(bob));

    for (RTMPMinaConnection conn : Arrays.asList(annConn, bobConn)) {
      String who = conn == annConn ? "ann" : "bob";
      for (String so : Arrays.asList(Red5Application.CHAT_SO_ID, Red5Application.GENERAL_SO_ID)) {
        host.subscribe(conn, so);
        System.out.println(who + " subscribes to " + so + ": " + host.received(conn));
      }
    }

    host.call(annConn, "chat.changeNickname", "Ann");
    host.call(bobConn, "chat.changeNickname", "Bob");
    host.call(annConn, "chat.getParticipantsList");
    System.out.println("ann receives: " + host.received(annConn));
    host.call(annConn, "chat.sendMessage", Collections.singletonList(map("message", "hello", "modifiers", 0, "to", "all", "from", "Ann")));
    System.out.println("ann receives: " + host.received(annConn));
    System.out.println("bob (refused chat) receives: " + host.received(bobConn));

    Number annStream = host.publish(annConn, "ann-cam");
    host.publish(bobConn, "bob-cam");
    System.out.println("ann publishes ann-cam, bob publishes bob-cam: broadcast streams "
        + app.getBroadcastStreamNames(host.getScope()));
    ClientBroadcastStream stream = (ClientBroadcastStream) app.getBroadcastStream(host.getScope(), "ann-cam");
    File file = new File("target/red5/webapps/vio/streams/records/talk.flv");
    file.delete();
    for (String name : Arrays.asList("../outside", "records/talk")) {
      host.call(annConn, "recording.startRecordStream", Collections.singletonList(map("stream_id", "ann-cam", "name", name)));
      System.out.println("startRecordStream ann-cam as " + name + ": recording " + stream.isRecording());
    }
    // four seconds of frames: Red5 hands queued frames to the file writer every three seconds
    for (int i = 0; i < 100; i++) {
      host.video(annConn, annStream, i * 40, new byte[] { 0x12, 0, 0, 0, 0, 0, 0, 0 });
      Thread.sleep(40);
    }
    host.call(annConn, "recording.stopRecordStream", Collections.singletonList(map("stream_id", "ann-cam")));
    for (int i = 0; i < 50 && file.length() == 0; i++) {
      Thread.sleep(100);
    }
    System.out.println("stopRecordStream: recording " + stream.isRecording() + ", " + file + " has " + file.length() + " bytes");

    host.disconnect(annConn);
    host.disconnect(bobConn);
    System.out.println("disconnected: clients " + app.getClients() + "; presence ann " + api.presence(ann)
        + ", bob " + api.presence(bob));
    host.stop();
    // the JMS connection's session threads would keep the JVM up for another half minute
    System.exit(0);
  }

  private static RTMPMinaConnection connect(RedHost host, Map<String, Object> user, Object cid) {
    return host.connect(String.valueOf(user.get("user_id")),
        map("sid", String.valueOf(user.get("session_id")), "cid", String.valueOf(cid)));
  }

  static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /**
   * A client of the API server: one JSON request per line, one response line each.
   */
  public static class Api {

    private static final String PASSWORD = "5f4dcc3b5aa765d61d8327deb882cf99"; // MD5 of "password"
    private final ObjectMapper json = new ObjectMapper();
    private final ServerConfig config;

    public Api(ServerConfig config) {
      this.config = config;
    }

    /** Calls interface.action with a single parameter; returns the response params. */
    public Map<String, Object> call(String iface, String action, Object... params) throws Exception {
      Map<String, Object> invocation = map("id", 1, "interface", iface, "action", action, "params", map(params));
      Map<String, Object> request = map("headers", Collections.singletonList(map("name", "api_key", "value", "local-key")),
          "body", Collections.singletonList(invocation));
      try (Socket socket = new Socket("127.0.0.1", config.getApiPort())) {
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        out.write(json.writeValueAsString(request) + "\n");
        out.flush();
        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>) ((List<?>) json.readValue(line, Map.class).get("body")).get(0);
        if (result.containsKey("error")) {
          throw new IllegalStateException(iface + "." + action + ": " + result.get("error"));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> answer = (Map<String, Object>) result.get("params");
        return answer;
      }
    }

    /** Registers, confirms and logs in a user; returns user_id and session_id. */
    public Map<String, Object> user(Object group, String email, String nickname) throws Exception {
      Object uid = call("users", "save", "user", map("group", group, "email", email, "hash_method", "MD5",
          "password", PASSWORD, "nickname", nickname)).get("user_id");
      call("users", "confirm_account", "user_id", uid, "token", confirmationToken(uid));
      return call("auth", "login", "email", email, "password", PASSWORD, "hash_method", "MD5");
    }

    public Object presence(Map<String, Object> user) throws Exception {
      return call("users", "get_presence_status", "id", user.get("user_id")).get("status");
    }

    private String confirmationToken(Object uid) throws Exception {
      try (Connection db = DriverManager.getConnection(config.getDbUrl(), config.getDbUser(), config.getDbPassword());
          PreparedStatement query = db.prepareStatement("SELECT confirmation_token FROM confirmation_tickets WHERE user_id = ?")) {
        query.setObject(1, uid);
        try (ResultSet row = query.executeQuery()) {
          row.next();
          return row.getString(1);
        }
      }
    }
  }
}
