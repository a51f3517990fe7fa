/*
 * Runs a com.sun.net.httpserver server on a free loopback port for each test instance, and calls
 * the HttpServer client against it. The server keeps the URL-decoded Data form field in strData
 * and always answers the same envelope. Each test can then compare what the client sent with what
 * it returned.
 */
package com.ixleto.cooke.util.http;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The form POST client: what it sends in Data, and the JSON envelope it reads back. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    private String strData;
    private final com.sun.net.httpserver.HttpServer http = start();

    /** A server that keeps the Data field and answers UTF-8 JSON with no charset named, as text/html. */
    private com.sun.net.httpserver.HttpServer start() {
        try {
            com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", ex -> {
                // The body is split on & and only the Data field is kept; a request without Data
                // leaves the earlier value.
                for (String p : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    if (p.startsWith("Data=")) {
                        strData = URLDecoder.decode(p.substring(5), "UTF-8");
                    }
                }
                byte[] body = "{\"Status\":true,\"Data\":\"课文\"}".getBytes(StandardCharsets.UTF_8);
                // Because the header carries no charset, getting 课文 back intact depends on the
                // client decoding the body as UTF-8.
                ex.getResponseHeaders().set("Content-Type", "text/html");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            s.start();
            return s;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stop() {
        http.stop(0);
    }

    @Test
    public void sendsOrgJsonAsItsJsonAndReadsUtf8() throws Exception {
        String strUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/Sv.aspx";
        // The client returns the envelope's Data value and sends the JSONObject as its JSON text.
        assertEquals("课文", HttpServer.SendJsnObj(strUrl, "Op", new JSONObject().put("a", 1)));
        assertEquals("{\"a\":1}", strData);
        HttpServer.SendJsnArray(strUrl, "Op", new JSONArray().put("x"));
        // A JSONArray is sent the same way, as its JSON text.
        assertEquals("[\"x\"]", strData);
    }
}
