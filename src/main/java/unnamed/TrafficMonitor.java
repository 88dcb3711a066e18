/*
 * Keeps one process-wide Tracker, created eagerly with the class. Its in and out totals start at
 * zero and return to zero on reset.
 */
package unnamed;

/** Holds the traffic counts of the current connection. */
public class TrafficMonitor {

    public static final TrafficMonitor instance = new TrafficMonitor();
    public final Tracker tracker = new Tracker();

    public static TrafficMonitor getInstance() {
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {
        public long inTotal, outTotal;

        public synchronized void reset() {
            inTotal = 0;
            outTotal = 0;
        }
    }
}
