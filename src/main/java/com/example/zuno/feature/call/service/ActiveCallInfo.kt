package com.example.zuno.feature.call.service

import android.telecom.Call

/**
 * ActiveCallInfo — Holds data about an ongoing, held, or incoming call.
 */
data class ActiveCallInfo(
    val id: String,
    val call: Call,
    val number: String,
    val state: Int,
    val connectTimeMillis: Long = System.currentTimeMillis(),
    val isOnHold: Boolean = false,
    val isConference: Boolean = false
)
