/*
 * Immutable record of one call-log entry; count defaults to 1 and occurrences to an empty list,
 * each set independently.
 */
package com.example.zuno.data.model

data class CallLogItem(
    val id: Long,
    val number: String,
    val name: String?,
    val dateEpochMs: Long,
    val durationSeconds: Long,
    val type: CallType,
    val count: Int = 1,
    val occurrences: List<CallOccurrence> = emptyList(),
    val lookupUri: String? = null,
    val formattedTime: String = "",
    val countryIso: String = ""
)
