/*
 * Reads the active network from ConnectivityManager into an immutable snapshot of a connected
 * flag, the network type and its extra info. Two snapshots are compared field by field to tell a
 * change.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Objects;

/** A snapshot of the device's active network: connected or not, and which network. */
public class VpnState {

    public final boolean connected;
    public final int type;
    public final String name;

    public VpnState(boolean connected, int type, String name) {
        this.connected = connected;
        this.type = type;
        this.name = name;
    }

    public static VpnState from(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // No manager, no active network or a network that is not connected all give the same
            // snapshot: disconnected, type -1, name null.
            return new VpnState(false, -1, null);
        }
        return new VpnState(true, info.getType(), info.getExtraInfo());
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDisconnected() {
        return !connected;
    }

    public boolean differsFrom(VpnState other) {
        // Objects.equals lets two null names compare equal, so two disconnected snapshots never
        // differ.
        return connected != other.connected || type != other.type || !Objects.equals(name, other.name);
    }
}
