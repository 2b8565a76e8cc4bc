/*
 * Checks the request that LoginNet.api_LoginByPhone sends and the reply its callback receives,
 * using a com.sun HttpServer on 127.0.0.1. startServer binds port 0 so the system picks a free
 * port, then points the static NetInterface.SERVER_URL at it. stopServer restores the saved URL,
 * so later tests keep theirs. The handler records every request into the seen queue and always
 * answers with REPLY. Tests either take the record from the queue with a timeout or compare what
 * AppSteps.request returns from the callback.
 */
package com.talrivik.tosing.module.ui.login.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talrivik.tosing.module.constance.NetInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.talrivik.tosing.AppSteps.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * LoginNet against a small server on 127.0.0.1 that records each request and answers with REPLY.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginNetTest {

    /**
     * Fixed answer for every request. theReplyReachesTheCallback compares the callback's string to
     * it exactly.
     */
    private static final String REPLY = "{\"retCode\":0,\"retMsg\":\"登录成功\",\"data\":{\"id\":\"7\"}}";

    /** What the server saw: method, path, content type and body of one request. */
    private static class Seen {
        String method;
        String path;
        String contentType;
        String body;
    }

    /**
     * A blocking queue, because the handler runs on the server's threads while the test thread
     * waits on poll.
     */
    private final BlockingQueue<Seen> seen = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String savedServerUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Seen s = new Seen();
                s.method = exchange.getRequestMethod();
                s.path = exchange.getRequestURI().getPath();
                s.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                s.body = readAll(exchange.getRequestBody());
                seen.add(s);
                // The length must be the UTF-8 byte count, not the String length. REPLY contains
                // Chinese characters that take more than one byte each, and sendResponseHeaders
                // needs the exact byte count.
                byte[] out = REPLY.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                // Closing the body stream completes the exchange.
                os.close();
            }
        });
        server.start();
        // Saved before the static field is overwritten, so stopServer can put it back.
        savedServerUrl = NetInterface.SERVER_URL;
        // With this base, the asserted path "/tsAPI/vip/login.do" shows that LoginNet appends
        // "vip/login.do" to SERVER_URL.
        NetInterface.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/tsAPI/";
    }

    @After
    public void stopServer() {
        NetInterface.SERVER_URL = savedServerUrl;
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void loginByPhonePostsPhoneAndPasswordAsJsonToItsPath() throws Exception {
        request(cb -> LoginNet.api_LoginByPhone(RuntimeEnvironment.getApplication(), "13800000000", "secret", cb));

        // Waits up to 10 seconds. A null here means no request arrived, which assertNotNull
        // reports.
        Seen s = seen.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", s);
        assertEquals("POST", s.method);
        assertEquals("/tsAPI/vip/login.do", s.path);
        assertTrue(s.contentType, s.contentType.startsWith("application/json"));
        JSONObject body = new JSONObject(s.body);
        assertEquals("13800000000", body.getString("phone"));
        assertEquals("secret", body.getString("password"));
        // Exactly two keys, so the body carries nothing beyond phone and password.
        assertEquals(2, body.length());
    }

    @Test
    public void theReplyReachesTheCallback() throws Exception {
        assertEquals(REPLY, request(cb -> LoginNet.api_LoginByPhone(RuntimeEnvironment.getApplication(),
                "13800000000", "secret", cb)));
    }

    /**
     * Collects the raw bytes in 4096-byte reads until read returns -1. It decodes UTF-8 only once
     * at the end, so a multi-byte character split across two reads still decodes correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
