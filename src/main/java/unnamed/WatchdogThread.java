package unnamed;

import android.content.Context;

/** Checks at a fixed interval that the connection is still wanted and calls its callback once it is not. */
public class WatchdogThread extends Thread {

    public static final long intervalMillis = 5 * 1000;

    public final Context context;
    public final Runnable callback;
    public volatile boolean cancelled = false;

    public WatchdogThread(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    public boolean check() {
        return Logger.isEnabled();
    }

    @Override
    public void run() {
        try {
            while (!cancelled) {
                Thread.sleep(intervalMillis);
                if (!cancelled && !check()) {
                    callback.run();
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
