/*
 * Holds computed call statistics, and its defaults describe an empty log with zero counts, no top
 * contacts and no weekday bars.
 */
package com.example.zuno.feature.analytics

data class AnalyticsSummary(
    val totalCalls: Int = 0,
    val incomingCalls: Int = 0,
    val outgoingCalls: Int = 0,
    val missedCalls: Int = 0,
    val totalDurationSeconds: Long = 0L,
    val averageDurationSeconds: Long = 0L,
    val topContacts: List<ContactCallStat> = emptyList(),
    val weeklyDistribution: List<DayCallStat> = emptyList()
)
