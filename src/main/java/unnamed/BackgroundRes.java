/*
 * Constant aliases for drawable resource ids from R. The navigation and toast backgrounds come in
 * dark and light pairs, next to the default and highlighted item backgrounds, the filter on and
 * off backgrounds, the active and idle icons, the app icon and the notification icon.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** Drawables: item and filter backgrounds, toast backgrounds, navigation and notification icons. */
public final class BackgroundRes {
    public static final int ITEM_DEFAULT = R.drawable.item_default;
    public static final int ITEM_HIGHLIGHT = R.drawable.item_highlight;
    public static final int appIcon = R.drawable.app_icon;
    public static final int backnav_dark = R.drawable.backnav_dark;
    public static final int backnav_light = R.drawable.backnav_light;
    public static final int bg_filter_off = R.drawable.bg_filter_off;
    public static final int bg_filter_on = R.drawable.bg_filter_on;
    public static final int iconActive = R.drawable.icon_active;
    public static final int iconIdle = R.drawable.icon_idle;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int toastBackgroundDark = R.drawable.toast_background_dark;
    public static final int toastBackgroundLight = R.drawable.toast_background_light;
}
