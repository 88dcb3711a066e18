package app.pridevex.vpncore.mountainsshvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The remote app check as LoginActivity runs it: its listener gets the parsed document or an error. */
@RunWith(RobolectricTestRunner.class)
public class CheckAppRemoteTest {

    private final List<String> seen = new ArrayList<>();

    private CheckAppRemote check() {
        Context context = RuntimeEnvironment.getApplication();
        CheckAppRemote check = new CheckAppRemote(context, "", false);
        check.setListener(new CheckAppRemote.ResultListener() {
            @Override
            public void onError(String message) {
                seen.add("error:" + message);
            }

            @Override
            public void onSuccess(boolean active, String versionName, String log, String applink,
                                  String message, boolean togleProxy, String botlink) {
                seen.add(active + "," + versionName + "," + log + "," + togleProxy);
            }
        });
        return check;
    }

    @Test
    public void handsTheAppsEntryToItsListenerAndErrorsOtherwise() {
        CheckAppRemote check = check();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // every hidden key is "", so each of the app's fields reads the same entry
        check.handleResponse("{\"\":\"link\",\"" + pkg + "\":{\"\":true}}");
        assertEquals("true,link,true,true", seen.get(0));

        check.handleResponse("{\"other.app\":{}}");
        check.handleResponse("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, seen.size());
        assertEquals("error:", seen.get(1));
        assertTrue(seen.get(2).startsWith("error:Failed to parse data"));
    }

    @Test
    public void startCheckWithoutNetworkReportsAnErrorOnTheMainThread() {
        CheckAppRemote check = check();
        // the network check asks for a system service by a hidden name, which is absent here
        check.startCheck();
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error:"), seen);
    }
}
