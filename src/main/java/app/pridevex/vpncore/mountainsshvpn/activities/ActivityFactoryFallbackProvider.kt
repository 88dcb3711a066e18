/*
 * Returns the activity's default ViewModelProvider.Factory, reading the property on each call
 * rather than capturing it at construction.
 */
package app.pridevex.vpncore.mountainsshvpn.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ActivityFactoryFallbackProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
