package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** Window animation style of the tethering info dialog. */
public final class ColorPalette {
    public static final int i = R.style.DialogAnimation;
}
