package app.pridevex.vpncore.mountainsshvpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import unnamed.StringDecoder;

/**
 * The tethering proxy as wifiTethering.startProxy starts it (an intent with the port under its hidden extra key).
 * onStartCommand stops at the notification manager, asked for by a hidden name (null); the listener is then started
 * with the service's own next step, and ProxyClient takes each connection as far as its hidden patterns let it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {

    @Test
    public void takesThePortFromTheTetheringIntentListensHandsConnectionsOnAndFreesThePortOnStop() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxyService.class);
        intent.putExtra(StringDecoder.decode("", ""), port);
        ServiceController<ProxyService> controller = Robolectric.buildService(ProxyService.class, intent).create();
        ProxyService service = controller.get();
        try {
            controller.startCommand(0, 1);
            fail("getSystemService(\"\") is expected to give null");
        } catch (NullPointerException e) {
            assertEquals("onStartCommand", e.getStackTrace()[0].getMethodName());
        }
        assertEquals(port, service.port);

        service.startServer();
        assertTrue(ProxyService.running);
        try (Socket client = connect(port)) {
            // Every request line starts with "" and so goes to handleConnect, whose pattern "" matches no real line:
            // ProxyClient reads the line, then closes the connection.
            OutputStream out = client.getOutputStream();
            out.write("GET http://127.0.0.1/ HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            client.setSoTimeout(5000);
            assertEquals(-1, client.getInputStream().read());
        }

        controller.destroy();
        assertFalse(ProxyService.running);
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                assertTrue("the port still accepts after the service stopped", i < 50);
                Thread.sleep(100);
            } catch (IOException closed) {
                break;
            }
        }
    }

    @Test
    public void aStickyRestartWithoutAnIntentTakesTheDefaultPort() {
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        try {
            service.onStartCommand(null, 0, 1);
            fail("getSystemService(\"\") is expected to give null");
        } catch (NullPointerException e) {
            assertEquals(8080, service.port);
        }
    }

    /** Waits (bounded) until the listener thread has bound the port. */
    private static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                return socket;
            } catch (IOException e) {
                socket.close();
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
