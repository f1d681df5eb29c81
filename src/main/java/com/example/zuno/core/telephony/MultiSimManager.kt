/*
 * Builds the list of active SIM subscriptions, each with its slot, display and carrier names,
 * phone number and the matching telecom call account, sorted by slot. It returns an empty list
 * when READ_PHONE_STATE is not granted or no SubscriptionManager is available. The three system
 * services are resolved lazily on first use and any of them may be null. isMultiSimAvailable
 * repeats the full lookup each time and checks for more than one entry.
 */
package com.example.zuno.core.telephony

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

class MultiSimManager(private val context: Context) {
    /**
     * The `as?` cast yields null instead of throwing when the service is missing or of another
     * type.
     */
    private val subscriptionManager by lazy {
        context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
    }
    private val telecomManager by lazy {
        context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
    }
    private val telephonyManager by lazy {
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    /**
     * The lint warning is suppressed because READ_PHONE_STATE is checked at runtime before any
     * subscription call.
     */
    @SuppressLint("MissingPermission")
    fun getAvailableSims(): List<SimAccountInfo> {
        val permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        if (!permissionGranted || subscriptionManager == null) return emptyList()

        val foundSims = mutableListOf<SimAccountInfo>()
        try {
            val activeSubscriptions = subscriptionManager?.activeSubscriptionInfoList
            if (activeSubscriptions != null && activeSubscriptions.isNotEmpty()) {
                for (info in activeSubscriptions) {
                    // The fallback name turns the zero-based slot into a one-based label, so slot
                    // 0 becomes "SIM 1".
                    val carrierName = info.carrierName?.toString() ?: "SIM ${info.simSlotIndex + 1}"
                    val displayName = info.displayName?.toString() ?: carrierName
                    val slotIndex = info.simSlotIndex
                    val subId = info.subscriptionId
                    // On API 33+, getPhoneNumber is tried first, and any exception falls back to
                    // the older info.number property.
                    val number: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        try {
                            subscriptionManager?.getPhoneNumber(info.subscriptionId)
                        } catch (e: Exception) {
                            info.number
                        }
                    } else {
                        info.number
                    }
                    // The call-capable account of this subscription, so a call can be placed on it.
                    val handle = telecomManager?.callCapablePhoneAccounts?.firstOrNull { accountHandle ->
                        val accountSubId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            telephonyManager?.getSubscriptionId(accountHandle)
                        } else {
                            telephonyManager?.createForPhoneAccountHandle(accountHandle)?.subscriptionId
                        }
                        accountSubId == subId
                    }
                    foundSims.add(SimAccountInfo(slotIndex, subId, displayName, carrierName, number, handle))
                }
            }
        } catch (e: Exception) {
            // Keep whatever SIMs were collected before the failure
        }
        // Sorting fixes the order by slot whatever order the system returned. After an exception
        // it sorts only the SIMs added so far.
        return foundSims.sortedBy { it.slotIndex }
    }

    fun isMultiSimAvailable(): Boolean = getAvailableSims().size > 1
}
