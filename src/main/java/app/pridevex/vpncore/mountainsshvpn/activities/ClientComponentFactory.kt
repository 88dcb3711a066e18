/*
 * Singleton function object that builds a new ClientComponent on every call.
 */
package app.pridevex.vpncore.mountainsshvpn.activities

import unnamed.ClientComponent

object ClientComponentFactory : () -> ClientComponent {
    override fun invoke(): ClientComponent {
        return ClientComponent()
    }
}
