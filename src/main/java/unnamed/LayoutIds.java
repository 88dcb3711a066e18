/*
 * Copies R.layout resource ids into constants of this package under the names used here. Each is a
 * compile-time int fixed by the app's generated R class.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** Layout resources inflated by the screens, dialogs and list items. */
public final class LayoutIds {
    /**
     * Some names differ from their layout files: customToast holds custom_toast,
     * dialogServerConfig holds dialog_server_config and imageListItem holds image_list_item. Look
     * for the file name under res/layout.
     */
    public static final int FLAG_ITEM = R.layout.flag_item;
    public static final int LABEL_DROPDOWN_ITEM = R.layout.label_dropdown_item;
    public static final int LABEL_ITEM = R.layout.label_item;
    public static final int activity_config_list = R.layout.activity_config_list;
    public static final int advance_settings = R.layout.advance_settings;
    public static final int wifi_tethering = R.layout.wifi_tethering;
    public static final int customToast = R.layout.custom_toast;
    public static final int dialogServerConfig = R.layout.dialog_server_config;
    public static final int dialog_access_code = R.layout.dialog_access_code;
    public static final int imageListItem = R.layout.image_list_item;
    public static final int item_config = R.layout.item_config;
    public static final int login_activity = R.layout.login_activity;
    public static final int profileEditorDialog = R.layout.profile_editor_dialog;
    public static final int splash_activity = R.layout.splash_activity;
    public static final int wifi_info_dialog = R.layout.wifi_info_dialog;
}
