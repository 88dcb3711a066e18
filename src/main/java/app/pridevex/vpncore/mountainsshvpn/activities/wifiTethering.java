/*
 * Activity screen that starts and stops ProxyService on a port the user types, then shows this
 * device's IPv4 address and that port. onCreate styles the toolbar and loads preferences, then
 * calls bindViews before bindListeners, because the listeners attach to fields that bindViews
 * fills. bindViews reads the static ProxyService.running flag to decide whether the start or the
 * stop button shows, and restores the last saved port. startProxy validates the port, checks the
 * local address, and probes the port with PortCheckTask before starting the service; stopProxy
 * stops it and resets the same widgets.
 */
package app.pridevex.vpncore.mountainsshvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.mountainsshvpn.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.StringDecoder;
import unnamed.BackgroundRes;
import unnamed.AnimationStyles;

public class wifiTethering extends OpenVPNClientBase {
    /**
     * View fields stay null until bindViews runs; every click handler and both proxy methods
     * depend on them.
     */
    public EditText    portInput;
    public Button      startButton, stopButton, refreshButton, infoButton;
    public ImageView   settingsIcon;
    public TextView    statusText, addressText;
    /**
     * Assigned in onCreate before bindViews, which reads the saved port from it; startProxy writes
     * that same key back.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        preferences = getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
        setContentView(LayoutIds.wifi_tethering);

        Toolbar toolbar = findViewById(ViewIds.l5);
        toolbar.setTitle(resString(StringIds.wifi_tethering));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? BackgroundRes.backnav_dark : BackgroundRes.backnav_light);

        setSupportActionBar(toolbar);
        // Back navigation in the toolbar stops the service before finishing, so leaving this way
        // also ends the proxy.
        toolbar.setNavigationOnClickListener(v -> {
            stopProxy();
            finish();
        });

        // Order matters: bindListeners calls setOnClickListener on fields that bindViews assigns,
        // so swapping these two would throw a NullPointerException.
        bindViews();
        bindListeners();
    }

    public final void bindViews() {
        portInput = findViewById(ViewIds.A3);
        startButton = findViewById(ViewIds.U4);
        stopButton = findViewById(ViewIds.Y4);
        settingsIcon = findViewById(ViewIds.k);
        statusText = findViewById(ViewIds.K3);
        addressText = findViewById(ViewIds.L3);
        infoButton = findViewById(ViewIds.j2);
        refreshButton = findViewById(ViewIds.Q3);

        settingsIcon.setColorFilter(getConfig().isLightTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
        // The static flag lets a reopened or recreated screen show the stop button while the
        // service is still running, and locks the port field so it matches the active service.
        if (ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        // Restores the port text that startProxy saved, falling back to a decoded default when
        // nothing has been stored yet.
        portInput.setText(preferences.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        findViewById(ViewIds.V4).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(ViewIds.Z4).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        infoButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    public final void bindListeners() {
        settingsIcon.setOnClickListener(this::onSettingsIconClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        infoButton.setOnClickListener(this::onInfoClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }

    public final void onSettingsIconClick(View v) {
        openActivity();
    }

    /**
     * Recreating reruns onCreate and bindViews, so the running flag, saved port and local address
     * are all read again.
     */
    public final void onRefreshClick(View v) {
        restartActivity();
    }

