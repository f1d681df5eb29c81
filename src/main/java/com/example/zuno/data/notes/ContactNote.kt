package com.example.zuno.data.notes

import java.util.UUID

/**
 * Data class representing a single contact note.
 */
data class ContactNote(
    val id: String = UUID.randomUUID().toString(),
    val contactId: Long? = null,
    val phoneNumber: String,
    val noteText: String,
    val updatedTimestampEpochMs: Long = System.currentTimeMillis()
)
