/*
 * Runs an Android foreground service that listens on a TCP port and passes each accepted
 * connection to a ProxyClient thread. onStartCommand reads the port from the intent, posts an
 * ongoing notification that opens the wifiTethering screen, and then calls startServer, which
 * stops any earlier listener before starting a new daemon listener. The static running flag is set
 * on start and cleared by onDestroy or when the current listener's loop ends. The listener field
 * lets a thread tell whether it has been replaced.
 */
package app.pridevex.vpncore.mountainsshvpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.mountainsshvpn.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.BackgroundRes;
import unnamed.StringDecoder;
import unnamed.ProxyClient;

public class ProxyService extends Service {
    /**
     * Static, so other code can read it without a reference to the service.
     */
    public static boolean running = false;

    public final String label = StringDecoder.decode("", "");
    public int port;

    public class ListenerThread extends Thread {
        public final int port;
        /**
         * Volatile because run() assigns it on the listener thread while interrupt() reads it from
         * the thread that stops the listener.
         */
        public volatile ServerSocket server;

        public ListenerThread(int port) {
            this.port = port;
        }

        // Closing the socket ends the waiting accept, so the port is free once the service stops
        @Override
        public void interrupt() {
            super.interrupt();
            try {
                if (server != null) server.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                // If the port cannot be bound, the IOException is caught below and the finally
                // block clears running.
                server = new ServerSocket(port);

                // Accept connections and hand each one to its own client thread
                while (!Thread.interrupted()) {
                    Socket s = server.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    ProxyClient client = new ProxyClient(s);
                    client.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // A stop that came before the socket was bound ends the loop at once: the port is freed here too
                try {
                    if (server != null) server.close();
                } catch (IOException ignored) {
                }
                // After startServer replaces the listener, the old thread's finally block still
                // runs. Without this check it could reset the flag that was just set for the new
                // listener.
                if (listener == this) running = false;
            }
        }
    }

    public final void startServer() {
        // A second start command, for example with another port, must not leave the old thread
        // holding its socket.
        stopServer();
        listener = new ListenerThread(port);
        listener.setDaemon(true);
        // Set before start so that readers never see false while the thread is still launching.
        running = true;
        listener.start();
    }

    public final void stopServer() {
        if (listener != null) listener.interrupt();
    }

    public ListenerThread listener;

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The stop runs on a new thread, so running is cleared below without waiting for it.
        new Thread(() -> {
            stopServer();
        }).start();
        running = false;
        super.onDestroy();
        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String portExtraKey = StringDecoder.decode("", "");
        // A missing port extra, or a null intent after the system restarts the service, gives port
        // 8080.
        port = intent != null ? intent.getIntExtra(portExtraKey, 8080) : 8080;

        String channelId = getPackageName();
        Intent notificationIntent = new Intent(this, wifiTethering.class);
        // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // set there. Older versions get no flags.
        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Notification channels exist only from Android 8 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = StringDecoder.decode("", "");

            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
            notificationManager.createNotificationChannel(notificationChannel);

        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(BackgroundRes.notificationIcon)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pi)
                .build();

        // Puts the service in the foreground with notification id 1 before the listener opens.
        startForeground(1, notification);
        startServer();

        // The base Service result asks the system to restart the service, which is why the intent
        // can be null above.
        return super.onStartCommand(intent, flags, startId);
    }
}
