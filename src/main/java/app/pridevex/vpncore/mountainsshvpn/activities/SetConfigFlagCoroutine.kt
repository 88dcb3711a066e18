/*
 * Sets a flag on the base's config, and does nothing when that config is null.
 */
package app.pridevex.vpncore.mountainsshvpn.activities

suspend fun setConfigFlag(base: OpenVPNClientBase, flag: Boolean) {
    base.config?.setConfigFlag(flag)
}
