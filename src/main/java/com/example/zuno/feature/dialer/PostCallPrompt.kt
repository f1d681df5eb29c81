/*
 * Immutable value pairing a phone number, optional contact name and duration in seconds.
 */
package com.example.zuno.feature.dialer

/**
 * As a data class, equality and hashing compare all three fields.
 */
data class PostCallPrompt(
    val phoneNumber: String,
    val contactName: String?,
    val durationSeconds: Long
)
