/*
 * Keeps a bounded in-memory log and the last reported connection state in static fields shared by
 * the whole process. Every log method ends in add(), which stores a StatusMessage and drops the
 * oldest entry past maxEntries. logTagged derives the connection type and the enabled flag from a
 * state string. It then goes through update(), which records state, message and type and tells
 * each connection listener, with a string resource chosen by stateResource. Traffic listeners are
 * only registered and removed here.
 */
package unnamed;

import java.util.LinkedList;
import java.util.Vector;

/**
 * The app's log and connection state: keeps the log entries, the last state that was reported and the
 * listeners that follow the state and the traffic counts.
 */
public class Logger {

    /**
     * add() removes one entry from the front after each insert that passes this bound, so the list
     * never holds more than 1000.
     */
    public static final int maxEntries = 1000;
    public static final String stateConnected = StringDecoder.decode("", "");
    public static final String stateDisconnected = StringDecoder.decode("", "");
    public static final byte[] knownSignatureA = StringDecoder.decode("", "").getBytes();
    public static final byte[] knownSignatureB = StringDecoder.decode("", "").getBytes();

    public static final LinkedList<StatusMessage> entries = new LinkedList<>();
    public static final Vector<TrafficListener> trafficListeners = new Vector<>();
    public static final Vector<ConnectionListener> connectionListeners = new Vector<>();

    public static String lastState = stateDisconnected;
    public static String lastMessage = "";
    /**
     * Read without locking by TunnelThread's wait loop, hence volatile; enabled is likewise read
     * from WatchdogThread through isEnabled.
     */
    public static volatile ConnectionType lastType = ConnectionType.IDLE;
    public static volatile boolean enabled = false;

    public enum ErrorCode {
        INFO(2), ERROR(-2), WARNING(1), DEBUG(4), UNKNOWN(0);

        public final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A linear search over the five codes; a value matching none, e.g. 3, yields UNKNOWN
         * rather than null.
         */
        public static ErrorCode fromValue(int value) {
            for (ErrorCode code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }
    }

    public interface TrafficListener {
        void updateByteCounts(long inBytes, long inTotal, long outBytes, long outTotal);
    }

    public interface ConnectionListener {
        void onConnectionUpdate(String level, String message, int resId, ConnectionType type);
    }

    /**
     * Synchronized, as is clear(), so appends and trimming on the shared LinkedList do not
     * interleave. Each insert adds one entry and removes at most one, so the bound holds.
     */
    public static synchronized void add(ErrorCode type, String message) {
        entries.add(new StatusMessage(type, message));
        if (entries.size() > maxEntries) {
            entries.removeFirst();
        }
    }

    public static void log(String message) {
        add(ErrorCode.INFO, message);
    }

    public static void log(String state, String message) {
        logTagged(state, message);
    }

    public static void write(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        log(message);
    }

    public static void logLabeled(String label, String message) {
        log(label + message);
    }

    public static void logError(String message) {
        add(ErrorCode.ERROR, message);
    }

    public static void warn(String tag, String message) {
        add(ErrorCode.WARNING, tag + ": " + message);
    }

    // Records a new connection state: the connected state makes the connection active, the
    // disconnected state ends it, any other state keeps it going.
    public static void logTagged(String state, String message) {
        ConnectionType type = state.equals(stateConnected) ? ConnectionType.ACTIVE : ConnectionType.IDLE;
        // enabled is true for every state but the disconnected one. For example, a connecting
        // state gives type IDLE yet enabled true, so WatchdogThread keeps waiting.
        enabled = type == ConnectionType.ACTIVE || !state.equals(stateDisconnected);
        log(message);
        update(state, message, type);
    }

    // The running process stopped: the state stays, but no traffic is carried any more.
    public static void logStop() {
        update(lastState, lastMessage, ConnectionType.IDLE);
    }

    public static void update(String state, String message, ConnectionType type) {
        lastState = state;
        lastMessage = message;
        lastType = type;
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException on the Vector.
        for (ConnectionListener listener : connectionListeners.toArray(new ConnectionListener[0])) {
            listener.onConnectionUpdate(state, message, stateResource(state), type);
        }
    }

    public static String currentState() {
        return lastState;
    }

    /**
     * The connected state maps to the connected text and the disconnected state to the
     * disconnected text; any other state maps to the connecting text.
     */
    public static int stateResource(String state) {
        if (state.equals(stateConnected)) {
            return ResourceIds.connected;
        }
        return state.equals(stateDisconnected) ? ResourceIds.disconnected : ResourceIds.connecting;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * isActive, isDebug and isLocked all report the same enabled flag that logTagged sets.
     */
    public static boolean isActive() {
        return isEnabled();
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static boolean isLocked() {
        return isEnabled();
    }

    public static synchronized void clear() {
        entries.clear();
    }

    public static void resetLogs() {
        clear();
    }

    public static void addTrafficListener(TrafficListener listener) {
        trafficListeners.add(listener);
    }

    public static void removeTrafficListener(TrafficListener listener) {
        trafficListeners.remove(listener);
    }

    public static void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public static void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }
}
