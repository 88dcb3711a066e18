/*
 * Checks that startTunnel, called while the service already holds a tunnel descriptor and a
 * running Tun2Socks thread, closes that descriptor and lets the old thread end. The read end of a
 * fresh pipe goes into tunnelDescriptor and into a started Tun2Socks, and the start is then run
 * over them.
 */
package app.pridevex.vpncore.mountainsshvpn.service;

import static org.junit.Assert.assertFalse;

import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.Tun2Socks;
import unnamed.SettingsManager;

/** The VPN tunnel service's start. */
@RunWith(RobolectricTestRunner.class)
public class VPNTunnelServiceTest {

    @Test
    public void aStartWhileATunnelRunsReleasesTheRunningOne() throws Exception {
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class).create().get();
        // No settings stored: the Application's int under the hidden key "" would stop the start at its first read
        SettingsManager.settingsPrefs.edit().clear().commit();
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        // The descriptor must be in place before startTunnel so the start finds a running tunnel
        // to release.
        service.tunnelDescriptor.set(pipe[0]);
        Tun2Socks running = new Tun2Socks(service, pipe[0], 1500, null, null, null, null, null, false);
        running.start();
        service.tun2Socks = running;
        service.startTunnel();
        // valid() turns false once the descriptor is closed, which shows the start released the
        // old tunnel.
        assertFalse(pipe[0].getFileDescriptor().valid());
        // The join is bounded at five seconds, so a thread that never stops fails the test instead
        // of hanging it.
        running.join(5000);
        assertFalse(running.isAlive());
    }
}
