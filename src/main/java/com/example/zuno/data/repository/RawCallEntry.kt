package com.example.zuno.data.repository

import com.example.zuno.data.model.CallType

/**
 * One call-log row as read, before adjacent calls are grouped.
 */
internal data class RawCallEntry(
    val id: Long,
    val number: String,
    val name: String?,
    val dateEpoch: Long,
    val duration: Long,
    val type: CallType,
    val lookupUri: String?
)
