/*
 * Holds R.string resource ids for further texts, among them file size, network change and payload
 * messages. appName repeats ResourceIds.appName's value.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** String resources. */
public final class StringIds {
    public static final int FILE_TOO_LARGE = R.string.FILE_TOO_LARGE;
    public static final int appName = R.string.app_name;
    public static final int wifi_tethering = R.string.wifi_tethering;
    public static final int networkChanged = R.string.networkChanged;
    public static final int networkLost = R.string.networkLost;
    public static final int networkRestored = R.string.networkRestored;
    public static final int payloadSent = R.string.payloadSent;
}
