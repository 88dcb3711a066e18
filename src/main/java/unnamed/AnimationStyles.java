package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** Activity themes and dialog window animation styles. */
public final class AnimationStyles {
    public static final int AppThemeDark = R.style.AppThemeDark;
    public static final int AppThemeLight = R.style.AppThemeLight;
    public static final int DialogAnimation = R.style.DialogAnimation;
}
