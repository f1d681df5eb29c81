package com.example.zuno.core.telephony

import android.telecom.PhoneAccountHandle

/**
 * MultiSimManager never passes phoneAccountHandle, so it stays null for those entries.
 */
data class SimAccountInfo(
    val slotIndex: Int,
    val subscriptionId: Int,
    val displayName: String,
    val carrierName: String,
    val number: String? = null,
    val phoneAccountHandle: PhoneAccountHandle? = null
)
