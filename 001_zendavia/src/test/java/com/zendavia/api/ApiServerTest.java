/*
 * Exercises the API server from outside through the TestServer helpers, which start the server
 * once per JVM and open a fresh socket for each request. ok and error use the seeded key, while
 * call and send let a test choose the key or write the raw line. All tests share that one server,
 * so state changed by one test, such as a stopped plugin, stays for the rest of the run.
 */
package com.zendavia.api;

import static com.zendavia.TestServer.call;
import static com.zendavia.TestServer.error;
import static com.zendavia.TestServer.ok;
import static com.zendavia.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendavia.exceptions.ErrorCode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The API server's protocol, authentication and dispatch, through a real socket.
 */
class ApiServerTest {

    @Test
    void echoAnswersTheRequest() throws Exception {
        assertEquals(Map.of("response", "hi"), ok("echoes", "echo", Map.of("request", "hi")));
    }

    @Test
    void unknownKeyAndMalformedLineAreRefused() throws Exception {
        assertEquals("EXCEPTION_ACCESS_DENIED", call("no-such-key", "echoes", "echo", Map.of()).get("error"));
        // A request with no api_key header gets a top-level error and no body list.
        assertEquals(Map.of("error", "EXCEPTION_ACCESS_DENIED"), send("{\"body\":[]}"));
        assertEquals(Map.of("error", "EXCEPTION_WRONG_REQUEST_BODY"), send("not json"));
    }

    @Test
    void unknownActionAndFailingHandlerGetTheirCodes() throws Exception {
        assertEquals("EXCEPTION_WRONG_REQUEST_BODY", error("echoes", "nothing", Map.of()));
        assertEquals("EXCEPTION_WRONG_REQUEST_BODY", error("nothing", "echo", Map.of()));
        // The string id makes the handler fail and gets the generic processing error; a numeric id
        // with no row gets the missing-record code.
        assertEquals("EXCEPTION_REQUEST_PROCESSING_ERROR", error("locales", "get", Map.of("id", "x")));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("locales", "get", Map.of("id", -1)));
    }

    @Test
    void errorsListsEveryCode() throws Exception {
        Map<?, ?> errors = (Map<?, ?>) ok("info", "get-errors", Map.of()).get("errors");
        // The catalogue must hold exactly one entry per ErrorCode constant.
        assertEquals(ErrorCode.values().length, errors.size());
        assertEquals("Access denied", errors.get("EXCEPTION_ACCESS_DENIED"));
    }

    @Test
    void pluginsAreListedAndStopped() throws Exception {
        String id = TestPlugin.class.getName();
        assertTrue(TestPlugin.running);
        // TestServer names TestPlugin in the plugins property before starting the server, so
        // TestPlugin is the only plugin listed.
        assertEquals(List.of(Map.of("id", id)), ok("plugins", "get_list", Map.of()).get("plugins"));
        ok("plugins", "stop", Map.of("pluginId", id));
        assertFalse(TestPlugin.running);
        assertEquals(0, ok("plugins", "get_list", Map.of()).get("size"));
        // Once stopped, the plugin is gone from the registry, so a second stop finds no record.
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("plugins", "stop", Map.of("pluginId", id)));
    }

    @Test
    void payAnswersWithNoParams() throws Exception {
        assertEquals(Map.of(), ok("payments", "pay", Map.of()));
    }
}
