/*
 * Holds call notes and contact notes in memory as StateFlows and mirrors each list into private
 * SharedPreferences as a JSON array string. The constructor reads both arrays once. After that,
 * the in-memory lists are the working copy: each save or delete edits a copy of the current list,
 * publishes it, then rewrites that list's whole JSON string. Call notes are kept newest first by
 * timestamp. Contact notes keep insertion order, and a replaced entry moves to the end. Writes run
 * on the IO dispatcher.
 */
package com.example.zuno.data.notes

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class NotesRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("zuno_notes_prefs", Context.MODE_PRIVATE)
    
    private val _callNotes = MutableStateFlow<List<CallNote>>(emptyList())
    val callNotes: StateFlow<List<CallNote>> = _callNotes.asStateFlow()

    private val _contactNotes = MutableStateFlow<List<ContactNote>>(emptyList())
    val contactNotes: StateFlow<List<ContactNote>> = _contactNotes.asStateFlow()

    init {
        // Loading must happen here, before any save, because saves start from the flow's current
        // list; an empty flow would make the first save overwrite the stored notes with just one
        // entry.
        loadNotes()
    }

    private fun loadNotes() {
        // Load Call Notes
        val callNotesJsonStr = prefs.getString("call_notes_json", "[]") ?: "[]"
        val loadedCallNotes = mutableListOf<CallNote>()
        // A malformed string or a non-object element throws, so notes parsed before the failure
        // are kept and the rest are dropped.
        try {
            val arr = JSONArray(callNotesJsonStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // A missing id gets a fresh random UUID on every load, and a missing timestamp
                // becomes the load time. contactName is null only when its key is absent.
                loadedCallNotes.add(
                    CallNote(
                        id = obj.optString("id", UUID.randomUUID().toString()),
                        phoneNumber = obj.optString("phoneNumber", ""),
                        contactName = if (obj.has("contactName")) obj.optString("contactName") else null,
                        noteText = obj.optString("noteText", ""),
                        timestampEpochMs = obj.optLong("timestampEpochMs", System.currentTimeMillis()),
                        callDurationSeconds = obj.optLong("callDurationSeconds", 0)
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Newest first; for example, timestamps 100, 300, 200 load as 300, 200, 100.
        _callNotes.value = loadedCallNotes.sortedByDescending { it.timestampEpochMs }

        // Load Contact Notes
        val contactNotesJsonStr = prefs.getString("contact_notes_json", "[]") ?: "[]"
        val loadedContactNotes = mutableListOf<ContactNote>()
        try {
            val arr = JSONArray(contactNotesJsonStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                loadedContactNotes.add(
                    ContactNote(
                        id = obj.optString("id", UUID.randomUUID().toString()),
                        contactId = if (obj.has("contactId")) obj.optLong("contactId") else null,
                        phoneNumber = obj.optString("phoneNumber", ""),
                        noteText = obj.optString("noteText", ""),
                        updatedTimestampEpochMs = obj.optLong("updatedTimestampEpochMs", System.currentTimeMillis())
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        _contactNotes.value = loadedContactNotes
    }

    suspend fun saveCallNote(note: CallNote) = withContext(Dispatchers.IO) {
        val current = _callNotes.value.toMutableList()
        // Replace any note with the same id
        current.removeAll { it.id == note.id }
        current.add(note)
        val sorted = current.sortedByDescending { it.timestampEpochMs }
        _callNotes.value = sorted

        val arr = JSONArray()
        sorted.forEach { n ->
            val obj = JSONObject().apply {
                put("id", n.id)
                put("phoneNumber", n.phoneNumber)
                // Omitting the key for null lets loadNotes restore null through its has check.
                if (n.contactName != null) put("contactName", n.contactName)
                put("noteText", n.noteText)
                put("timestampEpochMs", n.timestampEpochMs)
                put("callDurationSeconds", n.callDurationSeconds)
            }
            arr.put(obj)
        }
        // The flow already holds the new list before apply queues the disk write in the
        // background.
        prefs.edit().putString("call_notes_json", arr.toString()).apply()
    }

    suspend fun saveContactNote(note: ContactNote) = withContext(Dispatchers.IO) {
        val current = _contactNotes.value.toMutableList()
        // Update if phone number matches
        current.removeAll { it.phoneNumber == note.phoneNumber }
        current.add(note)
        _contactNotes.value = current

        val arr = JSONArray()
        current.forEach { n ->
            val obj = JSONObject().apply {
                put("id", n.id)
                if (n.contactId != null) put("contactId", n.contactId)
                put("phoneNumber", n.phoneNumber)
                put("noteText", n.noteText)
                put("updatedTimestampEpochMs", n.updatedTimestampEpochMs)
            }
            arr.put(obj)
        }
        prefs.edit().putString("contact_notes_json", arr.toString()).apply()
    }

    suspend fun deleteCallNote(noteId: String) = withContext(Dispatchers.IO) {
        val current = _callNotes.value.toMutableList()
        // Removal keeps the existing newest-first order. An unknown id leaves the list unchanged,
        // but the JSON is still rewritten.
        current.removeAll { it.id == noteId }
        _callNotes.value = current

        val arr = JSONArray()
        current.forEach { n ->
            val obj = JSONObject().apply {
                put("id", n.id)
                put("phoneNumber", n.phoneNumber)
                if (n.contactName != null) put("contactName", n.contactName)
                put("noteText", n.noteText)
                put("timestampEpochMs", n.timestampEpochMs)
                put("callDurationSeconds", n.callDurationSeconds)
            }
            arr.put(obj)
        }
        prefs.edit().putString("call_notes_json", arr.toString()).apply()
    }
}