    /**
     * Each decoded string is parsed as HTML and then flattened with String.valueOf, so the dialog
     * gets plain text without spans.
     */
    public final void onInfoClick(View v) {
        showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))),
                String.valueOf(Html.fromHtml(StringDecoder.decode("",
                        ""))));
    }

    public final void onStartClick(View v) {
        startProxy();
    }

    public final void onStopClick(View v) {
        stopProxy();
    }

    private void startProxy() {
        // The port text must match a decoded pattern before Integer.parseInt runs; on a mismatch
        // only the status changes and no service starts.
        if (!(portInput.getText().toString().matches(StringDecoder.decode("", "")))) {
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
        } else {
            int localPort = Integer.parseInt(portInput.getText().toString());
            // getLocalIpAddress(true) yields the first non-loopback IPv4 address or an empty
            // string; if that address lacks the decoded prefix, another activity opens instead of
            // the proxy starting.
            if (getLocalIpAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
                try {
                    // execute followed by get blocks this thread until doInBackground returns, so
                    // the availability answer is ready before the service is started.
                    Boolean isPortAvailable = new PortCheckTask().execute(localPort).get();
                    // A port that could not be bound hides the refresh button and reports the
                    // failure without starting anything.
                    if (!isPortAvailable) {
                        refreshButton.setVisibility(View.GONE);
                        statusText.setText(StringDecoder.decode("", ""));
                        addressText.setText("");
                        return;
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    statusText.setText(StringDecoder.decode("", ""));
                    addressText.setText("");
                    return;
                }
                Intent intent = new Intent(this, ProxyService.class);
                // The service receives the port as an int extra, while preferences store the raw
                // text that bindViews later puts back into the field.
                intent.putExtra(StringDecoder.decode("", ""), localPort);
                preferences.edit().putString(StringDecoder.decode("", ""), portInput.getText().toString()).apply();
                startService(intent);
                statusText.setText(StringDecoder.decode("", ""));
                // The address is queried again here, so the shown text reflects the interfaces at
                // this moment.
                addressText.setText(
                        String.format(StringDecoder.decode("", ""), getLocalIpAddress(true), localPort));
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                portInput.setEnabled(false);
            } else {
                openActivity();
            }
        }
    }

    /**
     * The service is stopped before the UI is reset; both branches show the start button, and the
     * port field ends up enabled either way.
     */
    private void stopProxy() {
        Intent intent = new Intent(this, ProxyService.class);
        stopService(intent);
        statusText.setText(StringDecoder.decode("", ""));
        addressText.setText("");
        if (ProxyService.running) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        portInput.setEnabled(true);
    }

    public final void openActivity() {
        Intent intent = new Intent();
        // Targets a component explicitly by package and class name, both taken from decoded
        // strings.
        intent.setClassName(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        startActivity(intent);
    }

    /**
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or empty string
     */
    public String getLocalIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Reports whether the given port can still be bound locally.
    public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Binding a ServerSocket and closing it right away shows only that the port was free at
         * that instant; a port outside 0 to 65535 throws IllegalArgumentException and yields
         * false.
         */
        @Override
        public Boolean doInBackground(Integer... ports) {
            try {
                // Only the first argument is checked; port 0 binds an ephemeral port and so always
                // reports true.
                ServerSocket socket = new ServerSocket(ports[0]);
                socket.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * The click target passed in is ignored; the dialog captured by the lambda is the one
     * dismissed.
     */
    public static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void showInfoDialog(String title, String text) {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.wifi_info_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        RelativeLayout closeButton = dialogView.findViewById(ViewIds.f3);
        TextView titleView = dialogView.findViewById(ViewIds.e3);
        TextView messageView = dialogView.findViewById(ViewIds.Y2);
        TextView labelView = dialogView.findViewById(ViewIds.g3);
        messageView.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.p0).setBackgroundColor(getConfig().getPrimaryColor());
        closeButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        titleView.setText(title);
        labelView.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.V).setVisibility(View.GONE);
        closeButton.setOnClickListener(view -> dismissDialog(dialog, view));
        // Newlines are replaced with a decoded string before parsing, because HTML parsing
        // collapses raw newlines into spaces.
        messageView.setText(Html.fromHtml(text.replace("\n", StringDecoder.decode("", ""))));
        dialog.setView(dialogView);
        // With cancelling disabled, back and outside touches do nothing, so the close button is
        // the only way out.
        dialog.setCancelable(false);
        // The animation style is set on the window attributes before show so the opening
        // transition uses it.
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.DialogAnimation;
        dialog.show();
    }

    public void restartActivity() {
        this.recreate();
    }
}
