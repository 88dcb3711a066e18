/*
 * Runs a VPN session as a foreground service. onStartCommand dispatches on the intent action to
 * start, stop, retry and related commands, and the start path shows an ongoing notification, sets
 * the static running flags, takes a partial wake lock and lets updateStatus pick a connection step
 * by connection type. Each step is sent as a message code to a Handler whose callback,
 * handleMessage, runs the OpenVPN starter, starts the V2Ray service or starts one of several
 * helper threads. shutdown clears the flags, releases the wake lock, stops the tunnel services and
 * interrupts the threads, then removes the notification on a background thread. Logger listener
 * callbacks rewrite the notification with state and traffic counts, and the static connectionType
 * and statusMessage fields carry state between these calls.
 */
package app.pridevex.vpncore.mountainsshvpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import app.pridevex.vpncore.mountainsshvpn.activities.OpenVPNClient;

import com.belvetec.ang.util.SpeedtestUtil;
import com.belvetec.ang.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;

import unnamed.BackgroundRes;
import unnamed.ConnectionType;
import unnamed.CoreProcessThread;
import unnamed.ResourceIds;
import unnamed.SettingsManager;
import unnamed.SettingsStrings;
import unnamed.TrafficMonitor;
import unnamed.TunnelThread;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.CommandHttpClient;
import unnamed.StringDecoder;
import unnamed.ResponseParser;
import unnamed.WatchdogThread;

public class PrideVexService extends Service implements Handler.Callback, SettingsStrings, Logger.TrafficListener, Logger.ConnectionListener {

    /**
     * Action constants that onStartCommand compares against incoming intents; ACTION_STOP and
     * ACTION_RETRY are also packed into the notification buttons, so pressing one routes back into
     * onStartCommand.
     */
    public static final String ACTION_START = StringDecoder.decode("", "");
    public static final String ACTION_STOP = StringDecoder.decode("", "");
    public static final String ACTION_RETRY = StringDecoder.decode("", "");
    /**
     * The same id names the notification channel created on Android O and later and is passed to
     * every builder.
     */
    public static final String CHANNEL_ID = StringDecoder.decode("", "");
    public static final String ACTION_SHOW_OPENVPN = StringDecoder.decode("", "");
    /**
     * Process-wide flags: shutdown sets isRunning false and isStopped true, the start action sets
     * the reverse, and trafficStatsEnabled follows onConnectionUpdate, turning true only for
     * ACTIVE updates.
     */
    public static boolean isRunning = false, isStopped = false, trafficStatsEnabled = false;
    /**
     * connectionType is reloaded from settings on every intent that carries an action;
     * statusMessage holds a reason taken from extras or set by the start and retry branches, and
     * several methods call equals on both, so they must already be assigned.
     */
    public static String connectionType, statusMessage;
    /**
     * The one id passed to notify, startForeground and cancel, so each update replaces the same
     * foreground notification.
     */
    public final int notificationId = 123;
    public NotificationManager notificationManager;
    public PowerManager.WakeLock wakeLock;
    /**
     * Handler message codes 0 to 4 that handleMessage maps to a step; pingCount counts iterations
     * of the ping loop and is reset to 0 when the loop starts and ends.
     */
    public int openVpnWhat = 0, watchdogWhat = 1, v2rayWhat = 2, restartWhat = 3, timeoutWhat = 4, pingCount = 0;
    /**
     * Each helper-thread field below holds at most one live thread: its starter interrupts and
     * replaces the previous one, and stopThreads interrupts and clears all four.
     */
    public Thread pingThread;
    public WatchdogThread watchdogThread;
    public CoreProcessThread monitorThread;
    public TunnelThread timeoutThread;
    public Handler handler;
    /**
     * Stays null until showForegroundNotification runs; updateNotification does nothing while it
     * is null.
     */
    public NotificationCompat.Builder notificationBuilder = null;
    public SettingsManager appSettings;
    public SharedPreferences prefs;
    public CommandHttpClient connectionChecker;
    /**
     * Called for openVpnWhat without a null check, so setListener must run before that message is
     * handled.
     */
    public OpenVpnStarter listener;

    /**
     * The guard used throughout: true only while the service flag is set and Logger reports
     * enabled.
     */
    public static boolean isActive() {
        return isRunning && Logger.isEnabled();
    }

