/*
 * Singleton function object that constructs and returns a new ClientComponent on every call.
 */
package app.pridevex.vpncore.mountainsshvpn.activities

import unnamed.ClientComponent

object ClientComponentFactoryAlt : () -> ClientComponent {
    override fun invoke(): ClientComponent {
        return ClientComponent()
    }
}
