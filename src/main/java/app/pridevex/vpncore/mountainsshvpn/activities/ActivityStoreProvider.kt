/*
 * Returns the activity's ViewModelStore on each call, for use wherever a store-producing function
 * is expected.
 */
package app.pridevex.vpncore.mountainsshvpn.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ActivityStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