    /**
     * Any exception from the check yields true.
     */
    public static boolean isDeviceSupported() {
        try {
            return ResponseParser.isValid();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isAuthorized() {
        return af();
    }

    public static boolean isValidBuild() {
        return ef();
    }

    /**
     * Same result as isAuthorized, except that an exception yields true instead of propagating.
     */
    public static boolean isAuthorizedSafe() {
        try {
            return isAuthorized();
        } catch (Exception e) {
            return true;
        }
    }

    private static native boolean af();

    private static native boolean ef();

    /**
     * Picks one of two suffixes after the settings string by whether connectionType equals a
     * constant, then appends the cached settings string; a null connectionType throws here.
     */
    public final String buildNotificationText() {
        return (connectionType.equals(StringDecoder.decode("", "")) ? appSettings.getStringUnkeyed2() + StringDecoder.decode("", "") : appSettings.getStringUnkeyed2() + StringDecoder.decode("", "")) + appSettings.getStringCachedSettings();
    }

    /**
     * ACTIVE maps to the active icon and every other type to the idle icon.
     */
    public final int resolveIcon(ConnectionType type) {
        return type.equals(ConnectionType.ACTIVE) ? BackgroundRes.iconActive : BackgroundRes.iconIdle;
    }

    // Sets builder options through reflection so missing methods are ignored
    public final void applyNotificationFlags(NotificationCompat.Builder builder) {
        try {
            // Looks up a one-int-argument setter by name; a lookup failure jumps to the catch, so
            // the boolean setter below is skipped as well.
            Method intSetter = builder.getClass().getMethod(StringDecoder.decode("", ""), int.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The value 2 is passed only on Android N and later.
                intSetter.invoke(builder, 2);
            }
            Method booleanSetter = builder.getClass().getMethod(StringDecoder.decode("", ""), boolean.class);
            booleanSetter.invoke(builder, true);
        } catch (NoSuchMethodException | IllegalArgumentException |
                 InvocationTargetException | IllegalAccessException ignored) {
        }
    }

    /**
     * Unregistering both Logger listeners stops traffic and state callbacks from rebuilding the
     * notification after it is cancelled; stopInBackground runs this off the calling thread.
     */
    public final void stopForegroundNotification() {
        stopForeground(true);
        notificationManager.cancel(notificationId);
        Logger.removeTrafficListener(this);
        Logger.removeConnectionListener(this);
    }

    public final void onTimeout() {
        // Completion callback of the timeout thread; it ends the whole session, not just the
        // thread.
        shutdown();
    }

    /**
     * Applied last in showForegroundNotification, after the actions and reflective flags.
     */
    public final void configureNotification(NotificationCompat.Builder builder) {
        builder.setCategory(StringDecoder.decode("", ""));
        builder.setAutoCancel(true);
    }

    /**
     * Retry path; it does nothing once shutdown has set isStopped or while isActive is false.
     */
    public final void startConnection() {
        if (!isStopped && isActive()) {
            String errorMessage = null;
            // These two connection types get an error status at once, with no restart attempted.
            if (Objects.equals(connectionType, StringDecoder.decode("", "")) || Objects.equals(connectionType, StringDecoder.decode("", ""))) {
                errorMessage = StringDecoder.decode("", "");
            } else {
                // Stops the tunnel service and V2Ray first, so every retry begins from a stopped
                // state.
                startVpnService(false);
                Utils.stopV2RayVService(PrideVexService.this);

                if (AppUtils.isNetworkAvailable(PrideVexService.this)) {
                    // When notifications are disabled nothing further happens and no error is
                    // shown, because errorMessage stays null.
                    if (AppUtils.isNetworkAvailable(PrideVexService.this) && appSettings.isNotificationsEnabled()) {
                        if (statusMessage.equals(getResources().getString(ResourceIds.noNetwork))) {
                            Logger.logTagged(StringDecoder.decode("", ""), getResources().getString(ResourceIds.noNetwork));
                        }
                        if (statusMessage.equals(getResources().getString(ResourceIds.retryReason))) {
                            Logger.logTagged(StringDecoder.decode("", ""), getResources().getString(ResourceIds.retryReason));
                        }
                        if (statusMessage.equals(getResources().getString(ResourceIds.reconnecting))) {
                            Logger.logTagged(StringDecoder.decode("", ""), getResources().getString(ResourceIds.reconnecting));
                        }
                        // An empty reason, as set by the start action, falls back to the
                        // reconnecting text.
                        showStatus(statusMessage.isEmpty() ? getResources().getString(ResourceIds.reconnecting) : statusMessage);
                        try {
                            if (connectionType.equals(StringDecoder.decode("", ""))) {
                                showStatus(getResources().getString(ResourceIds.tunnelStarting));
                                showStatus(getResources().getString(ResourceIds.coreStarting));
                                showStatus(getResources().getString(ResourceIds.coreWaiting));
                                // restartWhat starts a fresh monitor thread, and its exit callback
                                // can trigger further restarts through checkConnectionStatus.
                                handler.sendEmptyMessage(restartWhat);
                            } else if (connectionType.equals(StringDecoder.decode("", ""))) {
                                showStatus(getResources().getString(ResourceIds.tunnelStarting));
                                showStatus(getResources().getString(ResourceIds.coreStarting));
                                showStatus(getResources().getString(ResourceIds.coreWaiting));
                                handler.sendEmptyMessage(v2rayWhat);
                            } else if (connectionType.equals(StringDecoder.decode("", ""))
                                    || connectionType.equals(StringDecoder.decode("", ""))) {
                                // For these two types the retry only cancels the watchdog; no new
                                // connection step is sent.
                                if (watchdogThread != null) {
                                    watchdogThread.cancel();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while dispatching ends the session rather than leaving
                            // it half restarted.
                            shutdown();
                        }
                    }

                } else {
                    errorMessage = getResources().getString(ResourceIds.noNetwork);
                    Logger.logTagged(StringDecoder.decode("", ""), getResources().getString(ResourceIds.noNetwork));
                }
            }

            // Set only by the excluded-type and no-network branches.
            if (errorMessage != null) {
                showStatus(errorMessage);
            }
        }
    }

    public final void scheduleChecks() {
        // The subscription check always runs 15 seconds after this call; the start path calls this
        // 8 seconds after start, so the check comes about 23 seconds in.
        new Handler().postDelayed(this::verifySubscription, 15 * 1000);
        // The timed shutdown needs the setting, a key match now and an active session; at 90
        // seconds, about 98 seconds after start, the key match is tested again before shutting
        // down.
        if (appSettings.isTimedCheckEnabled() && appSettings.isKeyMatching()) {
            if (isActive()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getAppSettings(PrideVexService.this).isKeyMatching()) {
                            shutdownService(PrideVexService.this);
                        }
                    }
                }, 90 * 1000);
            }
        }
    }

