/*
 * Reduces grouped call-log items into one AnalyticsSummary in a single pass: totals by call
 * direction, total and average duration, a per-number tally that yields the five most-called
 * numbers, and per-weekday counts scaled against the busiest day. Every counter is weighted by the
 * item's count, so a grouped row adds as many calls as it stands for.
 */
package com.example.zuno.feature.analytics

import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.CallType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AnalyticsEngine {

    fun computeSummary(callLogs: List<CallLogItem>): AnalyticsSummary {
        if (callLogs.isEmpty()) {
            return AnalyticsSummary()
        }

        var incomingCalls = 0
        var outgoingCalls = 0
        var missedCalls = 0
        var totalDurationSeconds = 0L

        val contactStatsMap = mutableMapOf<String, MutableContactStat>()
        val weekdayCountMap = mutableMapOf(
            "Mon" to 0, "Tue" to 0, "Wed" to 0, "Thu" to 0, "Fri" to 0, "Sat" to 0, "Sun" to 0
        )

        // EEE with Locale.US yields English abbreviations matching the map keys, and the day is
        // taken in the default time zone.
        val sdf = SimpleDateFormat("EEE", Locale.US)

        for (item in callLogs) {
            // Any type not listed here falls to the else branch and counts as incoming.
            when (item.type) {
                CallType.INCOMING -> incomingCalls += item.count
                CallType.OUTGOING -> outgoingCalls += item.count
                CallType.MISSED, CallType.REJECTED, CallType.BLOCKED -> missedCalls += item.count
                else -> incomingCalls += item.count
            }

            totalDurationSeconds += item.durationSeconds

            // Aggregation for top contacts, keyed by number
            val key = item.number
            // The name kept for a number is the one on the first item seen for it.
            val stat = contactStatsMap.getOrPut(key) {
                MutableContactStat(item.number, item.name)
            }
            stat.callCount += item.count
            stat.totalDurationSeconds += item.durationSeconds

            // Weekly distribution calculation
            if (item.dateEpochMs > 0) {
                // Only items with a positive date reach here, so undated rows add to totals but to
                // no weekday.
                val dayStr = sdf.format(Date(item.dateEpochMs))
                if (weekdayCountMap.containsKey(dayStr)) {
                    weekdayCountMap[dayStr] = (weekdayCountMap[dayStr] ?: 0) + item.count
                }
            }
        }

        val totalCalls = incomingCalls + outgoingCalls + missedCalls
        // Integer division, so 3 calls totalling 100 seconds give 33.
        val averageDurationSeconds = if (totalCalls > 0) totalDurationSeconds / totalCalls else 0L

        // 1. Process Top Contacts (Top 5 by number of calls)
        val topContacts = contactStatsMap.values
            .sortedByDescending { it.callCount }
            .take(5)
            .map { stat ->
                ContactCallStat(stat.number, stat.name, stat.callCount, stat.totalDurationSeconds)
            }

        // 2. Process Weekly Distribution
        val maxCallsInWeek = weekdayCountMap.values.maxOrNull() ?: 1
        // Each bar is the day's count over the busiest day's count, clamped to 0.1..1: 4 calls
        // against a maximum of 8 gives 0.5, and a day with no calls shows 0.1.
        val weeklyDistribution = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun").map { day ->
            val count = weekdayCountMap[day] ?: 0
            val fraction = if (maxCallsInWeek > 0) count.toFloat() / maxCallsInWeek else 0f
            DayCallStat(day, count, fraction.coerceIn(0.1f, 1.0f))
        }

        return AnalyticsSummary(
            totalCalls = totalCalls,
            incomingCalls = incomingCalls,
            outgoingCalls = outgoingCalls,
            missedCalls = missedCalls,
            totalDurationSeconds = totalDurationSeconds,
            averageDurationSeconds = averageDurationSeconds,
            topContacts = topContacts,
            weeklyDistribution = weeklyDistribution
        )
    }

    private class MutableContactStat(
        val number: String,
        var name: String?,
        var callCount: Int = 0,
        var totalDurationSeconds: Long = 0L
    )
}
