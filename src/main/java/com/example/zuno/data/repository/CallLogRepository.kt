/*
 * Reads the device call log newest first, merges runs of calls into display items, and offers the
 * result both as a one-shot suspend call and as a flow that emits again whenever the log changes.
 * getRecentCalls queries the provider, turns each row into a RawCallEntry and hands the list to
 * aggregateCalls. aggregateCalls folds adjacent rows into CallLogItems, each carrying its
 * occurrences, total duration, country code and a relative time label. observeRecentCalls emits
 * one list at start and then re-runs getRecentCalls on each provider change. Without READ_CALL_LOG
 * permission, reads yield an empty list.
 */
package com.example.zuno.data.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.CallLog
import android.text.format.DateUtils

import androidx.core.content.ContextCompat

import com.example.zuno.core.intelligence.PhoneNumberAnalyzer
import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.CallOccurrence
import com.example.zuno.data.model.CallType

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CallLogRepository(
    private val context: Context,
    private val phoneAnalyzer: PhoneNumberAnalyzer = PhoneNumberAnalyzer()
) {

    /**
     * Checked at call time before every read and before the observer is registered, so a grant or
     * revoke takes effect on the next call.
     */
    fun hasPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs on the IO dispatcher. limit caps provider rows read, not items returned: 200 rows where
     * every number called twice in a row give about 100 items.
     */
    suspend fun getRecentCalls(limit: Int = 200): List<CallLogItem> = withContext(Dispatchers.IO) {
        if (!hasPermission()) return@withContext emptyList()

        val rawCalls = mutableListOf<RawCallEntry>()
        val projection = arrayOf(
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.TYPE,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.CACHED_LOOKUP_URI
        )

        // Any failure in the query or while reading is printed and swallowed. Rows already
        // collected still go through aggregation, so the result can be partial rather than empty.
        try {
            val cursor = context.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                projection,
                null,
                null,
                "${CallLog.Calls.DATE} DESC"
            )

            // A null cursor skips the loop and gives an empty list. use closes the cursor even
            // when a read throws.
            cursor?.use {
                // getColumnIndex gives -1 for an absent column, and each read below then falls
                // back to a default instead of throwing.
                val idIdx = it.getColumnIndex(CallLog.Calls._ID)
                val numberIdx = it.getColumnIndex(CallLog.Calls.NUMBER)
                val dateIdx = it.getColumnIndex(CallLog.Calls.DATE)
                val durationIdx = it.getColumnIndex(CallLog.Calls.DURATION)
                val typeIdx = it.getColumnIndex(CallLog.Calls.TYPE)
                val nameIdx = it.getColumnIndex(CallLog.Calls.CACHED_NAME)
                val lookupIdx = it.getColumnIndex(CallLog.Calls.CACHED_LOOKUP_URI)

                var count = 0
                // moveToNext is tested first, so the loop stops either at the end of the log or
                // once limit rows have been added.
                while (it.moveToNext() && count < limit) {
                    val id = if (idIdx != -1) it.getLong(idIdx) else 0L
                    var number = if (numberIdx != -1) it.getString(numberIdx) ?: "" else ""
                    val dateEpochMs = if (dateIdx != -1) it.getLong(dateIdx) else 0L
                    val durationSeconds = if (durationIdx != -1) it.getLong(durationIdx) else 0L
                    // A missing type column makes the row count as incoming.
                    val typeRaw = if (typeIdx != -1) it.getInt(typeIdx) else CallLog.Calls.INCOMING_TYPE
                    var cachedName = if (nameIdx != -1) it.getString(nameIdx) else null
                    var lookupUri = if (lookupIdx != -1) it.getString(lookupIdx) else null

                    // Only a row with both a blank number and a blank cached name gets this label.
                    // A blank number with a cached name stays blank and is grouped by that blank
                    // number.
                    if (number.isBlank() && cachedName.isNullOrBlank()) {
                        number = "Private Number"
                    }

                    // Codes outside these six map to UNKNOWN, so such rows are still listed.
                    val callType = when (typeRaw) {
                        CallLog.Calls.INCOMING_TYPE -> CallType.INCOMING
                        CallLog.Calls.OUTGOING_TYPE -> CallType.OUTGOING
                        CallLog.Calls.MISSED_TYPE -> CallType.MISSED
                        CallLog.Calls.VOICEMAIL_TYPE -> CallType.VOICEMAIL
                        CallLog.Calls.REJECTED_TYPE -> CallType.REJECTED
                        CallLog.Calls.BLOCKED_TYPE -> CallType.BLOCKED
                        else -> CallType.UNKNOWN
                    }

                    rawCalls.add(
                        RawCallEntry(
                            id = id,
                            number = number,
                            name = cachedName,
                            dateEpoch = dateEpochMs,
                            duration = durationSeconds,
                            type = callType,
                            lookupUri = lookupUri
                        )
                    )
                    count++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@withContext aggregateCalls(rawCalls)
    }

    /**
     * Cold flow: each collector registers its own observer, gets an initial list, then one fresh
     * list per change notification.
     */
    fun observeRecentCalls(): Flow<List<CallLogItem>> = callbackFlow {
        // Change callbacks arrive on the main looper, while the re-read itself runs through
        // getRecentCalls on IO.
        val handler = Handler(Looper.getMainLooper())
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // A change re-reads the log and emits the fresh list.
                launch { send(getRecentCalls()) }
            }
        }

        // Without permission no observer is registered, so the flow emits only the initial empty
        // list and then waits until cancelled.
        if (hasPermission()) {
            context.contentResolver.registerContentObserver(
                CallLog.Calls.CONTENT_URI,
                true,
                observer
            )
        }

        send(getRecentCalls())

        // Keeps the flow open until the collector cancels, then unregisters the observer.
        awaitClose {
            context.contentResolver.unregisterContentObserver(observer)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Needs input sorted newest first and groups only neighbouring rows, so a call from another
     * number splits a run: A, A, B, A becomes three items, A with count 2, then B, then A.
     */
    private fun aggregateCalls(rawCalls: List<RawCallEntry>): List<CallLogItem> {
        val aggregated = mutableListOf<CallLogItem>()
        // An empty input returns at once, so the rawCalls[0] read below always has a row.
        if (rawCalls.isEmpty()) return aggregated

        // The group's newest call supplies id, name, lookup URI, timestamp and time label for the
        // whole item.
        var firstOccurrence = rawCalls[0]
        val occurrences = mutableListOf<CallOccurrence>()
        occurrences.add(CallOccurrence(firstOccurrence.dateEpoch, firstOccurrence.duration, firstOccurrence.type))

        for (i in 1 until rawCalls.size) {
            val current = rawCalls[i]
            // Rows arrive newest first, so each comparison is against the group's newest call. A
            // call joins only if number and type match and it is under 24 hours older. Calls at
            // 20:00, 08:00 and 19:00 the previous day form one group, since each is within 24 hours
            // of 20:00.
            if (current.number == firstOccurrence.number &&
                current.type == firstOccurrence.type &&
                (firstOccurrence.dateEpoch - current.dateEpoch < DateUtils.DAY_IN_MILLIS)
            ) {
                // Aggregate
                occurrences.add(CallOccurrence(current.dateEpoch, current.duration, current.type))
            } else {
                // Save current aggregated call
                val countryIso = getCountryIsoForNumber(firstOccurrence.number)
                // Duration is the sum over the group, so calls of 30 s and 90 s give 120.
                // occurrences is copied with toList because the same list is cleared for the next
                // group.
                aggregated.add(
                    CallLogItem(
                        id = firstOccurrence.id,
                        number = firstOccurrence.number,
                        name = firstOccurrence.name,
                        dateEpochMs = firstOccurrence.dateEpoch,
                        durationSeconds = occurrences.sumOf { occ -> occ.durationSeconds },
                        type = firstOccurrence.type,
                        count = occurrences.size,
                        occurrences = occurrences.toList(),
                        lookupUri = firstOccurrence.lookupUri,
                        formattedTime = formatRelativeTime(firstOccurrence.dateEpoch),
                        countryIso = countryIso
                    )
                )

                // Start new aggregation group
                firstOccurrence = current
                // Cleared in place rather than replaced, which is why the item above holds a copy.
                occurrences.clear()
                occurrences.add(CallOccurrence(current.dateEpoch, current.duration, current.type))
            }
        }

        // Add the final group
        val countryIso = getCountryIsoForNumber(firstOccurrence.number)
        // The loop always ends with one group still open, and there is at least one because the
        // input is not empty.
        aggregated.add(
            CallLogItem(
                id = firstOccurrence.id,
                number = firstOccurrence.number,
                name = firstOccurrence.name,
                dateEpochMs = firstOccurrence.dateEpoch,
                durationSeconds = occurrences.sumOf { occ -> occ.durationSeconds },
                type = firstOccurrence.type,
                count = occurrences.size,
                occurrences = occurrences.toList(),
                lookupUri = firstOccurrence.lookupUri,
                formattedTime = formatRelativeTime(firstOccurrence.dateEpoch),
                countryIso = countryIso
            )
        )

        return aggregated
    }

    /**
     * Called once per group. Any exception from the analyzer yields a fixed fallback code instead
     * of failing the whole list.
     */
    private fun getCountryIsoForNumber(number: String): String {
        return try {
            val intel = phoneAnalyzer.analyze(number)
            intel.countryIso
        } catch (e: Exception) {
            "IN"
        }
    }

    /**
     * Uses the device clock, default time zone and default locale. 30 s ago gives "Just now", 9:05
     * today gives "9:05 am", the previous day of the same year gives "Yesterday, 9:05 am", and
     * anything else gives the full form, e.g. "Mar 3, 9:05 AM".
     */
    private fun formatRelativeTime(dateEpochMs: Long): String {
        val nowMs = System.currentTimeMillis()
        val diffMs = nowMs - dateEpochMs
        
        val nowCal = Calendar.getInstance()
        val callCal = Calendar.getInstance().apply { timeInMillis = dateEpochMs }
        
        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        val timeStr = sdf.format(Date(dateEpochMs)).lowercase(Locale.getDefault())
        
        return when {
            // A timestamp in the future gives a negative difference and also lands here.
            diffMs < DateUtils.MINUTE_IN_MILLIS -> "Just now"
            nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) &&
                    nowCal.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR) -> timeStr
            nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) &&
                    nowCal.get(Calendar.DAY_OF_YEAR) - callCal.get(Calendar.DAY_OF_YEAR) == 1 -> "Yesterday, $timeStr"
            else -> {
                // Unlike timeStr, this form is not lowercased.
                val fullSdf = SimpleDateFormat("MMM d, h:mm a", Locale.getDefault())
                fullSdf.format(Date(dateEpochMs))
            }
        }
    }
}
