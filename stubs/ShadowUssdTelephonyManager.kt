// Host stand-in (not part of the app): the carrier network's answer to a USSD request, which
// Robolectric's ShadowTelephonyManager does not give. Its other telephony answers stay those of
// Robolectric's shadow; sendUssdRequest answers through the given callback on the given handler.
package com.example.zuno.stubs

import android.os.Handler
import android.telephony.TelephonyManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowTelephonyManager

@Implements(TelephonyManager::class)
class ShadowUssdTelephonyManager : ShadowTelephonyManager() {
    @RealObject
    private lateinit var telephonyManager: TelephonyManager

    @Implementation
    protected fun sendUssdRequest(ussdRequest: String, callback: TelephonyManager.UssdResponseCallback, handler: Handler) {
        handler.post {
            // Every request succeeds with a fixed text, whereas a real network may answer through
            // onReceiveUssdResponseFailed.
            callback.onReceiveUssdResponse(telephonyManager, ussdRequest, "Network reply to $ussdRequest: request received")
        }
    }
}
