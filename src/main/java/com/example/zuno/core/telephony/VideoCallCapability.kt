/*
 * Decides whether the device can place carrier video calls. A camera and telephony feature are
 * both required. After that it returns true as soon as any call-capable phone account advertises
 * CAPABILITY_VIDEO_CALLING, and otherwise falls back to the carrier config. An exception in the
 * account scan moves on to the fallback, and one in the fallback yields false.
 */
package com.example.zuno.core.telephony

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.PhoneAccount
import android.telecom.TelecomManager
import android.telephony.CarrierConfigManager
import android.telephony.TelephonyManager

object VideoCallCapability {
    fun isCarrierVideoCallingSupported(context: Context): Boolean {
        val pm = context.packageManager
        // If either feature is missing it returns false before any system service is looked up.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) return false
        if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) return false

        try {
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager ?: return false
            val accounts = telecomManager.callCapablePhoneAccounts
            // Accounts whose PhoneAccount lookup returns null are skipped, and the first account
            // with the video bit ends the search.
            for (handle in accounts) {
                val account = telecomManager.getPhoneAccount(handle)
                if (account != null) {
                    // A non-zero result of the mask test means the video capability bit is set
                    // among the account's capabilities.
                    val hasVideo = account.capabilities and PhoneAccount.CAPABILITY_VIDEO_CALLING != 0
                    if (hasVideo) return true
                }
            }
        } catch (e: Exception) {
        }

        // Fallback: a data-capable device on API 29+ counts as supported when no account
        // advertises video calling only if its carrier config makes video telephony available.
        // A failure in the first check falls through to here.
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val isDataCapable = telephonyManager?.isDataCapable == true
            // A null service or config makes carrierVideo false, so the fallback fails.
            val carrierConfig = (context.getSystemService(Context.CARRIER_CONFIG_SERVICE) as? CarrierConfigManager)?.config
            val carrierVideo = carrierConfig?.getBoolean(CarrierConfigManager.KEY_CARRIER_VT_AVAILABLE_BOOL) == true
            if (isDataCapable && carrierVideo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return true
            }
        } catch (e: Exception) {
        }

        return false
    }
}
