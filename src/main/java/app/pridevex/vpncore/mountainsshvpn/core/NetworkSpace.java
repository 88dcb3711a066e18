/*
 * Collects IPv4 networks, each flagged as included or excluded. getPositiveIPList cuts every
 * excluded network that an included one fully contains out of that included network. It does this
 * by halving recursively, so the result is a list of aligned CIDR blocks. An exclusion that is
 * wider than an included network, or not inside it, leaves that network whole.
 */
package app.pridevex.vpncore.mountainsshvpn.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks that go through the tunnel (positive) and those that stay outside it (negative). Where two
 * of them overlap, the more specific one wins; the positive list is what is left to route.
 */
public class NetworkSpace {

    public final List<ipAddress> networks = new ArrayList<>();

    public void addIP(CIDRIP cidrIp, boolean include) {
        networks.add(new ipAddress(cidrIp, include));
    }

    public void clear() {
        networks.clear();
    }

    public List<ipAddress> getNetworks(boolean included) {
        List<ipAddress> list = new ArrayList<>();
        for (ipAddress net : networks) {
            if (net.included == included) {
                list.add(net);
            }
        }
        return list;
    }

    public List<ipAddress> getPositiveIPList() {
        List<ipAddress> negatives = getNetworks(false);
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress positive : getNetworks(true)) {
            List<ipAddress> pieces = new ArrayList<>();
            pieces.add(positive);
            for (ipAddress negative : negatives) {
                if (negative.networkMask < positive.networkMask || !positive.containsNet(negative)) {
                    continue;
                }
                List<ipAddress> left = new ArrayList<>();
                for (ipAddress piece : pieces) {
                    piece.subtract(negative, left);
                }
                // Each later exclusion is applied to every piece left by the earlier ones.
                pieces = left;
            }
            result.addAll(pieces);
        }
        return result;
    }

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        public ipAddress(long address, int mask, boolean include) {
            networkMask = mask;
            netAddress = address & (0xffffffffL << (32 - mask)) & 0xffffffffL;
            included = include;
        }

        public long lastAddress() {
            return netAddress | (0xffffffffL >>> networkMask);
        }

        public boolean containsNet(ipAddress network) {
            return networkMask <= network.networkMask && netAddress <= network.netAddress
                    && network.lastAddress() <= lastAddress();
        }

        // Adds to the list what is left of this network without the given one, split into halves.
        public void subtract(ipAddress other, List<ipAddress> left) {
            // A fully covered piece is dropped and an untouched one is kept. Otherwise the network
            // splits into two halves one bit longer and each half is handled again, so the
            // recursion stops at the excluded network's prefix length.
            if (other.containsNet(this)) {
                return;
            }
            if (!containsNet(other)) {
                left.add(this);
                return;
            }
            // The size of each half; for a /8 it is 1 << 23.
            long half = 1L << (31 - networkMask);
            new ipAddress(netAddress, networkMask + 1, included).subtract(other, left);
            new ipAddress(netAddress + half, networkMask + 1, included).subtract(other, left);
        }

        public String getIPv4Address() {
            // Relies on netAddress fitting in 32 bits, which the constructor's mask guarantees.
            return (netAddress >> 24) + "." + ((netAddress >> 16) & 0xff) + "."
                    + ((netAddress >> 8) & 0xff) + "." + (netAddress & 0xff);
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }
}
