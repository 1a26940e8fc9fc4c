/*
 * Runs VolleyExecutor and the surrounding network classes against a local HttpServer that is
 * created on a free port before each test and stopped after it. get() sends a DataRequest and
 * pumps the main looper until its callback has stored a response or an error. The server's default
 * handler echoes the query and a platform header for /echo and answers 404 "gone" for other paths.
 * The remaining tests cover cancelling, the multipart body, the request factory, cookie parsing in
 * DataRequestConfiguration, the JSON callbacks' data path, and cookie serialization.
 */
package com.lorretor.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.DataRequest;
import com.lorretor.android.network.DataRequestConfiguration;
import com.lorretor.android.network.DataRequestFactory;
import com.lorretor.android.network.DataRequestInterface;
import com.lorretor.android.network.NullRequest;
import com.lorretor.android.network.Request;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.network.callbacks.JSONArrayRequestCallback;
import com.lorretor.android.network.callbacks.JSONRequestCallback;
import com.lorretor.android.powercookiemonster.SerializableCookie;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VolleyExecutorTest {
    /**
     * A fresh server for each test, so contexts added inside a test do not leak into the next one.
     */
    private HttpServer mServer;

    @Before
    public void setUp() throws IOException {
        // Initialized before any request is built, using the test application as context.
        GlobalContext.initialize(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and tests read it back through getAddress().
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only /echo succeeds. Its body is the raw query plus the PLATFORM-NAME header
                // sent by the client, which lets tests see both the encoding and the headers.
                boolean found = exchange.getRequestURI().getPath().equals("/echo");
                byte[] body = (found ? exchange.getRequestURI().getRawQuery() + " "
                        + exchange.getRequestHeaders().getFirst("PLATFORM-NAME") : "gone").getBytes();
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Returns the callback's arguments as response, error and errorType, in that order. Any of
     * them stays null if the callback never ran.
     */
    private Object[] get(String path) throws InterruptedException {
        final Object[] result = new Object[3];
        DataRequest request = new DataRequest("http://127.0.0.1:" + mServer.getAddress().getPort() + path, new VolleyExecutor());
        request.addParam("q", "a b");
        request.get(new RequestCallback() {
            @Override
            public void done(RequestResponse response, Throwable error, String errorType) {
                result[0] = response;
                result[1] = error;
                result[2] = errorType;
            }
        });
        // Polls up to 1000 times at 10 ms, about 10 seconds. Each pass idles the main looper so
        // that a delivered result can reach the callback, and the loop stops once either a
        // response or an error is set.
        for (int i = 0; i < 1000 && result[0] == null && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void responseAndErrorReachTheCallback() throws InterruptedException {
        Object[] ok = get("/echo");
        assertNull(ok[1]);
        // The space in "a b" must be encoded as %20, not +, and the client must send "android" as
        // its platform name.
        assertEquals("q=a%20b android", ((RequestResponse) ok[0]).getData());

        Object[] missing = get("/missing");
        assertNull(missing[0]);
        assertTrue(missing[1] instanceof VolleyError);
        // errorType carries the body of the 404 response.
        assertEquals("gone", missing[2]);
    }

    @Test
    public void aCachedGetWithParametersIsFetchedAgain() throws InterruptedException {
        final int[] count = new int[1];
        // This more specific path takes precedence over the "/" handler. count records how many
        // times the server was actually hit.
        mServer.createContext("/counted", exchange -> {
            byte[] body = String.valueOf(++count[0]).getBytes();
            exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        assertEquals("1", ((RequestResponse) get("/counted")[0]).getData());
        // Although the first response allowed 600 seconds of caching, the second GET with
        // parameters reaches the server again.
        assertEquals("2", ((RequestResponse) get("/counted")[0]).getData());
    }

    @Test
    public void cancelStopsAPostWithParameters() throws InterruptedException {
        final boolean[] called = new boolean[1];
        final boolean[] finished = new boolean[1];
        VolleyExecutor executor = new VolleyExecutor();
        Request request = new Request().setUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/echo")
                .addParams("q", "a").setMethodType(Request.POST_METHOD).setExecutor(executor)
                .setCallback((response, error, errorType) -> called[0] = true);
        executor.cancelRequests(); // before any request: nothing to cancel yet
        // Cancelling by tag before anything is queued must not fail either.
        executor.cancelRequests("screen");
        // A cancel issued before execute() must not stop the request from being sent.
        request.cancel(RuntimeEnvironment.getApplication());
        request.execute();
        // The listener is added after execute(). It fires when the queue finishes the request,
        // whether the request completed or was cancelled.
        executor.getQueue().addRequestFinishedListener(r -> finished[0] = true);
        // This cancel comes after the request was queued; the assertions below require that the
        // callback is then never invoked.
        request.cancel(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 1000 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(finished[0]);
        assertFalse(called[0]);
    }

    @Test
    public void multipartBodyCarriesThePartsAddedAfterConstruction() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        Files.write(photo.toPath(), "JPEG".getBytes());
        // No network call is made; the body is built locally from the parts.
        MultipartRequest request = new MultipartRequest("http://127.0.0.1/upload", null, null);
        request.addPart("title", "Leg day");
        request.addPart("photo", photo.getPath(), true);
        String body = new String(request.getBody());
        // The boundary is read from the content type, and each delimiter in the body is that
        // boundary prefixed with "--".
        String boundary = "--" + request.getBodyContentType().split("boundary=")[1];
        // The text part comes first, then the file part with its file name and an octet-stream
        // type, and the body closes with the boundary followed by "--".
        assertEquals(boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nLeg day\r\n"
                + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + photo.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\nJPEG\r\n" + boundary + "--\r\n", body);
        assertEquals(body, new String(request.getBody())); // a retry sends the same body
    }

    @Test
    public void factoryRequestsTakeTheirExecutorAndCallback() {
        final boolean[] parsed = new boolean[1];
        // The fake request answers synchronously: parsed is checked right after get() without
        // idling any looper.
        DataRequestFactory.newFakeDataRequest("/workouts").get(new JSONRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                parsed[0] = true;
            }

            @Override
            public void onFailure(Throwable e, String message) {
            }
        });
        assertTrue(parsed[0]);

        // swapRequestClass returns the previous class, and the finally block restores it so later
        // requests built by the factory use the original type.
        Class<? extends DataRequestInterface> old = DataRequestFactory.swapRequestClass(NullRequest.class);
        try {
            assertTrue(DataRequestFactory.newDataRequest("/workouts", new VolleyExecutor()) instanceof NullRequest);
        } finally {
            DataRequestFactory.setRequestClass(old);
        }
    }

    @Test
    public void cookiesWithCapitalAttributesOrNoDomainAreKept() {
        DataRequestConfiguration config = new DataRequestConfiguration();
        // This cookie has no domain and lowercase attributes. The next one uses capitalized
        // attributes with a domain.
        config.addCookie("theme=dark; expires=Fri, 01-Jan-2100 00:00:00 GMT; path=/");
        config.addCookie("sid=1; Expires=Fri, 01-Jan-2100 00:00:00 GMT; Domain=example.com; Path=/");
        // A cookie for example.com is also sent to its subdomain api.example.com.
        assertTrue(config.getCookieStringForDomain("api.example.com").contains("sid=1; "));
        config.addCookieWithDomain("example.com");
        assertFalse(config.isCookieWithDomainExpired("example.com"));

        config.addCookie("token=ab==; Expires=Fri, 01-Jan-2100 00:00:00 GMT; Domain=example.org");
        // A value that itself contains "=" is kept whole.
        assertTrue(config.getCookieStringForDomain("example.org").contains("token=ab==; "));
        Locale locale = Locale.getDefault();
        // With a German default locale, the English day and month names in the expiry must still
        // be parsed, so the 1970 date counts as expired.
        Locale.setDefault(Locale.GERMANY);
        try {
            config.addCookie("old=1; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Domain=example.net");
            assertTrue(config.isCookieWithDomainExpired("example.net"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aKeyMissingOnTheDataPathGivesNoData() {
        // Neither path below can be followed because the response has no "data" key, so both
        // callbacks must return null data rather than fail.
        String response = "{\"user\":{\"id\":1},\"items\":[1]}";
        assertNull(new JSONRequestCallback.BaseJSONCallback() {
            @Override
            public String[] pathToData() {
                return new String[] {"data", "user"};
            }
        }.process(response).getData());
        assertNull(new JSONArrayRequestCallback.BaseJSONArrayCallback() {
            @Override
            public String[] pathToData() {
                return new String[] {"data", "items"};
            }
        }.process(response).getData());
    }

    @Test
    public void aRestoredCookieIsSavedAgain() throws Exception {
        BasicClientCookie sid = new BasicClientCookie("sid", "1");
        sid.setDomain("example.com");
        Object cookie = new SerializableCookie(sid);
        // Two round trips prove that a cookie restored from bytes can itself be written out and
        // restored again with its domain intact.
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(cookie);
            out.close();
            cookie = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        assertEquals("example.com", ((SerializableCookie) cookie).getCookie().getDomain());
    }
}
