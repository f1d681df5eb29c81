/*
 * Holds one contact's call count and total duration in seconds; the name may be null.
 */
package com.example.zuno.feature.analytics

data class ContactCallStat(
    val identifier: String,
    val name: String?,
    val callCount: Int,
    val totalDurationSeconds: Long
)
