/*
 * Holds a note about a call to a phone number. When omitted, the id defaults to a new random UUID,
 * the timestamp to the construction time in epoch milliseconds, and the call duration to zero
 * seconds.
 */
package com.example.zuno.data.notes

import java.util.UUID

data class CallNote(
    val id: String = UUID.randomUUID().toString(),
    val phoneNumber: String,
    val contactName: String? = null,
    val noteText: String,
    val timestampEpochMs: Long = System.currentTimeMillis(),
    val callDurationSeconds: Long = 0L
)
