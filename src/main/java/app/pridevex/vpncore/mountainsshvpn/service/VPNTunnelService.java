/*
 * Runs an Android VPN whose traffic is carried by Tun2Socks, optionally with a Pdnsd DNS relay.
 * onStartCommand dispatches start and stop actions. startTunnel reads the settings on the calling
 * thread and starts a worker that resolves the server address, then establishTunnel builds the
 * interface, routes, DNS servers and per-app rules and hands the descriptor to startProxies. Any
 * failure on that path ends in onTunnelFailed, which tears everything down on a separate thread
 * through stopTunnelAsync. The descriptor, starting and running are shared between these threads
 * through atomics that onCreate must create before any start.
 */
package app.pridevex.vpncore.mountainsshvpn.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.mountainsshvpn.core.CIDRIP;
import app.pridevex.vpncore.mountainsshvpn.core.NetworkSpace;
import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.VpnUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.Logger;
import unnamed.ResourceIds;
import unnamed.SettingsManager;
import unnamed.SettingsStrings;
import unnamed.StringDecoder;

public class VPNTunnelService extends VpnService implements SettingsStrings {

    public static final String STARTUP_ACTION = StringDecoder.decode("", "");
    public static final String SHUTDOWN_ACTION = StringDecoder.decode("", "");
    public static final String tunnelDnsAddress = StringDecoder.decode("", "");
    public SettingsManager settings;
    /**
     * Passed both to the interface builder and to Tun2Socks, so the interface and the forwarder
     * use the same packet size.
     */
    public int mtu = 1500;
    public Thread tunnelThread;
    public NetworkSpace networkSpace;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final IBinder binder = new LocalBinder();
    /**
     * Holds the established ParcelFileDescriptor; it is set in establishTunnel, read in
     * startProxies and cleared by stopTunnel through getAndSet.
     */
    public AtomicReference tunnelDescriptor;
    /**
     * Acts as a one-shot gate for startProxies; establishTunnel resets it to false just before
     * calling it.
     */
    public AtomicBoolean starting;
    public VpnUtils.PrivateAddress privateAddress;
    public Pdnsd dnsProxy;
    public Tun2Socks tun2Socks;

    // Messages that contain all configured connection values are kept out of the log.
    private void log(String logString) {
        String host = settings.resolveValue(serverHostKey);
        String proxyHost = settings.resolveValue(proxyHostKey);
        String command = settings.resolveValue(commandKey);

        if (!logString.contains(host) || !logString.contains(proxyHost) || !logString.contains(command)) {
            Logger.write(logString);
        }
    }

    /**
     * Logs only if a tunnel was up, schedules teardown off the current thread, and, when Logger is
     * enabled, starts PrideVexService with an action and the serviceLabel text as an extra.
     */
    public final void onTunnelFailed() {
        if (running.get()) {
            log(StringDecoder.decode("", ""));
        }

        stopTunnelAsync();

        if (Logger.isEnabled()) {
            startService(new Intent(this, PrideVexService.class)
                    .setAction(StringDecoder.decode("", ""))
                    .putExtra(StringDecoder.decode("", ""), getResources().getString(ResourceIds.serviceLabel)));
        }
    }

    /**
     * Returns null if the name cannot be resolved, and establishTunnel then skips its exclusion
     * list. The first branch returns the configured host as written. The other branch starts from
     * the server host, switches to the proxy host when getProxyType is 3, may switch back
     * depending on the connection sub-mode, and converts the result to a numeric address.
     */
    public final String resolveServerAddress() {
        String hostname = null;
        try {
            if (settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
                hostname = settings.resolveValue(serverHostKey);

            } else if (!settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
                hostname = settings.resolveValue(serverHostKey);

                if (settings.getProxyType() == 3) {
                    hostname = settings.resolveValue(proxyHostKey);
                }

                if (settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
                    if (!settings.getConnectionSubMode().equals(StringDecoder.decode("", ""))) {
                        hostname = settings.resolveValue(serverHostKey);
                    }
                }

                hostname = InetAddress.getByName(hostname).getHostAddress();
            }
        } catch (UnknownHostException e) {
            hostname = null;
        }
        return hostname;
    }

