package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;

/**
 * Waits for the tunnel that the connection step brings up and calls its callback when the tunnel is not
 * up in time. Holds the tunnel's socket and its TLS wrap for the socket factories.
 */
public class TunnelThread extends Thread {

    public static final long timeoutMillis = 60 * 1000;
    public static Socket tunnelSocket;
    public static SSLSocket sslTunnelSocket;

    public final PrideVexService service;
    public final Runnable onTimeout;

    public TunnelThread(PrideVexService service, Runnable onTimeout) {
        this.service = service;
        this.onTimeout = onTimeout;
    }

    @Override
    public void run() {
        try {
            long end = System.currentTimeMillis() + timeoutMillis;
            while (Logger.lastType != ConnectionType.ACTIVE) {
                if (System.currentTimeMillis() >= end) {
                    onTimeout.run();
                    return;
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException ignored) {
        }
    }
}
