package com.zendavia;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Starts the API server once per test JVM (real MariaDB, GreenMail as the SMTP server) and talks
 * to it over TCP as a client would.
 */
public final class TestServer {

    public static final int API_PORT = 18190;
    public static final GreenMail MAIL = new GreenMail(new ServerSetup(13025, "127.0.0.1", "smtp"));
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        System.setProperty("api.port", String.valueOf(API_PORT));
        System.setProperty("smtp.port", "13025");
        System.setProperty("plugins", "com.zendavia.api.TestPlugin");
        System.setProperty("rmi.port", System.getProperty("rmi.port", "55239"));
        MAIL.start();
        Thread server = new Thread(() -> {
            try {
                Application.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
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

    /** Calls interface.action with the api key and returns the one invocation's answer. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> call(String apiKey, String iface, String action, Map<String, Object> params) throws Exception {
        Map<String, Object> request = Map.of(
                "headers", List.of(Map.of("name", "api_key", "value", apiKey)),
                "body", List.of(Map.of("id", 1, "interface", iface, "action", action, "params", params)));
        Map<String, Object> answer = send(mapper.writeValueAsString(request));
        return ((List<Map<String, Object>>) answer.get("body")).get(0);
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
}
