package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The log and state rules that the services' notifications follow. The connected and disconnected states are both
 * hidden (""), so every reported state counts as connected; the disconnected branch cannot be told apart.
 */
public class LoggerTest {

    @After
    public void reset() {
        Logger.clear();
        Logger.update(Logger.stateDisconnected, "", ConnectionType.IDLE);
        Logger.enabled = false;
    }

    @Test
    public void reportedStatesReachTheListenersAndTheLogKeepsItsLastEntries() {
        List<Object[]> seen = new ArrayList<>();
        Logger.ConnectionListener listener = (state, message, resId, type) -> seen.add(new Object[]{state, message, resId, type});
        Logger.addConnectionListener(listener);
        Logger.logTagged(Logger.stateConnected, "up");
        assertTrue(Logger.isEnabled());
        assertArrayEquals(new Object[]{Logger.stateConnected, "up", ResourceIds.connected, ConnectionType.ACTIVE}, seen.get(0));
        assertEquals("up", Logger.entries.getLast().message);

        // the process stopped: same state and message, no traffic carried
        Logger.logStop();
        assertArrayEquals(new Object[]{Logger.stateConnected, "up", ResourceIds.connected, ConnectionType.IDLE}, seen.get(1));
        assertEquals(ConnectionType.IDLE, Logger.lastType);

        Logger.removeConnectionListener(listener);
        Logger.logTagged(Logger.stateConnected, "again");
        assertEquals(2, seen.size());

        Logger.clear();
        for (int i = 0; i < Logger.maxEntries + 5; i++) {
            Logger.log("m" + i);
        }
        assertEquals(Logger.maxEntries, Logger.entries.size());
        assertEquals("m5", Logger.entries.getFirst().message);
    }
}
