/*
 * Runs CommandHttpClient against an HttpServer on a free loopback port and maps each server
 * outcome to the callback it triggers. The handler records each request's method and body in
 * posted and answers by path: /body gives status 200 with "answer", /refused gives 403 with no
 * body, and any other path gives 200 with no body. fetch builds a client, launches it and pumps
 * the main looper until a callback fills its one-slot result or ten seconds pass. onMain tags any
 * callback that ran off the main thread, so a wrong thread shows up as a mismatched string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The sign-in request: a POST to a local server whose outcome comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class CommandHttpClientTest {

    private HttpServer server;
    private String base;
    /**
     * volatile because the server's handler thread writes it while the test thread reads it.
     */
    private volatile String posted;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/body") ? "answer".getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer that no body follows, which the empty-body paths
            // need.
            exchange.sendResponseHeaders(path.equals("/refused") ? 403 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheBodyAndDeliversEachOutcomeOnTheMainThread() throws Exception {
        assertEquals("entry answer " + base + "/body", fetch(base + "/body"));
        assertEquals("POST user1pass1", posted);
        assertEquals("start", fetch(base + "/empty"));
        assertEquals("stop", fetch(base + "/refused"));

        // A port is bound and its socket closed again, so connecting to it is expected to be
        // refused and to end in onOutput.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        assertEquals("output", fetch("http://127.0.0.1:" + closed + "/").split(" ")[0]);
        // A string that is no URL also ends in onOutput; only the first word is compared because
        // the message after it varies.
        assertEquals("output", fetch("no url").split(" ")[0]);
    }

    /** Posts as LoginActivity does and returns the callback that answered, run on the main thread. */
    private static String fetch(String url) throws InterruptedException {
        String[] got = new String[1];
        CommandHttpClient client = new CommandHttpClient(url, "user1pass1", StringDecoder.decode("", ""), false, new CommandHttpClient.Callback() {
            public void onOutput(String message) {
                got[0] = onMain("output " + message);
            }

            public void onEntry(String answer, String from) {
                got[0] = onMain("entry " + answer + " " + from);
            }

            public void onStart() {
                got[0] = onMain("start");
            }

            public void onStop() {
                got[0] = onMain("stop");
            }
        });
        client.launchFetch();
        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass idles the main looper so anything posted there runs on this thread; the
        // callbacks are expected to arrive that way.
        while (got[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        client.close();
        assertNotNull("no callback within 10 s: " + url, got[0]);
        return got[0];
    }

    private static String onMain(String outcome) {
        return Looper.myLooper() == Looper.getMainLooper() ? outcome : "off the main thread: " + outcome;
    }
}
