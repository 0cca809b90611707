/*
 * Runs the bootstrap, then accepts TCP connections on the configured API port, each served on its
 * own daemon thread. Every non-blank line is parsed as an APIRequest, its requester is
 * authenticated, and each invocation in its body goes to Dispatcher; all the answers go back
 * together as one JSON line. Subclasses supply the requester type through createRequester.
 */
package com.zendavia.applications;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavia.api.Dispatcher;
import com.zendavia.applications.bootstrap.Bootstrap;
import com.zendavia.auth.AuthResult;
import com.zendavia.auth.AuthenticatorFactory;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.io.protocols.vanilla.request.APIRequest;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.persistence.entities.IPAddress;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.render.RenderersFactory;
import com.zendavia.utils.Registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An application that serves API requests over TCP after its bootstrap: one JSON request per
 * line, one JSON response line per request.
 */
public abstract class AccessibleApplication extends Application {

    private static final Logger log = Logger.getLogger(AccessibleApplication.class);
    /**
     * One mapper is shared by every connection thread.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public AccessibleApplication(String[] args, Bootstrap bootstrap) throws ApplicationException {
        super(args, bootstrap);
    }

    /**
     * A new, unauthenticated requester for one request.
     */
    public abstract IRequester createRequester();

    /**
     * The folder or jar the class was loaded from.
     */
    public static String getLocalScope(Class<?> clazz) {
        try {
            // Going through a URI and a File decodes URL escapes such as %20 in the path. If the
            // class has no code source or the conversion fails, the working directory is returned.
            return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            return new File(".").getAbsolutePath();
        }
    }

    @Override
    public void start() throws ApplicationException {
        super.start();
        // The loop has no normal exit, so the server socket is closed only when an exception ends
        // it.
        try (ServerSocket server = new ServerSocket(Registry.getServerConfig().getApiPort())) {
            log.info("API server listens on port " + server.getLocalPort());
            while (true) {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "api-" + socket.getRemoteSocketAddress());
                // Daemon threads do not keep the JVM running after the accepting thread stops.
                thread.setDaemon(true);
                thread.start();
            }
        } catch (Exception e) {
            throw new ApplicationException("API server stopped", e);
        }
    }

    /**
     * Reads until the client closes its side, where readLine returns null. Any read, parse-write
     * or socket error ends this connection only and is logged as a warning.
     */
    private void serve(Socket socket) {
        try (Socket s = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                // Blank lines get no answer at all.
                if (!line.trim().isEmpty()) {
                    out.println(mapper.writeValueAsString(process(line, s)));
                }
            }
        } catch (Exception e) {
            log.warn("Connection closed: " + e.getMessage());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object> process(String line, Socket socket) {
        APIRequest request;
        try {
            request = mapper.readValue(line, APIRequest.class);
        } catch (Exception e) {
            // Unparsable JSON gets a single top-level error with no per-invocation ids.
            return Collections.singletonMap("error", ErrorCode.EXCEPTION_WRONG_REQUEST_BODY.name());
        }
        // Clears the shared persistence manager before each request, as the RMI proxy in ApiInit
        // does before each call.
        ManagersFactory.getDefault().clear();
        IRequester requester = createRequester();
        requester.setApiKey(request.getHeader("api_key"));
        IPAddress address = new IPAddress();
        // The client's IPv4 address as a number; 0 for IPv6 clients.
        address.setAddress(toLong(socket.getInetAddress()));
        requester.setAddress(address);
        requester.setSocket(socket);
        AuthResult<IRequester> auth = AuthenticatorFactory.getInstance().getAdapter(IRequester.class).authenticate(requester);
        // Any status other than SUCCESS denies the whole request, so none of its invocations run.
        if (auth.getStatus() != AuthResult.Status.SUCCESS) {
            return Collections.singletonMap("error", ErrorCode.EXCEPTION_ACCESS_DENIED.name());
        }
        // Handlers get the identity from the authenticator, which may be a different object from
        // requester, so the socket is set on it again.
        IRequester identity = auth.getIdentity();
        identity.setSocket(socket);
        List<Object> body = new ArrayList<Object>();
        // Invocations run in order, each answer carries its invocation's id, and one failing
        // invocation does not stop the rest.
        for (InterfaceInvocation invocation : request.getBody()) {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("id", invocation.getId());
            try {
                // Dispatcher's params are turned into plain values so that Jackson can write them.
                answer.put("params", RenderersFactory.getDefault().toPlain(Dispatcher.invoke(identity, invocation)));
            } catch (ExceptionWithCode e) {
                // The error code's constant name, not its message, is what the client receives.
                answer.put("error", e.getCode().name());
            } catch (Exception e) {
                log.error("Cannot render the answer", e);
                answer.put("error", ErrorCode.EXCEPTION_REQUEST_PROCESSING_ERROR.name());
            }
            body.add(answer);
        }
        return Collections.singletonMap("body", body);
    }

    /**
     * An IPv4 address as a long; 0 for other addresses.
     */
    private static long toLong(InetAddress address) {
        long value = 0;
        if (address instanceof Inet4Address) {
            for (byte b : address.getAddress()) {
                value = (value << 8) | (b & 0xff);
            }
        }
        return value;
    }
}
