/*
 * Immutable contact record whose defaults derive primaryNumber from the first listed number, or ""
 * if none, and initials from the name.
 */
package com.example.zuno.data.model

/**
 * Initials take the uppercased first character of each space-separated word and keep two, so "ada
 * byron king" gives "AB" and "" gives "#"; copy() keeps the old derived values.
 */
data class ContactItem(
    val id: Long,
    val name: String,
    val numbers: List<PhoneNumberItem> = emptyList(),
    val primaryNumber: String = numbers.firstOrNull()?.number ?: "",
    val email: String? = null,
    val birthday: String? = null,
    val company: String? = null,
    val photoUri: String? = null,
    val isStarred: Boolean = false,
    val lookupKey: String? = null,
    val initials: String = name
        .split(" ")
        .mapNotNull { it.firstOrNull()?.uppercaseChar() }
        .take(2)
        .joinToString("")
        .ifEmpty { "#" }
)
