/*
 * Parses an IPv4 address into an unsigned 32-bit value held in a long, together with a prefix
 * length from 0 to 32. A bad length, an unresolvable name or a non-IPv4 address raises
 * IllegalArgumentException.
 */
package app.pridevex.vpncore.mountainsshvpn.core;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** An IPv4 network given as an address and a prefix length. */
public class CIDRIP {

    public final long address;
    public final int len;

    public CIDRIP(String ip, int len) {
        if (len < 0 || len > 32) {
            throw new IllegalArgumentException(ip + "/" + len);
        }
        try {
            InetAddress parsed = InetAddress.getByName(ip);
            if (!(parsed instanceof Inet4Address)) {
                throw new IllegalArgumentException(ip);
            }
            long value = 0;
            for (byte b : parsed.getAddress()) {
                value = (value << 8) | (b & 0xff);
            }
            this.address = value;
            this.len = len;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(ip, e);
        }
    }
}
