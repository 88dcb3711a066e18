/*
 * Collects R.string resource ids for service and status texts under constants of this package;
 * each is fixed by the generated R class.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** String resources of the services, status messages and checks. */
public final class ResourceIds {
    /**
     * STRING_CONNECTED and STRING_DISCONNECTED are separate resources from connected and
     * disconnected below, so changing one text does not change the other.
     */
    public static final int STRING_CONNECTED = R.string.STRING_CONNECTED;
    public static final int STRING_DISCONNECTED = R.string.STRING_DISCONNECTED;
    public static final int appVersion = R.string.appVersion;
    public static final int app_name = R.string.app_name;
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelName = R.string.channelName;
    /**
     * connected, connecting and disconnected are the three ids that Logger.stateResource hands to
     * connection listeners, one per kind of state.
     */
    public static final int connected = R.string.connected;
    public static final int connecting = R.string.connecting;
    public static final int connectingStatus = R.string.connectingStatus;
    public static final int coreStarting = R.string.coreStarting;
    public static final int coreWaiting = R.string.coreWaiting;
    public static final int disconnectReason = R.string.disconnectReason;
    public static final int disconnected = R.string.disconnected;
    public static final int expectedPackageName = R.string.expectedPackageName;
    public static final int noNetwork = R.string.noNetwork;
    public static final int processStarted = R.string.processStarted;
    public static final int reconnecting = R.string.reconnecting;
    public static final int restartMessage = R.string.restartMessage;
    public static final int retryReason = R.string.retryReason;
    public static final int serviceLabel = R.string.serviceLabel;
    public static final int sessionName = R.string.sessionName;
    public static final int stopping = R.string.stopping;
    public static final int trafficStatus = R.string.trafficStatus;
    public static final int tunnelStarting = R.string.tunnelStarting;
    /**
     * appName and app_name both hold R.string.app_name, so they are always equal;
     * StringIds.appName holds it too.
     */
    public static final int appName = R.string.app_name;
}
