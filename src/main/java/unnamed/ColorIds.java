/*
 * Constant aliases for colour resource ids from R. Background, card, subtitle, title and toast
 * info colours come in dark and light pairs. Alongside them are the primary and secondary
 * backgrounds, a dark background and the default accent.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** Colour resources. */
public final class ColorIds {
    public static final int backgroundDark = R.color.backgroundDark;
    public static final int backgroundLight = R.color.backgroundLight;
    public static final int bg_primary = R.color.bg_primary;
    public static final int bg_secondary = R.color.bg_secondary;
    public static final int cardDark = R.color.cardDark;
    public static final int cardLight = R.color.cardLight;
    public static final int dark_background = R.color.dark_background;
    public static final int defaultAccent = R.color.defaultAccent;
    public static final int subtitleDark = R.color.subtitleDark;
    public static final int subtitleLight = R.color.subtitleLight;
    public static final int titleDark = R.color.titleDark;
    public static final int titleLight = R.color.titleLight;
    public static final int toastInfoDark = R.color.toastInfoDark;
    public static final int toastInfoLight = R.color.toastInfoLight;
}
