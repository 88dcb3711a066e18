/*
 * Decides on a background thread whether the device's mobile network counts as restricted. It is
 * restricted when the operator's country code is one of four decoded values, or when the operator
 * name is empty or a decoded marker and PrideVexService.isValidBuild() is true. checkAsync makes a
 * one-thread executor, and checkAndNotify runs both checks, reports the result and shuts that
 * executor down.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NetworkChecker {

    public interface OnResultListener {
        void onResult(boolean isRestrictedMCC);
    }

    /**
     * Each call makes its own executor, and the listener is called on that worker thread, not the
     * main thread.
     */
    public static void checkAsync(final Context context, final OnResultListener listener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(() -> checkAndNotify(context, listener, executor));
    }

    public static boolean isInRestrictedMcc(Context context) {
        boolean isRestricted = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode("", ""));
        if (tm != null) {
            String networkOperator = tm.getNetworkOperator();
            // The network operator string begins with the three-digit mobile country code; for
            // "12345" the code compared is "123". A null or shorter string leaves the result
            // false.
            if (networkOperator != null && networkOperator.length() >= 3) {
                String mcc = networkOperator.substring(0, 3);

                if (mcc.equals(StringDecoder.decode("", ""))
                        || mcc.equals(StringDecoder.decode("", ""))
                        || mcc.equals(StringDecoder.decode("", ""))
                        || mcc.equals(StringDecoder.decode("", ""))) {
                    isRestricted = true;
                }
            }
        }

        return isRestricted;
    }

    public static boolean hasNoOperator(Context context) {
        boolean isNoOperator = false;

        TelephonyManager telephonyManager =
                (TelephonyManager)context.getSystemService(StringDecoder.decode("", ""));
        // Starts empty, so a missing TelephonyManager counts as having no operator.
        String networkOperator = "";

        if (telephonyManager != null) {
            networkOperator = telephonyManager.getNetworkOperatorName();
        }

        // Only an empty or matching operator name leaves the answer to isValidBuild(); any other
        // name returns false.
        if (StringDecoder.decode("", "").equals(networkOperator) || networkOperator.isEmpty()) {
            isNoOperator = PrideVexService.isValidBuild();
        }

        return isNoOperator;
    }

    public static void checkAndNotify(Context context, OnResultListener listener, ExecutorService executor) {
        boolean isRestricted = false;
        try {
            // hasNoOperator runs only when the country-code check is false.
            isRestricted = isInRestrictedMcc(context) || hasNoOperator(context);
        } catch (Exception e) {
            // The rethrown exception ends the task before the listener or shutdown runs; submit()
            // keeps it in a Future nobody reads.
            throw new RuntimeException(e);
        }

        if (listener != null) {
            listener.onResult(isRestricted);
        }
        // The executor is passed in so the task can shut down its own executor after reporting,
        // letting the worker thread end.
        executor.shutdown();
    }
}
