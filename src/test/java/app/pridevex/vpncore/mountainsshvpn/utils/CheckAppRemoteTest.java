package app.pridevex.vpncore.mountainsshvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote app check. Its URL comes only from the native token (absent), and startCheck first asks for the
 * connectivity service under a hidden name (none), so the fetch never runs here: these tests cover the answer's
 * parsing and the error delivery that the fetch rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckAppRemoteTest {

    private final List<String> events = new ArrayList<>();

    private CheckAppRemote check() {
        CheckAppRemote check = new CheckAppRemote(RuntimeEnvironment.getApplication(), "", false);
        check.setListener(new CheckAppRemote.ResultListener() {
            @Override
            public void onError(String message) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                events.add("error:" + message);
            }

            @Override
            public void onSuccess(boolean active, String versionName, String log, String applink, String message,
                                  boolean togleProxy, String botlink) {
                events.add(active + "|" + versionName + "|" + log + "|" + applink + "|" + message + "|" + togleProxy
                        + "|" + botlink);
            }
        });
        return check;
    }

    @Test
    public void answerForThisAppReachesListener() {
        Application app = RuntimeEnvironment.getApplication();
        // Every hidden key is "": the top-level "" holds the link, the app's entry holds one value under "".
        // The app's own values go to version, log and app link; the top-level link goes to message.
        check().handleResponse("{\"\":\"http://127.0.0.1/p\",\"other.app\":{\"\":false},\""
                + app.getPackageName() + "\":{\"\":true}}");
        assertEquals(List.of("true|true|true|true|http://127.0.0.1/p|true|true"), events);
    }

    @Test
    public void failuresArriveAsErrorOnMainThread() {
        CheckAppRemote check = check();
        check.handleResponse("{\"other.app\":{\"\":true}}");
        check.handleResponse("not json");
        check.startCheck();
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, events.size());
        assertEquals("error:", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("error:Failed to parse data: "));
        // No network service under the hidden name: no fetch job is started, the check ends in onError.
        assertEquals("error:", events.get(2));
        assertNull(check.job);
    }
}
