/*
 * Checks that calling shutdown on a newly created PrideVexService, with no status message set and
 * no start before it, leaves the static isRunning flag false.
 */
package app.pridevex.vpncore.mountainsshvpn.service;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The connection service's stop. */
@RunWith(RobolectricTestRunner.class)
public class PrideVexServiceTest {

    @Test
    public void aStopWithoutAReasonBeforeAnyStartShutsTheServiceDown() {
        // statusMessage is static and can keep a value from an earlier test, so it is cleared to
        // make the stop carry no reason.
        PrideVexService.statusMessage = null;
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        service.shutdown();
        assertFalse(PrideVexService.isRunning);
    }
}