    /**
     * Each component is stopped in its own try block, so one failure does not skip the rest; the
     * forwarders are interrupted before the descriptor handed to Tun2Socks is closed.
     */
    public final void stopTunnel() {
        String network = settings.getTunnelType();
        boolean wifiNetwork = network.equals(StringDecoder.decode("", ""));
        try {
            if (tun2Socks != null) {
                tun2Socks.interrupt();
                tun2Socks = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        } catch (Exception ignored) {
        }

        try {
            // getAndSet hands the descriptor to one caller only, so concurrent stops close it at
            // most once.
            ParcelFileDescriptor pfdTunnel = (ParcelFileDescriptor) tunnelDescriptor.getAndSet(null);
            if (pfdTunnel != null) {
                pfdTunnel.close();
            }
        } catch (Exception ignored) {
        }

        try {
            if (tunnelThread != null) {
                tunnelThread.interrupt();
                tunnelThread = null;
            }
        } catch (Exception ignored) {
        }

        // Logs only if a tunnel was running, and not when the tunnel type matches the value tested
        // into wifiNetwork.
        if (running.get() && !wifiNetwork) {
            log(StringDecoder.decode("", ""));
        }

        running.set(false);
    }

    /**
     * Catches every exception from the build, including the wrapped ones, so the worker thread
     * always ends through onTunnelFailed instead of dying silently.
     */
    public final void runTunnelSafely(boolean dnsOverProxy, String[] dnsAddresses, String forwardedAddress, boolean packageNamesWereReceived, boolean packageNamesAreExcluded, Set packageNames, boolean excludeNat, boolean excludeSelf) {
        try {
            establishTunnel(dnsOverProxy, dnsAddresses, forwardedAddress, packageNamesWereReceived, packageNamesAreExcluded, packageNames, excludeNat, excludeSelf);

        } catch (Exception e) {
            onTunnelFailed();
        }
    }

    /**
     * With custom DNS the configured pair is used; otherwise only the first DNS server of the
     * current network is used.
     */
    public final String[] getDnsServers() {
        String[] dnsAddresses;

        if (settings.isCustomDnsEnabled()) {
            dnsAddresses = settings.getDnsServerPair();
        } else {
            dnsAddresses = new String[]{VpnUtils.getNetworkDnsServer(this).get(0)};
        }
        return dnsAddresses;
    }

    public final boolean startProxies(String host, String[] addresses, boolean dnsOverProxy, String remoteAddress, boolean isUDP) {
        // The flag must be false on entry; if it is already true, setup is aborted through
        // onTunnelFailed.
        if (!starting.compareAndSet(false, true)) {
            onTunnelFailed();
            return false;
        }

        ParcelFileDescriptor pfdTunnel = (ParcelFileDescriptor) tunnelDescriptor.get();
        if (pfdTunnel == null) {
            onTunnelFailed();
            return false;
        }

        String proxyEndpoint = null;

        // Without DNS over the proxy, proxyEndpoint stays null and no Pdnsd is started.
        if (dnsOverProxy) {
            int dnsProxyPort = VpnUtils.findAvailablePort(8091, 10);
            proxyEndpoint = String.format(StringDecoder.decode("", ""), this.privateAddress.mIpAddress, dnsProxyPort);
            // Pdnsd forwards to the given servers on port 53 and listens on the tunnel's private
            // IP at the port that was found, which is also the address given to Tun2Socks.
            dnsProxy = new Pdnsd(this, addresses, 53, this.privateAddress.mIpAddress, dnsProxyPort);
            dnsProxy.start();
        }

        // The first argument, named host, receives the local proxy port string built in
        // establishTunnel.
        tun2Socks = new Tun2Socks(this, pfdTunnel, mtu, this.privateAddress.mRouter, tunnelDnsAddress, host, remoteAddress, proxyEndpoint, isUDP);
        tun2Socks.start();
        return true;
    }

    /**
     * Must run on the worker thread; it resolves nothing itself and relies on forwardedAddress
     * already being numeric or null.
     */
    public final void establishTunnel(boolean dnsOverProxy, String[] dnsAddresses, String forwardedAddress, boolean packageNamesWereReceived, boolean packageNamesAreExcluded, Set packageNames, boolean excludeNat, boolean excludeSelf) throws Exception {
        ParcelFileDescriptor pfdTunnel;

        String proxyPort = StringDecoder.decode("", "") + settings.getLocalPort();

        String remoteAddress = null;
        if (settings.isRemoteAddressEnabled()) {
            remoteAddress = settings.getRemoteAddress();
        }

        // True when exactly one of the two is present: DNS over the proxy with no remote address
        // gives true, and both present gives false.
        boolean isUDP = (dnsOverProxy && remoteAddress == null) || (!dnsOverProxy && remoteAddress != null);

        StringBuilder nets = new StringBuilder(StringDecoder.decode("", ""));
        StringBuilder netsX = new StringBuilder(StringDecoder.decode("", ""));
        privateAddress = VpnUtils.selectPrivateAddress();
        // Starts from an empty network set, since an earlier failed attempt may have left entries
        // behind.
        networkSpace.clear();

        if (forwardedAddress != null) {
            String[] whitelist = forwardedAddress.split(StringDecoder.decode("", ""));
            for (String ipAddress : whitelist) {
                String ip = ipAddress.trim();
                try {
                    InetAddress addr = InetAddress.getByName(ip);
                    if (addr instanceof Inet4Address) {
                        // Each IPv4 server address is added as a /32 with the false flag, the
                        // group later logged as netsX; IPv6 and unresolvable entries are only
                        // logged.
                        networkSpace.addIP(new CIDRIP(ip, 32), false);


                    } else {
                        log(StringDecoder.decode("", "") + ip);
                    }
                } catch (Exception ex) {
                    log(StringDecoder.decode("", "") + ip + StringDecoder.decode("", ""));
                }
            }
        }


        Locale prev = Locale.getDefault();
        StringDecoder.decode("", "");

        // The default locale is replaced while the tunnel is built and restored afterwards.
        try {
            Locale.setDefault(new Locale(StringDecoder.decode("", "")));


            Builder builder = new Builder();
            builder.addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);

            // This entry is the only one added with the true flag in this block; a prefix length
            // of 0 spans the whole IPv4 space in CIDR terms.
            networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 0), true);
            networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 8), false);
            networkSpace.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);

            if (excludeNat) {
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 23), false);
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
            }

            for (String dnsAddress : dnsAddresses) {
                try {
                    builder.addDnsServer(dnsAddress);
                    // DNS servers get a /32 entry whose flag follows dnsOverProxy, so their
                    // traffic is grouped with the positive set only when DNS goes through the
                    // proxy.
                    networkSpace.addIP(new CIDRIP(dnsAddress, 32), dnsOverProxy);
                } catch (IllegalArgumentException e) {
                    log(String.format(StringDecoder.decode("", ""), dnsAddress, e.getLocalizedMessage()));
                }
            }

            builder.setMtu(mtu);


            for (NetworkSpace.ipAddress net : networkSpace.getNetworks(true)) {
                nets.append(String.format(StringDecoder.decode("", ""), net.getIPv4Address(), net.networkMask));
                nets.append(StringDecoder.decode("", ""));
            }
            // Removes the separator that follows the last entry.
            nets.deleteCharAt(nets.lastIndexOf(StringDecoder.decode("", "")));


            for (NetworkSpace.ipAddress net : networkSpace.getNetworks(false)) {
                netsX.append(String.format(StringDecoder.decode("", ""), net.getIPv4Address(), net.networkMask));
                netsX.append(StringDecoder.decode("", ""));
            }
            netsX.deleteCharAt(netsX.lastIndexOf(StringDecoder.decode("", "")));

            log(nets.toString());

            if (forwardedAddress != null) {
                // The server address string is blanked before the list is logged, which keeps it
                // out of the log when it appears there verbatim.
                log(netsX.toString().replace(forwardedAddress, StringDecoder.decode("", "")));
            } else {
                log(netsX.toString());
            }


            // A /3 block covers one eighth of the IPv4 space, 2^29 addresses; positive networks
            // inside it are logged and get no route.
            NetworkSpace.ipAddress sshServer = new NetworkSpace.ipAddress(new CIDRIP(StringDecoder.decode("", ""), 3), true);


            for (NetworkSpace.ipAddress net : networkSpace.getPositiveIPList()) {
                try {
                    if (sshServer.containsNet(net)) {
                        log(StringDecoder.decode("", "") + net);
                        continue;
                    }

                    // Routes come only from getPositiveIPList, so entries with the false flag
                    // never become routes.
                    builder.addRoute(net.getIPv4Address(), net.networkMask);

                } catch (IllegalArgumentException iae) {
                    log(StringDecoder.decode("", "") + net + " " + iae.getLocalizedMessage());
                }
            }

            if (excludeSelf) {
                builder.addDisallowedApplication(getPackageName());
            }

            // Packages are either all disallowed or all allowed, chosen by
            // packageNamesAreExcluded; a package that is not installed is logged and skipped.
            if (packageNamesWereReceived) {
                for (Object packageName : packageNames) {
                    String pkg = (String) packageName;
                    try {
                        if (packageNamesAreExcluded) {
                            builder.addDisallowedApplication(pkg);
                            log(String.format(StringDecoder.decode("", ""), pkg));
                        } else {
                            builder.addAllowedApplication(pkg);
                            log(String.format(StringDecoder.decode("", ""), pkg));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        log(StringDecoder.decode("", "") + pkg + StringDecoder.decode("", ""));
                    }
                }
            }

            pfdTunnel = builder.setSession(String.format(StringDecoder.decode("", ""), getString(ResourceIds.sessionName), settings.getProfileName()))
                    .setConfigureIntent(SettingsManager.getLaunchPendingIntent(this))
                    .establish();

            // VpnService.Builder.establish returns null when the app is not prepared as the VPN or
            // that permission was revoked.
            if (pfdTunnel == null) {
                onTunnelFailed();
                return;
            }

            tunnelDescriptor.set(pfdTunnel);
            // Must be reset after the descriptor is stored, because startProxies refuses to run
            // unless this flag is false.
            starting.set(false);

            if (startProxies(proxyPort, dnsAddresses, dnsOverProxy, remoteAddress, isUDP)) {
                // The network set is cleared and running is set only after both forwarders
                // started.
                networkSpace.clear();
                running.set(true);
                log(StringDecoder.decode("", ""));
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Wrapping the error lets runTunnelSafely route it to onTunnelFailed; the finally
            // block restores the locale on every path.
            throw new Exception(StringDecoder.decode("", ""), e);
        } finally {
            Locale.setDefault(prev);
        }
    }

    public final void stopTunnelAsync() {
        // A start that comes first has stopped this tunnel already and is left running
        Thread current = tunnelThread;
        (new Thread(() -> {
            if (tunnelThread == current) stopTunnel();
        })).start();
    }

    public final void startTunnel() {
        // Any existing tunnel is torn down synchronously before the new worker is created.
        stopTunnel();
        if (tunnelThread != null) {
            tunnelThread.interrupt();
            tunnelThread = null;
        }


        // Settings are read here on the calling thread into locals captured by the worker;
        // excludeNat comes from isPasswordSaved and packageNamesAreExcluded from isTrafficCounted.
        boolean excludeNat = settings.isPasswordSaved();
        boolean excludeSelf = settings.getTunnelType().equals(StringDecoder.decode("", ""));
        boolean packageNamesWereReceived = settings.isAppFilterEnabled();
        boolean packageNamesAreExcluded = settings.isTrafficCounted();


        boolean dnsOverProxy = settings.isCustomDnsEnabled();
        String[] dnsAddresses = getDnsServers();
        Set packageNames = settings.getFilteredPackages();

        // resolveServerAddress runs inside the worker, so its name lookup happens off the calling
        // thread.
        tunnelThread = new Thread(() -> runTunnelSafely(dnsOverProxy, dnsAddresses, resolveServerAddress(), packageNamesWereReceived, packageNamesAreExcluded, packageNames, excludeNat, excludeSelf));

        tunnelThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the local binder only for STARTUP_ACTION; any other intent gets VpnService's own
        // onBind result.
        String intentAction = intent.getAction();
        if (intentAction != null && intentAction.equals(STARTUP_ACTION)) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Allows blocking calls on this thread, such as the synchronous stopTunnel that
        // startTunnel makes from onStartCommand.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        settings = SettingsManager.getInstance(this);
        tunnelDescriptor = new AtomicReference();
        starting = new AtomicBoolean(false);
        networkSpace = new NetworkSpace();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String intentMessage;

        // A null intent, as delivered when the system restarts a sticky service, is only logged
        // and does not restart the tunnel.
        if (intent != null) {


            String intentAction = intent.getAction();
            if (intentAction != null) {
                if (intentAction.equals(STARTUP_ACTION)) {
                    log(StringDecoder.decode("", ""));
                    startTunnel();
                    // START_STICKY is returned on every path, so the system may recreate the
                    // service after it is killed.
                    return START_STICKY;
                }
                if (intentAction.equals(SHUTDOWN_ACTION)) {
                    stopTunnelAsync();
                    return START_STICKY;
                }
                intentMessage = StringDecoder.decode("", "") + intentAction;

            } else {
                intentMessage = StringDecoder.decode("", "");
            }
        } else {
            intentMessage = StringDecoder.decode("", "");
        }
        log(intentMessage);
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
    }
}
