package com.example.zuno.data.repository

import com.example.zuno.data.model.CallType

/**
 * File-private, so only code in this same file can construct or read it.
 */
private data class RawCallEntry(
    val id: Long,
    val number: String,
    val name: String?,
    val dateEpoch: Long,
    val duration: Long,
    val type: CallType,
    val lookupUri: String?
)
