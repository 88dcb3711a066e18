/*
 * Holds a dark and a light R.style id for each of three roles: app, dialog and popup.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** Themes of the app, its dialogs and popups. */
public final class StyleIds {
    public static final int appThemeDark = R.style.AppThemeDark;
    public static final int appThemeLight = R.style.AppThemeLight;
    public static final int dialogThemeDark = R.style.DialogThemeDark;
    public static final int dialogThemeLight = R.style.DialogThemeLight;
    public static final int popupThemeDark = R.style.PopupThemeDark;
    public static final int popupThemeLight = R.style.PopupThemeLight;
}
