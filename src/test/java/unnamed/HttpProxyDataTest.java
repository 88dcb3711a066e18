/*
 * Tests how HttpProxyData opens a connection through an HTTP proxy, using a loopback server that
 * acts as the proxy. A background task reads the request up to the blank line, answers with a 200
 * status line followed at once by an SSH banner, then waits for the client to close. The test
 * checks that the returned socket yields the banner next, so the status line alone was consumed.
 * It then checks that the request named the target and ended with Base64 credentials.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyDataTest {

    @Test
    public void connectSendsRequestWithCredentialsAndReadsStatusLine() throws Exception {
        // Port 0 takes any free port, and the backlog of 1 fits the single connection this test
        // makes.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
                try (Socket client = proxy.accept()) {
                    client.setSoTimeout(5000);
                    InputStream in = client.getInputStream();
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    // Reading one byte at a time stops exactly at the header's blank line, and the
                    // break also ends the loop if the client closes early.
                    while (!request.toString("UTF-8").endsWith("\r\n\r\n")) {
                        int b = in.read();
                        if (b < 0) {
                            break;
                        }
                        request.write(b);
                    }
                    OutputStream out = client.getOutputStream();
                    // The banner shares one write with the status line and has no blank line
                    // between them, so a reader that buffered past the first 38-byte line would
                    // swallow "SSH-2.0-x".
                    out.write("HTTP/1.1 200 Connection established\r\nSSH-2.0-x\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    in.read(); // holds the connection until the client closes it
                    return request.toString("UTF-8");
                } catch (Exception e) {
                    // A Supplier cannot throw checked exceptions, so a failure is wrapped and
                    // surfaces at received.get as an ExecutionException.
                    throw new RuntimeException(e);
                }
            });
            PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
            HttpProxyData data = new HttpProxyData("127.0.0.1", proxy.getLocalPort(), "user", "pass", null, null,
                    false, service);

            Socket socket = data.openConnection("example.org", 22, 5000, 5000);
            // The status line was read and only it: the SSH banner is what the tunnel reads next.
            byte[] next = new byte[9];
            assertEquals(9, socket.getInputStream().readNBytes(next, 0, 9));
            assertEquals("SSH-2.0-x", new String(next, StandardCharsets.US_ASCII));
            // Closing lets the proxy's blocking read return, so the future completes; without it
            // the get below would time out after 5 seconds.
            data.close();

            String request = received.get(5, TimeUnit.SECONDS);
            assertTrue(request, request.contains("example.org:22"));
            // Proxy-Authorization credentials (their hidden separator is ""), Base64 as trilead encodes them.
            String credentials = Base64.getEncoder().encodeToString("userpass".getBytes(StandardCharsets.UTF_8));
            assertTrue(request, request.endsWith(credentials + "\r\n\r\n"));
        }
    }
}
