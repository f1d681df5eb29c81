/*
 * Pairs a DialCategory with an action label and an optional description and badge.
 */
package com.example.zuno.core.ussd

data class DialClassification(
    val category: DialCategory,
    val actionLabel: String,
    val description: String?,
    val badgeLabel: String?
)
