// Stand-in for the OpenVPN engine's service (the engine and its native binary are not part of this build).
// It takes the start and stop requests that the app sends and ends itself; no tunnel is made.
package app.pridevex.vpncore.mountainsshvpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
