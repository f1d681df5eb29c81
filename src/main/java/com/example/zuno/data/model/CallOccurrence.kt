/*
 * Immutable record of one call's start time, duration and CallType.
 */
package com.example.zuno.data.model

data class CallOccurrence(
    val timestampEpochMs: Long,
    val durationSeconds: Long,
    val type: CallType
)
