package app.pridevex.vpncore.mountainsshvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/**
 * The routing rules VPNTunnelService.establishTunnel rests on. The tunnel start itself stops before it reaches
 * the Builder (see the service's hidden-string stops), so the rules are checked here on their own.
 */
public class NetworkSpaceTest {

    @Test
    public void includedNetworksAreSplitAroundTheExcludedOnesAndTheMoreSpecificWins() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.1.2.3", 8), false); // host bits are dropped: 10.0.0.0/8
        assertEquals("[0.0.0.0/5, 8.0.0.0/7, 11.0.0.0/8, 12.0.0.0/6, 16.0.0.0/4, 32.0.0.0/3, 64.0.0.0/2, 128.0.0.0/1]",
                space.getPositiveIPList().toString());

        space.addIP(new CIDRIP("127.0.0.1", 8), false);
        space.addIP(new CIDRIP("192.168.0.0", 16), false);
        space.addIP(new CIDRIP("10.0.0.0", 16), false); // inside a net already left out
        space.addIP(new CIDRIP("10.0.0.53", 32), true); // an included host inside an excluded net stays
        assertEquals(2, space.getNetworks(true).size());
        assertEquals(4, space.getNetworks(false).size());

        List<NetworkSpace.ipAddress> routes = space.getPositiveIPList();
        long covered = 0;
        for (NetworkSpace.ipAddress route : routes) {
            covered += route.lastAddress() - route.netAddress + 1;
            for (NetworkSpace.ipAddress excluded : space.getNetworks(false)) {
                if (route.networkMask < 32) {
                    assertFalse(route + " / " + excluded, route.containsNet(excluded) || excluded.containsNet(route));
                }
            }
        }
        assertEquals("10.0.0.53/32", routes.get(routes.size() - 1).toString());
        assertEquals((1L << 32) - 2 * (1L << 24) - (1L << 16) + 1, covered);

        space.clear();
        assertTrue(space.getPositiveIPList().isEmpty());

        NetworkSpace.ipAddress all = new NetworkSpace.ipAddress(new CIDRIP("0.0.0.0", 0), true);
        NetworkSpace.ipAddress net = new NetworkSpace.ipAddress(new CIDRIP("10.0.0.0", 8), false);
        NetworkSpace.ipAddress host = new NetworkSpace.ipAddress(new CIDRIP("10.255.255.255", 32), true);
        assertEquals(0xffffffffL, all.lastAddress());
        assertTrue(all.containsNet(net));
        assertTrue(net.containsNet(host));
        assertFalse(host.containsNet(net));
        assertFalse(net.containsNet(new NetworkSpace.ipAddress(new CIDRIP("11.0.0.0", 8), true)));
        assertTrue(host.containsNet(host));

        // the tunnel skips DNS servers that are no IPv4 address through this exception
        assertThrows(IllegalArgumentException.class, () -> new CIDRIP("::1", 32));
        assertThrows(IllegalArgumentException.class, () -> new CIDRIP("10.0.0.0", 33));
    }
}
