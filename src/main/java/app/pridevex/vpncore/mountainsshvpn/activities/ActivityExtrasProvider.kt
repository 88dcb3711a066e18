/*
 * Supplies ViewModel creation extras for an activity, preferring the caller's producer and
 * otherwise using the activity's defaults.
 */
package app.pridevex.vpncore.mountainsshvpn.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Here the producer cannot return null, so only a missing producer triggers the fallback.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
