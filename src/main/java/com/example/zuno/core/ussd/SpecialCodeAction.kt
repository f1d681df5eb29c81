/*
 * Holds a code with its title and description; local handling defaults to true.
 */
package com.example.zuno.core.ussd

data class SpecialCodeAction(
    val code: String,
    val title: String,
    val description: String,
    val isHandledLocally: Boolean = true
)
