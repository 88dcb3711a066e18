package app.pridevex.vpncore.mountainsshvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.pridevex.vpncore.mountainsshvpn.activities.SplashActivity;

/**
 * Starts the app as Android would under Robolectric: the Application from the manifest (Robolectric creates it),
 * the launcher activity, its main looper, then each activity that it hands on to.
 */
public final class AppStart {

    /** What stopped the last activity's start, if anything did (with hidden strings, keys collide). */
    public static RuntimeException stopped;

    private AppStart() {
    }

    /** Launches SplashActivity and runs its looper until it hands on; returns the activity that it started. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash);
    }

    /**
     * Creates, starts and resumes the activity that {@code from} started last, as the host would. Where its start
     * throws, the activity is handed back as far as it got and the exception is kept in {@link #stopped}.
     */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stopped = null;
            try {
                controller.setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                stopped = e;
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows: each visible view's class and, for text views, its text. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        if (stopped != null) {
            out.append("  (its start stopped: ").append(stopped);
            for (StackTraceElement frame : stopped.getStackTrace()) {
                if (!frame.getClassName().startsWith("android") && !frame.getClassName().startsWith("java")) {
                    out.append(" at ").append(frame);
                    break;
                }
            }
            out.append(")\n");
        }
        describe(activity.getWindow().getDecorView(), "  ", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
