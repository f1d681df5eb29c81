package com.example.zuno.core.telephony

import android.telecom.PhoneAccountHandle

/**
 * phoneAccountHandle is the subscription's call-capable account, or null when telecom lists none.
 */
data class SimAccountInfo(
    val slotIndex: Int,
    val subscriptionId: Int,
    val displayName: String,
    val carrierName: String,
    val number: String? = null,
    val phoneAccountHandle: PhoneAccountHandle? = null
)
