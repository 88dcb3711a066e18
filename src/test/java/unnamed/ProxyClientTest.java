/*
 * Tests two ProxyClient helpers over real loopback socket pairs: how readLine splits lines, and
 * how relay copies one socket's input to another and passes the end of stream on. Every socket
 * that pair() makes is kept and closed after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The rules the tethering proxy rests on: its request lines and the relay of a tunnel. */
@RunWith(RobolectricTestRunner.class)
public class ProxyClientTest {

    private final List<Socket> sockets = new ArrayList<>();

    @After
    public void close() throws Exception {
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    @Test
    public void readLineEndsAtCrLfLfOrCrAndStopsAtTheEnd() throws Exception {
        Socket[] pair = pair();
        pair[0].getOutputStream().write("A\r\nB\nC\r\rD\r\n\r\nE".getBytes(StandardCharsets.ISO_8859_1));
        // The shutdown ends the stream, so readLine sees the end instead of blocking.
        pair[0].shutdownOutput();
        ProxyClient client = new ProxyClient(pair[1]);
        // "C\r\rD" gives "C" then "", because a lone CR ends a line. The final "E" has no
        // terminator but is still returned, and reading past the end gives "".
        for (String line : new String[]{"A", "B", "C", "", "D", "", "E", ""}) {
            assertEquals(line, client.readLine(pair[1]));
        }
    }

    @Test
    public void relayCarriesTheBytesThenPassesTheEndOn() throws Exception {
        Socket[] in = pair();
        Socket[] out = pair();
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // Values cycle through every byte value, so reordered or dropped bytes change the
            // array.
            data[i] = (byte) i;
        }
        // relay blocks until its input ends, so it runs on its own thread.
        Thread relay = new Thread(() -> ProxyClient.relay(in[1], out[0]));
        relay.start();
        in[0].getOutputStream().write(data);
        in[0].shutdownOutput();
        out[1].setSoTimeout(5000);
        // readAllBytes returns only once relay shuts down out[0]'s output, and the timeout makes a
        // relay that never does this fail rather than hang.
        assertArrayEquals(data, out[1].getInputStream().readAllBytes());
        relay.join(5000);
        assertTrue(in[1].isInputShutdown());
        assertTrue(out[0].isOutputShutdown());
    }

    /** Two ends of one loopback connection. */
    private Socket[] pair() throws Exception {
        // Closing the listening socket does not close the sockets it accepted.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket a = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            Socket b = server.accept();
            sockets.add(a);
            sockets.add(b);
            return new Socket[]{a, b};
        }
    }
}
