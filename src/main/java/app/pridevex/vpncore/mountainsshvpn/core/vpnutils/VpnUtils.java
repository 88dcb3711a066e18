/*
 * Static helpers for setting up the tunnel. selectPrivateAddress checks every IPv4 address on the
 * device's interfaces against a fixed list of private networks and returns addresses in the first
 * network no interface uses. findAvailablePort probes ports by binding them. getNetworkDnsServer
 * reads the active network's IPv4 DNS servers. killProcess scans process entries for a first
 * command line that starts with a binary's path.
 */
package app.pridevex.vpncore.mountainsshvpn.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

/** Helpers for the tunnel: its private address, local ports, the network's DNS server, stray processes. */
public class VpnUtils {

    public static class PrivateAddress {
        public final String mIpAddress;
        public final String mSubnet;
        public final int mPrefixLength;
        public final String mRouter;

        public PrivateAddress(String ipAddress, String subnet, int prefixLength, String router) {
            mIpAddress = ipAddress;
            mSubnet = subnet;
            mPrefixLength = prefixLength;
            mRouter = router;
        }
    }

    // Candidate private networks as {first byte, second byte, third byte, prefix length}.
    public static final int[][] candidates = {{10, 0, 0, 8}, {172, 16, 0, 12}, {192, 168, 0, 16}, {169, 254, 1, 24}};

    /**
     * Builds a dotted address from a candidate's first three bytes and the given last byte, so
     * {10,0,0,8} with 1 gives 10.0.0.1.
     */
    public static String address(int[] net, int last) throws UnknownHostException {
        return InetAddress.getByAddress(new byte[]{(byte) net[0], (byte) net[1], (byte) net[2], (byte) last}).getHostAddress();
    }

    // Picks the first candidate network that no interface of the device uses yet.
    public static PrivateAddress selectPrivateAddress() throws Exception {
        List<int[]> free = new ArrayList<>();
        Collections.addAll(free, candidates);
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                if (addr instanceof Inet4Address) {
                    byte[] b = addr.getAddress();
                    // The first byte is widened to long before the shift, so a byte above 127
                    // cannot make the value negative.
                    long value = ((b[0] & 0xffL) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
                    for (int[] net : candidates) {
                        long mask = (0xffffffffL << (32 - net[3])) & 0xffffffffL;
                        // The candidate's third byte counts only as far as its prefix. For
                        // {172,16,0,12}, the mask is 0xFFF00000 and the subnet is 0xAC100000, so
                        // any address from 172.16.x.x to 172.31.x.x rules it out.
                        long subnet = ((long) net[0] << 24) | (net[1] << 16) | (net[2] << 8);
                        if ((value & mask) == subnet) {
                            // remove(Object) matches by array identity, which works because free
                            // holds these same arrays. Removing an array a second time just
                            // returns false.
                            free.remove(net);
                        }
                    }
                }
            }
        }
        // Throws when all four candidates are in use.
        if (free.isEmpty()) {
            throw new Exception(StringDecoder.decode("", ""));
        }
        int[] net = free.get(0);
        return new PrivateAddress(address(net, 1), address(net, 0), net[3], address(net, 2));
    }

    // Returns the first port from startPort on (at most maxIncrement tries) that can be bound, or 0.
    public static int findAvailablePort(int startPort, int maxIncrement) {
        // Tries startPort up to startPort+maxIncrement-1. A maxIncrement of 0 or less tries
        // nothing and returns 0.
        for (int port = startPort; port < startPort + maxIncrement; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (IOException ignored) {
            }
        }
        return 0;
    }

    // The DNS servers of the active network; a hidden default where the network names none.
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network leaves properties null, so the code goes straight to
        // the fallback.
        Network network = manager == null ? null : manager.getActiveNetwork();
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties != null) {
            for (InetAddress server : properties.getDnsServers()) {
                // IPv6 servers are skipped.
                if (server instanceof Inet4Address) {
                    servers.add(server.getHostAddress());
                }
            }
        }
        // The fallback is added only when no IPv4 server was found, so the returned list always
        // has at least one entry.
        if (servers.isEmpty()) {
            servers.add(StringDecoder.decode("", ""));
        }
        return servers;
    }

    // Ends every process of this app that runs the given binary.
    public static void killProcess(File binary) throws IOException {
        // The canonical path is the prefix compared against each process's first command line.
        String path = binary.getCanonicalPath();
        File[] procs = new File(StringDecoder.decode("", "")).listFiles();
        // listFiles returns null when the directory cannot be listed, and then nothing is killed.
        if (procs == null) {
            return;
        }
        for (File proc : procs) {
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(proc, StringDecoder.decode("", ""))))) {
                String cmdline = reader.readLine();
                // Entries whose names are not numbers fail parseInt, and unreadable ones fail to
                // open; both are skipped.
                if (cmdline != null && cmdline.startsWith(path)) {
                    android.os.Process.killProcess(Integer.parseInt(proc.getName()));
                }
            } catch (NumberFormatException | IOException ignored) {
            }
        }
    }
}
