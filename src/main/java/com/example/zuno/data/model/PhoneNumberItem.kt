/*
 * Pairs a phone number with a type label, which defaults to Mobile, and a normalized form.
 */
package com.example.zuno.data.model

data class PhoneNumberItem(
    val number: String,
    val typeLabel: String = "Mobile",
    val normalizedNumber: String = ""
)
