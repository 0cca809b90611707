package com.zendavia;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the API server once per test JVM (real MariaDB, GreenMail as the SMTP server) and talks
 * to it over TCP as a client would.
 */
public final class TestServer {

    public static final int API_PORT = Integer.getInteger("api.port", 18190);
    private static final int SMTP_PORT = Integer.getInteger("smtp.port", 13025);
    // MailSender logs in with the robot address and mail.sender.password: accept any login.
    public static final GreenMail MAIL = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", "smtp"))
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final AtomicInteger counter = new AtomicInteger();

    static {
        System.setProperty("api.port", String.valueOf(API_PORT));
        System.setProperty("smtp.port", String.valueOf(SMTP_PORT));
        System.setProperty("plugins", "com.zendavia.api.TestPlugin");
        MAIL.start();
        // An anonymous class, not a lambda: a lambda's body would wait for this class's initialization.
        Thread server = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Application.main(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "test-api-server");
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 600; i++) {
            try (Socket probe = new Socket("127.0.0.1", API_PORT)) {
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    break;
                }
            }
        }
    }

    private TestServer() {
    }

    /** Sends one raw line and returns the parsed answer line. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> send(String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", API_PORT);
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            out.println(line);
            return mapper.readValue(in.readLine(), Map.class);
        }
    }

    /** Calls interface.action with the api key; returns the invocation's answer, or the request's error. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> call(String apiKey, String iface, String action, Map<String, Object> params) throws Exception {
        Map<String, Object> request = Map.of(
                "headers", List.of(Map.of("name", "api_key", "value", apiKey)),
                "body", List.of(Map.of("id", 1, "interface", iface, "action", action, "params", params)));
        Map<String, Object> answer = send(mapper.writeValueAsString(request));
        return answer.containsKey("body") ? ((List<Map<String, Object>>) answer.get("body")).get(0) : answer;
    }

    /** Calls with the seeded key and returns the params; fails with the error code if any. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> ok(String iface, String action, Map<String, Object> params) throws Exception {
        Map<String, Object> answer = call("local-key", iface, action, params);
        if (answer.containsKey("error")) {
            throw new AssertionError(iface + "." + action + " answered " + answer.get("error"));
        }
        return (Map<String, Object>) answer.get("params");
    }

    /** Calls with the seeded key and returns the error code (null when none). */
    public static Object error(String iface, String action, Map<String, Object> params) throws Exception {
        return call("local-key", iface, action, params).get("error");
    }

    /** A fresh e-mail address for this run. */
    public static String newEmail() {
        return "u" + System.currentTimeMillis() + "-" + counter.incrementAndGet() + "@example.org";
    }

    /** The body of the last mail received for this address. */
    public static String lastMailTo(String email) throws Exception {
        String body = null;
        for (jakarta.mail.internet.MimeMessage message : MAIL.getReceivedMessagesForDomain(email)) {
            body = GreenMailUtil.getBody(message);
        }
        return body;
    }

    /** Registers a user in a new group, confirms it with the token from its mail; returns its id. */
    public static Integer newUser(String email, String md5Password) throws Exception {
        Object group = ok("groups", "save", Map.of("group", Map.of("name", "group of " + email, "description", ""))).get("group_id");
        Integer id = (Integer) ok("users", "save", Map.of("user", Map.of("group", group, "email", email,
                "hash_method", "MD5", "password", md5Password, "nickname", email))).get("user_id");
        Matcher token = Pattern.compile("/token/(\\w+)").matcher(lastMailTo(email));
        token.find();
        ok("users", "confirm_account", Map.of("user_id", id, "token", token.group(1)));
        return id;
    }
}
