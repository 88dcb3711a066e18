/*
 * Handles incoming broadcasts. It first records a switch flag for two specific actions. Then, when
 * logging is on, a network is available and auto-start is enabled, it logs one of two messages and
 * starts one of two VPN services. The tunnel type read from SettingsManager picks the service: the
 * OpenVPN service gets only an action, while the other also receives the chosen message as an
 * extra.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import app.pridevex.vpncore.mountainsshvpn.service.OpenVPNService;

public class VpnStartReceiver extends BroadcastReceiver implements ActionHandler{

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		int pendingNotificationResId;
		Intent startIntent = null;
		SettingsManager settingsManager = SettingsManager.getInstance(context);
		// A null tunnel type from settings would throw here.
		boolean openVpnMode = settingsManager.getTunnelType().equals(StringDecoder.decode("", ""));
		boolean autoStartEnabled = settingsManager.isAutoStartEnabled();

		// A null action, or any action other than the two checked, leaves the switch flag
		// unchanged.
		if (intentAction != null)
		{
			if(StringDecoder.decode("", "").equals(intentAction))
				settingsManager.setSwitchUnkeyed(true);
			else if(StringDecoder.decode("", "").equals(intentAction))
				settingsManager.setSwitchUnkeyed(false);
		}

		// All three checks must pass; otherwise no service is started and the receiver does
		// nothing more.
		if (Logger.isEnabled() && AppUtils.isNetworkAvailable(context) && autoStartEnabled) {
			// The notifications setting only chooses which string is logged and sent; the log is
			// cleared only in this branch.
			if (settingsManager.isNotificationsEnabled())
			{
				Logger.clear();
				Logger.log(StringDecoder.decode("", ""),
						context.getResources().getString(ResourceIds.STRING_CONNECTED));
				pendingNotificationResId = ResourceIds.STRING_CONNECTED;
			}
			else
			{
				Logger.log(StringDecoder.decode("", ""),
						context.getResources().getString(ResourceIds.STRING_DISCONNECTED));
				pendingNotificationResId = ResourceIds.STRING_DISCONNECTED;
			}

			if (!openVpnMode)
				startIntent = new Intent(context, PrideVexService.class)
					.setAction(StringDecoder.decode("", ""))
					.putExtra(StringDecoder.decode("", ""),
							context.getResources().getString(pendingNotificationResId));

			else
			{
				startIntent = new Intent(context, OpenVPNService.class)
					.setAction(StringDecoder.decode("", ""));
			}
			// startIntent is non-null here, because both branches above assign it.
			context.startService(startIntent);
		}
	}

}
