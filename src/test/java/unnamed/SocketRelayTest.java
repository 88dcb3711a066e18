package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;

/**
 * The relay between the app's side and the proxy's side, on two loopback connections. Every chunk from the proxy
 * is taken for a status line (its hidden prefix is ""), so payload after the proxy's answer closes the relay: that
 * part is not checked.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketRelayTest {

    @Test(timeout = 20000)
    public void requestGoesToTheProxyAndOnlyAnAcceptingAnswerComesBack() throws Exception {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (ServerSocket appSide = new ServerSocket(0, 1, loopback);
             ServerSocket proxySide = new ServerSocket(0, 1, loopback);
             Socket app = new Socket(loopback, appSide.getLocalPort());
             Socket fromApp = appSide.accept();
             Socket toProxy = new Socket(loopback, proxySide.getLocalPort());
             Socket proxy = proxySide.accept()) {
            app.setSoTimeout(5000);
            proxy.setSoTimeout(5000);
            SocketRelay.startRelay(fromApp, toProxy, "8192", "8192", service);

            send(app, "CONNECT 127.0.0.1:22 HTTP/1.1\r\n\r\n");
            expect(proxy, "CONNECT 127.0.0.1:22 HTTP/1.1\r\n\r\n");
            send(proxy, "HTTP/1.1 200 Connection established\r\n\r\n");
            expect(app, "HTTP/1.1 200 Connection established\r\n\r\n");
            assertEquals(200, SocketRelay.lastStatusCode);
            send(app, "SSH-2.0-client\r\n");
            expect(proxy, "SSH-2.0-client\r\n");

            // a refusing answer is logged and kept from the app (the hidden text stands in for it)
            send(proxy, "HTTP/1.1 403 Forbidden\r\n\r\n");
            while (SocketRelay.lastStatusCode != 403) {
                Thread.sleep(10);
            }
            send(proxy, "HTTP/1.1 200 OK\r\n\r\n");
            expect(app, "HTTP/1.1 200 OK\r\n\r\n");
            boolean logged = false;
            synchronized (Logger.class) {
                for (StatusMessage entry : Logger.entries) {
                    logged |= "HTTP/1.1 403 Forbidden".equals(entry.message);
                }
            }
            assertTrue(logged);
        }
    }

    private static void send(Socket socket, String text) throws Exception {
        socket.getOutputStream().write(text.getBytes());
        socket.getOutputStream().flush();
    }

    private static void expect(Socket socket, String text) throws Exception {
        byte[] got = new byte[text.length()];
        new DataInputStream(socket.getInputStream()).readFully(got);
        assertArrayEquals(text.getBytes(), got);
    }
}
