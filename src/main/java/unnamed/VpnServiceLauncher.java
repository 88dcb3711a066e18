/*
 * Sends an intent to the tunnel service whenever the network state read from the context differs
 * from the last one seen. onNotify and onUpdate ignore their argument and call refresh. refresh
 * reads a fresh VpnState, calls startServiceFor only when it differs from the stored one, and then
 * stores it. startServiceFor picks the OpenVPN or PrideVex service by tunnel type, returns early
 * for two other tunnel types, and sends one of three intents only when logging is enabled.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import app.pridevex.vpncore.mountainsshvpn.service.OpenVPNService;

public class VpnServiceLauncher extends ContextHolder implements ActionHandler {

    /**
     * The last state seen, first read in the constructor; it is replaced on every refresh whether
     * or not an intent was sent.
     */
    public VpnState state;


    public VpnServiceLauncher(Context context) {
        super(context);
        state = readState();
    }

    @Override
    public void onNotify(Object value) {
        refresh();
    }

    @Override
    public void onUpdate(Object value) {
        refresh();
    }

    public final void refresh() {
        VpnState nextState = readState();
        if (state.differsFrom(nextState)) {
            startServiceFor(nextState);
        }
        // Assigned only after startServiceFor, which compares the old state field with nextState;
        // swapping the order would compare the new state with itself.
        state = nextState;
    }

    public final VpnState readState() {
        return VpnState.from(getContext());
    }

    // Tells the running tunnel service about a change of the state
    public final void startServiceFor(VpnState nextState) {
        SettingsManager settings = SettingsManager.getInstance(context);
        boolean openVpnMode    = settings.getTunnelType().equals(StringDecoder.decode("", ""));
        boolean skippedMode    = settings.getTunnelType().equals(StringDecoder.decode("", ""));
        boolean otherSkippedMode    = settings.getTunnelType().equals(StringDecoder.decode("", ""));

        // These two tunnel types get no intent for any state change.
        if (skippedMode || otherSkippedMode) {
            return;
        }

        Intent intent;

        if (state.isDisconnected() && nextState.isConnected()) {
            if (Logger.isEnabled()) {
                Logger.logTagged(StringDecoder.decode("", ""), context.getResources().getString(StringIds.networkRestored));
                intent = openVpnMode ? new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""))
                        : new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringIds.networkRestored));
            } else {
                return;
            }
        } else if (state.isConnected() && nextState.isDisconnected()) {
            if (Logger.isEnabled()) {
                // Logs are cleared before reporting a lost or changed network, but not on restore.
                Logger.resetLogs();
                Logger.logTagged(StringDecoder.decode("", ""), context.getResources().getString(StringIds.networkLost));
                intent = openVpnMode ? new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""))
                        : new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringIds.networkLost));
            } else {
                return;
            }
        } else {
            // Covers any other difference, such as a change between two connected states, and
            // sends only while the network is available.
            if (Logger.isEnabled() && AppUtils.isNetworkAvailable(context)) {
                Logger.resetLogs();
                Logger.logTagged(StringDecoder.decode("", ""), context.getResources().getString(StringIds.networkChanged));
                intent = openVpnMode ? new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""))
                        : new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringIds.networkChanged));
            } else {
                return;
            }
        }

        // Reached only after one branch built an intent; every branch that builds none returns
        // first.
        context.startService(intent);
    }
}
