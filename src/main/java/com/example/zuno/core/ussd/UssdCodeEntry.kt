/*
 * Describes one catalogue code, optionally with a user-supplied parameter.
 */
package com.example.zuno.core.ussd

data class UssdCodeEntry(
    val codePattern: String,
    val title: String,
    val description: String,
    val category: String,
    val hasParameters: Boolean = false,
    val parameterLabel: String? = null,
    val parameterHint: String? = null
)
