/*
 * Checks the shared HTTP client in two ways. The first test runs a local HttpServer that records
 * each request's headers: a postRongYun call followed by a plain get must show the signature
 * headers only on the first request. The second test fires 200 gets at the stub backend with
 * anonymous handlers the test keeps no reference to. It forces garbage collection while the
 * replies are pending and then expects 200 successes and no failures.
 */
package com.drarilia.lingtong.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drarilia.lingtong.AppRun;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat signature headers go with the postRongYun request only, not with the shared client's later requests;
 * requests made at the same time each get their own reply, even when nothing but the client holds their handlers
 * while the replies are on their way.
 */
@RunWith(RobolectricTestRunner.class)
public class AbbcRequestClientTest {

    @Test
    public void signatureHeadersStayOnTheChatRequest() throws Exception {
        final List<Headers> seen = new CopyOnWriteArrayList<Headers>();
        // Port 0 lets the system pick a free port, read back below to build the base URL. The
        // stub.ip property can move the address off loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // Server threads add to `seen` while the test thread reads it, hence the
            // CopyOnWriteArrayList.
            seen.add(exchange.getRequestHeaders());
            byte[] body = "{}".getBytes();
            // The length passed must equal the body's byte count, two bytes for "{}".
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + System.getProperty("stub.ip", "127.0.0.1") + ":" + server.getAddress().getPort();
            RequestParams params = new RequestParams();
            params.add("userId", "1");
            AbbcRequestClient.postRongYun(base + "/group/join.json", params, new AsyncHttpResponseHandler());
            // Waiting for the first request before sending the second lets the headers be matched
            // to requests by their order in `seen`.
            AppRun.until(() -> seen.size() == 1);
            AbbcRequestClient.get(base + "/next", new RequestParams(), new AsyncHttpResponseHandler());
            AppRun.until(() -> seen.size() == 2);
        } finally {
            server.stop(0);
        }
        assertNotNull(seen.get(0).getFirst("Signature"));
        assertEquals("application/x-www-form-urlencoded", seen.get(0).getFirst("Content-Type"));
        for (String name : new String[] { "App-Key", "Nonce", "Timestamp", "Signature", "Content-Type" }) {
            assertNull(name, seen.get(1).getFirst(name));
        }
    }

    @Test
    public void requestsAtTheSameTimeEachGetTheirReply() throws InterruptedException {
        AppRun.backend();
        // ok[0] counts successes and ok[1] failures; an array lets the anonymous handlers change
        // the counts.
        final int[] ok = {0, 0};
        for (int i = 0; i < 200; i++) {
            AbbcRequestClient.get("http://register.example:81/stub/sms", new RequestParams("phone", "" + i), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    ok[0]++;
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    ok[1]++;
                }
            });
        }
        // the replies wait for the main looper while nothing of the app holds their handlers
        Thread.sleep(1000);
        // Two collections while the replies are pending. A handler the client did not hold would
        // be gone, and its reply would never be counted.
        System.gc();
        System.gc();
        AppRun.until(() -> ok[0] + ok[1] == 200);
        // All 200 must succeed, so no reply may land on another request's handler or be lost.
        assertEquals(200, ok[0]);
    }
}
