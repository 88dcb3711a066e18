// Stand-in for the pdnsd native DNS proxy runner (the binary is not rebuilt here). It keeps the settings it
// is given and runs until it is interrupted; no DNS queries are answered.
package app.pridevex.vpncore.mountainsshvpn.core.vpnutils;

import android.content.Context;

public class Pdnsd extends Thread {

    public final Context context;
    public final String[] upstreamServers;
    public final int upstreamPort;
    public final String listenAddress;
    public final int listenPort;

    public Pdnsd(Context context, String[] upstreamServers, int upstreamPort, String listenAddress, int listenPort) {
        this.context = context;
        this.upstreamServers = upstreamServers;
        this.upstreamPort = upstreamPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ignored) {
        }
    }
}
