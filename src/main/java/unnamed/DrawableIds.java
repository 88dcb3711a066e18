package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** Navigation icons of the tethering screen's toolbar. */
public final class DrawableIds {
    public static final int b = R.drawable.backnav_dark;
    public static final int c = R.drawable.backnav_light;
}
