// Stand-in for the tun2socks native binary runner (the binary is not rebuilt here). It keeps the settings
// it is given and runs until it is interrupted; no packets are moved.
package app.pridevex.vpncore.mountainsshvpn.core.vpnutils;

import android.content.Context;
import android.os.ParcelFileDescriptor;

public class Tun2Socks extends Thread {

    public final Context context;
    public final ParcelFileDescriptor tunnel;
    public final int mtu;
    public final String router, dnsAddress, socksServer, udpgwServer, dnsEndpoint;
    public final boolean transparentDns;

    public Tun2Socks(Context context, ParcelFileDescriptor tunnel, int mtu, String router, String dnsAddress,
                     String socksServer, String udpgwServer, String dnsEndpoint, boolean transparentDns) {
        this.context = context;
        this.tunnel = tunnel;
        this.mtu = mtu;
        this.router = router;
        this.dnsAddress = dnsAddress;
        this.socksServer = socksServer;
        this.udpgwServer = udpgwServer;
        this.dnsEndpoint = dnsEndpoint;
        this.transparentDns = transparentDns;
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
