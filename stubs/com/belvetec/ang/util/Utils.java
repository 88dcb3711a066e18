// Stand-in for the V2Ray core's service helpers (the V2Ray engine is not rebuilt here). It records that the
// core was started or stopped; no proxy runs.
package com.belvetec.ang.util;

import android.content.Context;

public class Utils {

    public static volatile boolean running;

    public static void startV2RayService(Context context) {
        running = true;
    }

    public static void stopV2RayVService(Context context) {
        running = false;
    }
}
