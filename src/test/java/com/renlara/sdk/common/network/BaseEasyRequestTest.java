/*
 * Runs BaseEasyRequest against a JDK HttpServer on a free loopback port. The handler records the
 * request body and replies with whatever JSON is in answer, so each test sets answer before
 * sending. send enqueues an ItemRequest and spins the main looper until a callback fires. It
 * collects the parsed data, the failure code and whether the callback ran on the main thread.
 */
package com.renlara.sdk.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A request goes out over HTTP to a local server and its answer comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseEasyRequestTest {

    /**
     * The response's data object is expected to be parsed into this type, with its name field
     * landing in name.
     */
    static class Item {
        String name;
    }

    static class ItemRequest extends BaseEasyRequest<Item> {
        private final String url;

        ItemRequest(String url) {
            super(null);
            this.url = url;
        }

        @Override
        public String getHost() {
            return url;
        }

        /**
         * The single parameter contains a space, so the test can see how values are encoded in the
         * request body.
         */
        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("user", "u 1");
            return params;
        }
    }

    private HttpServer server;
    private String answer;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; url() reads the chosen port back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/item", exchange -> {
            // The handler runs on the server's thread. body is read only after a callback has
            // fired, and answer is set before send.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object[] send(String url) throws InterruptedException {
        // result[0] holds the parsed data, result[1] the failure code, and result[2] whether the
        // callback ran on the main looper. Both callbacks set result[2], so it alone marks that
        // the request has finished.
        Object[] result = new Object[3];
        new ItemRequest(url).enqueue(new RequestCallBack<Item>() {
            @Override
            public void onSuccess(Item data) {
                result[0] = data;
                result[2] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailure(int code, String message) {
                result[1] = code;
                result[2] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // Allows up to 250 rounds of idling the main looper plus a 20 ms sleep, about five
        // seconds. After that, result is returned as it stands and the assertions show what is
        // missing.
        for (int i = 0; i < 250 && result[2] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result;
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/item";
    }

    @Test
    public void successParsesTheDataOnTheMainThread() throws Exception {
        answer = "{\"code\":200,\"message\":\"ok\",\"data\":{\"name\":\"sword\"}}";
        Object[] result = send(url());
        assertEquals("sword", ((Item) result[0]).name);
        assertEquals(true, result[2]);
        // The form body encodes the space as + and ends with a trailing &: {user: "u 1"} becomes
        // user=u+1&.
        assertEquals("user=u+1&", body);
    }

    @Test
    public void serverErrorCodeAndNetworkFailureReachOnFailure() throws Exception {
        answer = "{\"code\":105,\"message\":\"wrong password\"}";
        // An HTTP 200 reply whose JSON code is not 200 still reaches onFailure, with the JSON code
        // (105) as the failure code.
        assertEquals(105, send(url())[1]);

        // With the server stopped the connection fails, and the request reports
        // BaseEasyRequest.NetWorkException, again on the main thread.
        server.stop(0);
        Object[] result = send(url());
        assertEquals(BaseEasyRequest.NetWorkException, result[1]);
        assertTrue((Boolean) result[2]);
    }
}