    public void setListener(OpenVpnStarter listener) {
        this.listener = listener;
    }

    public final void acquireWakeLock() {
        // Acquired at most once while the field is non-null; releaseWakeLock clears it so the next
        // start can take a new one.
        if (wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                // A partial wake lock keeps the CPU running with the screen off, and it is
                // acquired with no timeout, so it stays held until releaseWakeLock runs from
                // shutdown.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode("", ""));
                wakeLock.acquire();
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            } catch (Exception ex) {
                StringDecoder.decode("", "");
                String msg = StringDecoder.decode("", "");
                msg += ex.getMessage();
            }
        }
    }

    public final void startTimeoutThread() {
        // Interrupts any earlier timeout thread before replacing it, so only one can call
        // onTimeout.
        if (timeoutThread != null) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }

        timeoutThread = new TunnelThread(this, () -> onTimeout());
        timeoutThread.start();
    }

    /**
     * Only while active: sets a preference flag to true and starts the ping loop, logging any
     * failure instead of throwing.
     */
    public final void enableAutoRestart() {
        if (isActive()) {
            prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
            try {
                startPingLoop();
            } catch (Exception ex) {
                Logger.log(StringDecoder.decode("", "") + ex.getMessage());
            }
        }
    }

    public final void startPingLoop() throws Exception {
        pingCount = 0;
        // Read once here and captured by the thread, so later interval changes do not change how
        // long the loop sleeps.
        int intPingTime = appSettings.getPingInterval();

        if (!isActive()) {
            // Refuses to start the loop when no session is active; enableAutoRestart catches this
            // and logs it.
            throw new Exception();
        }

        Logger.log(StringDecoder.decode("", ""));

        pingThread = new Thread() {
            // One iteration: measures the ping, logs one of two messages, clears the preference
            // flag, then waits for the interval.
            public final synchronized void pingOnce() throws InterruptedException {
                try {
                    long ping = SpeedtestUtil.getPing(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")), String.valueOf(appSettings.getPingInterval()));
                    String pingMessage;
                    // Values under 400 that are not 0, 1 or -1 take the first message; for example
                    // 120 does, while 450 or -1 take the second.
                    if ((ping < 400) && (ping != 0) && (ping != 1) && (ping != -1)) {
                        pingMessage = StringDecoder.decode("", "") + ping + StringDecoder.decode("", "");
                    } else {
                        pingMessage = StringDecoder.decode("", "") + ping + StringDecoder.decode("", "");
                    }

                    // Cleared after each ping attempt that does not throw, which the stop check in
                    // run reads on the next pass.
                    prefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
                    Logger.log(pingMessage);
                } catch (Exception e) {
                    StringDecoder.decode("", "");
                    StringDecoder.decode("", "");
                }

                // An interval of 0 returns with no pause, 5 sleeps 5000 ms, and a negative value
                // throws to end the loop.
                if (intPingTime == 0) {
                    return;
                } else if (intPingTime > 0) {
                    Thread.sleep(intPingTime * 1000L);
                } else {
                    Logger.log(StringDecoder.decode("", ""));
                    throw new InterruptedException();
                }
            }

            @Override
            public void run() {
                boolean noStatus;
                // Runs until shutdown clears isRunning, an interrupt or a negative interval breaks
                // out, or the count limit is hit.
                while (isActive()) {
                    pingCount++;

                    noStatus = prefs.getBoolean(StringDecoder.decode("", ""), false);
                    // Stops only when the flag is set and pingCount equals the limit parsed from
                    // the stored string, for example on the third pass when the limit is 3.
                    if (noStatus && pingCount == Integer.parseInt(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")))) {
                        Logger.log(StringDecoder.decode("", ""));
                        pingThread.interrupt();
                        pingThread = null;
                        break;
                    }

                    try {
                        pingOnce();
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
                // On exit, resets the count and sets the flag back to true, as enableAutoRestart
                // does.
                pingCount = 0;
                prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
                Logger.log(StringDecoder.decode("", ""));
            }
        };

        pingThread.start();
    }

    public final void updateStatus() {
        // Start path dispatch, run once after the notification and wake lock are set up.
        Logger.logTagged(StringDecoder.decode("", ""), getResources().getString(ResourceIds.connecting));
        if (isActive()) {
            // Because && binds tighter than ||, this reads as (first type and tunnel mode 3) or
            // (second type and tunnel mode 4); both cases start the timeout thread.
            if (connectionType.equals(StringDecoder.decode("", "")) && appSettings.getTunnelMode() == 3 || connectionType.equals(StringDecoder.decode("", "")) && appSettings.getTunnelMode() == 4) {
                showStatus(getResources().getString(ResourceIds.connecting));
                handler.sendEmptyMessage(timeoutWhat);
            } else if (connectionType.equals(StringDecoder.decode("", ""))
                    || connectionType.equals(StringDecoder.decode("", ""))) {
                showStatus(getResources().getString(ResourceIds.connecting));
                handler.sendEmptyMessage(watchdogWhat);
            } else if (connectionType.equals(StringDecoder.decode("", ""))) {
                showStatus(getResources().getString(ResourceIds.connecting));
                showStatus(getResources().getString(ResourceIds.tunnelStarting));
                showStatus(getResources().getString(ResourceIds.coreStarting));
                showStatus(getResources().getString(ResourceIds.coreWaiting));
                handler.sendEmptyMessage(restartWhat);
            } else if (connectionType.equals(StringDecoder.decode("", ""))) {
                showStatus(getResources().getString(ResourceIds.connecting));
                showStatus(getResources().getString(ResourceIds.tunnelStarting));
                showStatus(getResources().getString(ResourceIds.coreStarting));
                showStatus(getResources().getString(ResourceIds.coreWaiting));
                handler.sendEmptyMessage(v2rayWhat);
            } else {
                // Every other type sends timeoutWhat when the setting asks for it and openVpnWhat
                // otherwise.
                handler.sendEmptyMessage(appSettings.shouldShowNetwork() ? timeoutWhat : openVpnWhat);
            }
        }
    }

    public final void startWatchdog() {
        // Replaces any running watchdog; when the watchdog fires, the whole session shuts down.
        if (watchdogThread != null) {
            watchdogThread.interrupt();
            watchdogThread = null;
        }
        watchdogThread = new WatchdogThread(this, () -> shutdown());
        watchdogThread.start();
    }

    public final void startMonitor() {
        // Copies the field into a local first, so the old monitor is interrupted even though the
        // field is cleared and reassigned.
        CoreProcessThread oldMonitor = this.monitorThread;
        if (oldMonitor != null) {
            oldMonitor.interrupt();
            this.monitorThread = null;
        }

        this.monitorThread = new CoreProcessThread(
                this, new CoreProcessThread.OnExitListener() {
            @Override
            public void onExit() {
                // When the monitored process exits, checkConnectionStatus may send restartWhat
                // again, which starts another monitor and so keeps that connection type
                // restarting.
                checkConnectionStatus();
            }
        }
        );
        this.monitorThread.start();
    }

    public final void showForegroundNotification() {
        // A fresh builder replaces any previous one; updateNotification later mutates this same
        // instance.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getResources().getString(ResourceIds.channelName), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getResources().getString(ResourceIds.channelDescription));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        // The title starts as a prefix plus the connecting text; ongoing and alert-once keep later
        // updates silent and the notification undismissable.
        notificationBuilder.setContentIntent(SettingsManager.getLaunchPendingIntent(this)).setSmallIcon(BackgroundRes.iconIdle).setLargeIcon(BitmapFactory.decodeResource(getResources(), BackgroundRes.appIcon)).setContentText(buildNotificationText()).setContentTitle(StringDecoder.decode("", "") + getResources().getString(ResourceIds.connecting)).setOngoing(true).setOnlyAlertOnce(true).setWhen((new Date()).getTime()).setPriority(NotificationCompat.PRIORITY_DEFAULT);
        attachNotificationActions(notificationBuilder);
        applyNotificationFlags(notificationBuilder);
        configureNotification(notificationBuilder);
        Notification notification = notificationBuilder.build();
        // The only place notificationManager is null-checked; other methods call it directly.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }

        // Called early in the start path, before the running flags, wake lock and connection
        // steps.
        startForeground(notificationId, notification);
    }

    public final void stopThreads() {
        // Each thread is stopped in its own try block, so a failure on one does not skip the rest;
        // shutdown runs this on a separate thread.
        try {
            if (pingThread != null) {
                pingThread.interrupt();
                pingThread = null;
            }
        } catch (Exception e) {
        }

        try {
            if (watchdogThread != null) {
                watchdogThread.interrupt();
                watchdogThread = null;
            }
        } catch (Exception e) {
        }

        try {
            if (monitorThread != null) {
                monitorThread.interrupt();
                monitorThread = null;
            }
        } catch (Exception e) {
        }

        try {
            if (timeoutThread != null) {
                timeoutThread.interrupt();
                timeoutThread = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exit callback of the monitor thread; only the two restartable types send a step again, other
     * types do nothing.
     */
    public final void checkConnectionStatus() {
        if (!isStopped && isActive()) {
            if (!AppUtils.isNetworkAvailable(PrideVexService.this)) {
                // Without network, only a status is shown and no restart is scheduled until
                // another retry arrives.
                showStatus(getResources().getString(ResourceIds.noNetwork));
            } else {
                try {
                    if (connectionType.equals(StringDecoder.decode("", ""))) {
                        showStatus(getResources().getString(ResourceIds.tunnelStarting));
                        showStatus(getResources().getString(ResourceIds.coreStarting));
                        showStatus(getResources().getString(ResourceIds.coreWaiting));
                        handler.sendEmptyMessage(restartWhat);
                    } else if (connectionType.equals(StringDecoder.decode("", ""))) {
                        showStatus(getResources().getString(ResourceIds.tunnelStarting));
                        showStatus(getResources().getString(ResourceIds.coreStarting));
                        showStatus(getResources().getString(ResourceIds.coreWaiting));
                        handler.sendEmptyMessage(v2rayWhat);
                    }
                } catch (Exception e) {
                    shutdown();
                }
            }
        }
    }

    public final void releaseWakeLock() {
        try {
            // Releases only a held lock, and clearing the field lets acquireWakeLock create a new
            // one next time.
            if (wakeLock != null && wakeLock.isHeld()) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception ex) {
            StringDecoder.decode("", "");
            ex.toString();
        }
    }

    /**
     * Does nothing until showForegroundNotification has created the builder.
     */
    public final void updateNotification(String msg, ConnectionType type) {
        int icon = resolveIcon(type);
        if (notificationBuilder != null) {
            if (type.equals(ConnectionType.ACTIVE)) {
                // The subtext is set only for ACTIVE and is never cleared by later non-active
                // updates.
                notificationBuilder.setSubText(getResources().getString(ResourceIds.connected));
            }
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentText(buildNotificationText());
            // With traffic stats on, the title is the message alone, so byte counts are not
            // prefixed; otherwise the constant prefix is added.
            notificationBuilder.setContentTitle(trafficStatsEnabled ? msg : StringDecoder.decode("", "") + msg);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);
            // Calling startForeground again with the same id refreshes the foreground notification
            // in place.
            startForeground(notificationId, notification);
        }
    }

    @Override
    public void updateByteCounts(long inBytes, long inTotal, long outBytes, long outTotal) {
        // Byte counts change the notification only after an ACTIVE state update has set
        // trafficStatsEnabled.
        if (trafficStatsEnabled) {
            // The four counts go in the order session in, session out, total in, total out; in
            // values pass false and out values pass true to the formatter.
            String msg = String.format(getResources().getString(ResourceIds.trafficStatus, SettingsManager.formatByteCount(inBytes, false), SettingsManager.formatByteCount(outBytes, true), SettingsManager.formatByteCount(inTotal, false), SettingsManager.formatByteCount(outTotal, true)));
            updateNotification(msg, ConnectionType.ACTIVE);
        }
    }

    @Override
    public void onConnectionUpdate(String level, String message, int resId, ConnectionType type) {
        // The level, message and resId arguments are ignored; the title comes from Logger's
        // current state.
        String msg = getString(Logger.stateResource(Logger.currentState()));
        trafficStatsEnabled = type.equals(ConnectionType.ACTIVE);
        updateNotification(msg, type);
    }

    public void startVpnService(boolean start) {
        try {
            // true and false choose between two actions; the calls shown here always pass false.
            startService(new Intent(this, VPNTunnelService.class).setAction(start ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
        } catch (Exception e) {
            showStatus(StringDecoder.decode("", ""));
        }
    }

    // Logs the message unless it contains all of the filtered values
    public void showStatus(String message) {
        // Both filter values are resolved from settings on every call.
        String firstFilteredValue = appSettings.resolveValue(SettingsStrings.pathText36);
        String secondFilteredValue = appSettings.resolveValue(SettingsStrings.pathText38);
        // Skips logging only when all three values are present; for example, a message holding
        // both settings values but not the constant is still logged.
        if (!message.contains(StringDecoder.decode("", "")) || !message.contains(firstFilteredValue) || !message.contains(secondFilteredValue)) {
            Logger.log(message.trim());
        }
    }

    public final void attachNotificationActions(NotificationCompat.Builder builder) {
        int activityFlags;
        // Android S and later require an explicit mutability flag; older versions cancel any
        // matching earlier PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activityFlags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            activityFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        // Both PendingIntents use request code 0 but carry different actions, so the system keeps
        // them as separate intents.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, new Intent(this, PrideVexService.class).setAction(ACTION_STOP), activityFlags);

        PendingIntent retryPendingIntent = PendingIntent.getService(this, 0, new Intent(this, PrideVexService.class).setAction(ACTION_RETRY), activityFlags);

        // The retry button gets the active icon and the stop button the idle icon; each delivers
        // its action back to this service.
        builder.addAction(BackgroundRes.iconActive, StringDecoder.decode("", ""), retryPendingIntent);

        builder.addAction(BackgroundRes.iconIdle, StringDecoder.decode("", ""), stopPendingIntent);

    }

    /**
     * Returned from onBind so an in-process client can call this service directly.
     */
    public class LocalBinder extends Binder {
        public PrideVexService getService() {
            return PrideVexService.this;
        }
    }

    public final void verifySubscription() {
        // Skipped without network, and also when either stored credential is empty.
        if (!AppUtils.isNetworkAvailable(PrideVexService.this)) {
            return;
        }
        String serverURL = prefs.getString(SettingsStrings.pathText57, "");
        String checkUser = prefs.getString(StringDecoder.decode("", ""), "");
        String checkPass = prefs.getString(StringDecoder.decode("", ""), "");

        if (!checkUser.isEmpty() && !checkPass.isEmpty()) {
            // Holds the device model from Build.MODEL, sent as the last field of the request.
            String android_ver = Build.MODEL;
            String openvpn_ver = OpenVPNClient.getClientVersion();
            // The request body joins the user, password, client version and device model with
            // constant separators.
            String paramsCheck = StringDecoder.decode("", "") + checkUser + StringDecoder.decode("", "") + checkPass + StringDecoder.decode("", "") + openvpn_ver + StringDecoder.decode("", "") + android_ver;

            connectionChecker = new CommandHttpClient(serverURL, paramsCheck, connectionType, isActive(), new CommandHttpClient.Callback() {
                @Override
                public void onEntry(String output, String endpointKey) {
                    try {
                        // Shuts down only when the parsed value equals the computed value; a
                        // thrown error is rethrown wrapped after the finally block closes the
                        // client.
                        String subNum = ResponseParser.parse(output);
                        if (subNum.equals(ResponseParser.compute(StringDecoder.decode("", ""), ResponseParser.transform(ResponseParser.key)))) {
                            shutdownService(PrideVexService.this);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        getConnectionChecker(PrideVexService.this).close();
                    }
                }

                @Override
                public void onStart() {
                    try {
                        // onStart and onStop both shut down the session unconditionally.
                        shutdownService(PrideVexService.this);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        getConnectionChecker(PrideVexService.this).close();
                    }
                }

                @Override
                public void onStop() {
                    try {
                        shutdownService(PrideVexService.this);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        getConnectionChecker(PrideVexService.this).close();
                    }
                }

                @Override
                public void onOutput(String details) {
                    // Output only closes the client and never changes the session.
                    getConnectionChecker(PrideVexService.this).close();
                }
            });
            connectionChecker.launchFetch();

        }
    }

    public final void shutdown() {

        if (isActive()) {
            // Logged before the flags are cleared, since isActive returns false afterwards.
            showStatus(String.format(StringDecoder.decode("", ""), getResources().getString(ResourceIds.appName), getResources().getString(ResourceIds.stopping)));
        }

        // Cleared first, so the ping loop and the isActive guards elsewhere stop on their next
        // check.
        isRunning = false;
        isStopped = true;

        releaseWakeLock();
        // Resets the shared traffic tracker so the next session's counts start from zero.
        TrafficMonitor.getInstance().getTracker().reset();
        startVpnService(false);

        try {

            // V2Ray stop failures are ignored so the rest of the teardown still runs.
            Utils.stopV2RayVService(PrideVexService.this);
        } catch (Exception e) {
        }

        // Asks OpenVPNService to act on a constant action with a true boolean extra.
        startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), true));
        new Thread(this::stopThreads).start();
        // The log tag and text depend on whether the stop reason equals the disconnect reason
        // resource.
        boolean matchesReason = Objects.equals(statusMessage, getResources().getString(ResourceIds.disconnectReason));
        Logger.logTagged(matchesReason ? StringDecoder.decode("", "") : StringDecoder.decode("", ""), getResources().getString(matchesReason ? ResourceIds.disconnectReason : ResourceIds.disconnected));

        // The notification is removed last, on a background thread, after all state is torn down.
        stopInBackground();
    }

    public final void stopInBackground() {
        new Thread(this::stopForegroundNotification).start();
    }

    /**
     * Implemented by the bound client; handleMessage calls it for openVpnWhat.
     */
    public interface OpenVpnStarter {
        void startOpenVPN();
    }

    /**
     * Static accessors that let the anonymous callbacks reach a field or method through an
     * explicit instance.
     */
    public static CommandHttpClient getConnectionChecker(PrideVexService prideVexService) {
        return prideVexService.connectionChecker;
    }

    public static SettingsManager getAppSettings(PrideVexService prideVexService) {
        return prideVexService.appSettings;
    }

    public static void shutdownService(PrideVexService prideVexService) {
        prideVexService.shutdown();
    }

    public static void runScheduledChecks(PrideVexService prideVexService) {
        prideVexService.scheduleChecks();
    }

    static {
        // Loads the native library when the class initializes, before any native method declared
        // above can run.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    // Runs the connection step requested through the handler
    @Override
    public boolean handleMessage(Message msg) {
        // Handled codes return false, so the Handler's own handleMessage also runs; unknown codes
        // return true.
        if (msg.what == openVpnWhat) {
            listener.startOpenVPN();
        } else if (msg.what == watchdogWhat) {
            startWatchdog();
        } else if (msg.what == v2rayWhat) {
            try {
                // V2Ray start failures are ignored and leave no status.
                Utils.startV2RayService(PrideVexService.this);
            } catch (Exception ex) {
            }
        } else if (msg.what == restartWhat) {
            startMonitor();
        } else if (msg.what == timeoutWhat) {
            startTimeoutThread();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder over this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Permits network calls on this thread, so network work started from the main thread does
        // not raise NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        // The handler uses the main looper with this class as its callback, so every step runs on
        // the main thread.
        handler = new Handler(this);
        prefs = PrideVexApplication.getDefaultPrefs();
        appSettings = SettingsManager.getInstance(this);
        // The manager is looked up by a constant service name.
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after START_STICKY can deliver a null intent; that and an intent without an
        // action only log a status.
        if (intent != null && intent.getAction() != null) {
            BaseBundle extras = intent.getExtras();
            String action = intent.getAction();
            appSettings = SettingsManager.getInstance(this);
            // Reloaded from settings on every command, so a changed connection type takes effect
            // on the next intent.
            connectionType = appSettings.getConnectionType();

            if (action.equals(ACTION_START)) {
                // An empty reason tells startConnection to fall back to the reconnecting text.
                statusMessage = "";
                Logger.addTrafficListener(this);
                Logger.addConnectionListener(this);

                showForegroundNotification();
                isRunning = true;
                isStopped = false;

                // Its return value is ignored.
                appSettings.shouldShowVersionWarning();

                acquireWakeLock();

                updateStatus();

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            runScheduledChecks(PrideVexService.this);
                        }
                    }
                }, 8000);
            } else if (action.equals(ACTION_STOP)) {
                if (extras != null) {
                    // The reason from extras decides which log tag and message shutdown uses.
                    statusMessage = extras.getString(StringDecoder.decode("", ""), "");
                }
                shutdown();
            } else if (action.equals(ACTION_RETRY)) {
                if (extras != null) {
                    // With extras the retry only records the reason before calling
                    // startConnection.
                    statusMessage = extras.getString(StringDecoder.decode("", ""), "");
                } else {
                    // With no network, the retry is dropped entirely.
                    if (!AppUtils.isNetworkAvailable(this))
                        return START_STICKY;

                    if (isActive()) {
                        Logger.resetLogs();
                        Logger.logTagged(StringDecoder.decode("", ""), getResources().getString(ResourceIds.reconnecting));
                    }

                    // For this type with an active session, OpenVPNService handles the retry and
                    // startConnection is skipped.
                    if (connectionType.equals(StringDecoder.decode("", "")) && isActive()) {
                        startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
                        return START_STICKY;
                    }

                    statusMessage = getResources().getString(ResourceIds.reconnecting);
                }
                startConnection();
            } else if (action.equals(StringDecoder.decode("", ""))) {
                enableAutoRestart();
            } else if (action.equals(ACTION_SHOW_OPENVPN)) {
                // Sends OpenVPNService a constant action and a true extra, then starts the timeout
                // thread.
                startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), true));
                showStatus(getResources().getString(ResourceIds.reconnecting));
                handler.sendEmptyMessage(timeoutWhat);
            } else if (action.equals(StringDecoder.decode("", ""))) {
                // This stop-like action is ignored unless the connection type matches; only then
                // does it read a reason and shut down.
                if (!connectionType.equals(StringDecoder.decode("", ""))) {
                    return START_STICKY;
                } else if (extras != null) {
                    statusMessage = extras.getString(StringDecoder.decode("", ""), "");
                }
                shutdown();
            }
        } else {
            showStatus(StringDecoder.decode("", ""));
        }

        // Every path returns START_STICKY, so the system may restart the service with a null
        // intent.
        return START_STICKY;
    }

}
