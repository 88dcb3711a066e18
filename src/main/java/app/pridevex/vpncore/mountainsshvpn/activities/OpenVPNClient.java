/*
 * Shows the stored configs in a SwipeAdapter built from a JSON array in the shared preferences,
 * and writes the chosen row and any reordered list back under the same keys. The connect button
 * either sends a stop action to PrideVexService or, once the system has granted VPN consent, sends
 * a start action. In onCreate the activity binds to that service and registers itself as its
 * listener. The service then calls startOpenVPN to launch OpenVPNService. The binding is undone in
 * onDestroy, and static helpers supply the device id, the version name and a hex digest.
 */
package app.pridevex.vpncore.mountainsshvpn.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import app.pridevex.vpncore.mountainsshvpn.R;
import app.pridevex.vpncore.mountainsshvpn.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.mountainsshvpn.service.OpenVPNService;
import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;
import app.pridevex.vpncore.mountainsshvpn.view.swipe.SwipeAdapter;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ItemEntry;
import unnamed.LayoutIds;
import unnamed.SettingsManager;
import unnamed.StringDecoder;
import unnamed.ViewIds;

/** The main screen: the stored configs, adding one, connecting and the ways to the other screens. */
public class OpenVPNClient extends OpenVPNClientBase implements PrideVexService.OpenVpnStarter {
    /**
     * Created in onCreate and read by both list callbacks, so it is null before onCreate runs.
     */
    public SwipeAdapter listAdapter;

    // Hands this screen to the running service so that it can start the OpenVPN engine
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only the service's own LocalBinder is accepted; any other binder is ignored and no
            // listener is set.
            if (binder instanceof PrideVexService.LocalBinder) {
                ((PrideVexService.LocalBinder) binder).getService().setListener(OpenVPNClient.this);
            }
        }

        // No listener is removed here when the service goes away.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openvpn_client);

        RecyclerView configList = findViewById(R.id.config_list);
        configList.setLayoutManager(new LinearLayoutManager(this));
        // The rows start from whatever loadConfigs finds in the preferences at creation time.
        listAdapter = new SwipeAdapter(this, loadConfigs(), LayoutIds.item_config, ViewIds.item_handle, 1);
        listAdapter.setListener(new SwipeAdapter.Listener() {
            @Override
            public void onItemSelected(String name) {
                // Every row is checked and each match writes its index, so the last match wins.
                // For example, if rows 1 and 3 share a name, 3 is stored. With no match the stored
                // position is left unchanged.
                for (int i = 0; i < listAdapter.getItemCount(); i++) {
                    if (name.equals(listAdapter.getItemName(i))) {
                        getPref().edit().putInt(ConfigSpinnerAdapter.SECOND_LIST_POSITION, i).apply();
                    }
                }
                // Runs even when no name matched, so all rows are redrawn against the current
                // selection.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPositionChanged(int position) {
                // The whole reordered list and the new position go in one edit, so they change
                // together; loadConfigs reads this same list key.
                getPref().edit().putString(ConfigSpinnerAdapter.CONFIG_LIST, listAdapter.getItemsJson())
                        .putInt(ConfigSpinnerAdapter.SECOND_LIST_POSITION, position).apply();
            }
        });
        configList.setAdapter(listAdapter);

        findViewById(R.id.add_config).setOnClickListener(v -> listAdapter.showInputDialog());
        findViewById(R.id.connect_button).setOnClickListener(v -> toggleConnection());
        findViewById(R.id.open_advance_settings).setOnClickListener(v -> startActivity(new Intent(this, advanceSettings.class)));
        findViewById(R.id.open_wifi_tethering).setOnClickListener(v -> startActivity(new Intent(this, wifiTethering.class)));

        // BIND_AUTO_CREATE creates the service if needed. The listener is set later in
        // onServiceConnected, after onCreate has returned.
        bindService(new Intent(this, PrideVexService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Undoes the binding made in onCreate before the superclass teardown runs.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    // The configs stored by the config list screen
    public final ArrayList<ItemEntry> loadConfigs() {
        ArrayList<ItemEntry> items = new ArrayList<>();
        try {
            // A missing or malformed value raises JSONException, and the entries parsed so far are
            // kept. For example, if the third element is not an object, the first two are
            // returned.
            JSONArray array = new JSONArray(getPref().getString(ConfigSpinnerAdapter.CONFIG_LIST, StringDecoder.decode("", "")));
            for (int i = 0; i < array.length(); i++) {
                // Each entry's id is its index and its text is the object serialized again, so the
                // ids run from 0 to n-1 in stored order.
                items.add(new ItemEntry((long) i, array.getJSONObject(i).toString()));
            }
        } catch (JSONException ignored) {
        }
        return items;
    }

    // Stops a running connection, else asks for the VPN permission once and connects
    public final void toggleConnection() {
        // When the service is running, the tap only stops it; the consent check is done only on
        // the way to starting.
        if (PrideVexService.isRunning) {
            startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_STOP));
            return;
        }
        // prepare returns null when the app already holds VPN consent. Otherwise it returns the
        // system consent screen, whose answer arrives in onActivityResult.
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, 0);
        } else {
            // Calling onActivityResult directly with RESULT_OK sends both paths through the same
            // start code.
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted consent starts the service; a cancelled screen gives another result code.
        // The request code is not checked.
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_START));
        }
    }

    @Override
    public void startOpenVPN() {
        // The bound service calls this through OpenVpnStarter once onServiceConnected has made
        // this activity its listener.
        startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
    }

    // The device's identifier sent with the sign-in
    public static String uiHandler() {
        // Goes through the application instance, so it works without an activity.
        return SettingsManager.getInstance(PrideVexApplication.getInstance()).getDeviceId();
    }

    /**
     * Reads versionName from the package manager; any exception gives an empty string.
     */
    public static String getClientVersion() {
        try {
            PrideVexApplication app = PrideVexApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String computeHash(String text) throws Exception {
        // The string is turned into bytes with the platform default charset and digested, then
        // FileUtils.bytesToHex makes it hex. An unknown algorithm name throws to the caller.
        return FileUtils.bytesToHex(MessageDigest.getInstance(StringDecoder.decode("", "")).digest(text.getBytes()));
    }

    // Purchases go through the outside billing service, which is not part of this build: never a pro user
    public static boolean isProUser() {
        return false;
    }
}
