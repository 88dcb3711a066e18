package unnamed;

import android.content.Context;
import android.util.Log;

/** Puts the stack trace of an uncaught exception into the app's log, then lets the former handler act. */
public class CrashReporter {

    public static void install(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Logger.logError(Log.getStackTraceString(e));
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
