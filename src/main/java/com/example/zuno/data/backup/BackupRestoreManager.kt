/*
 * Turns the notes repository's call and contact notes and the customization settings into one
 * indented JSON text, and applies such a text back. createBackupJson reads the current values held
 * by both objects. restoreBackupJson parses the text and writes each note and setting back through
 * the same objects' save and set methods. Restore never clears existing notes first. It reports
 * any failure only as false, and writes made before the failure are kept.
 */
package com.example.zuno.data.backup

import com.example.zuno.data.customization.ColorAccent
import com.example.zuno.data.customization.CustomizationPreferences
import com.example.zuno.data.customization.MotionPreset
import com.example.zuno.data.customization.ThemeMode
import com.example.zuno.data.notes.CallNote
import com.example.zuno.data.notes.ContactNote
import com.example.zuno.data.notes.NotesRepository
import org.json.JSONArray
import org.json.JSONObject

object BackupRestoreManager {

    fun createBackupJson(
        notesRepo: NotesRepository,
        customPrefs: CustomizationPreferences
    ): String {
        val root = JSONObject()
        // Restore never reads version or timestamp, so they have no effect when applied.
        root.put("version", 1)
        root.put("timestamp", System.currentTimeMillis())
        
        val callNotesArray = JSONArray()
        notesRepo.callNotes.value.forEach { note ->
            val obj = JSONObject()
            obj.put("id", note.id)
            obj.put("phoneNumber", note.phoneNumber)
            // A null contact name is written as an empty string, and restore turns any blank name
            // back into null.
            obj.put("contactName", note.contactName ?: "")
            obj.put("noteText", note.noteText)
            obj.put("timestampEpochMs", note.timestampEpochMs)
            obj.put("callDurationSeconds", note.callDurationSeconds)
            callNotesArray.put(obj)
        }
        root.put("callNotes", callNotesArray)
        
        val contactNotesArray = JSONArray()
        notesRepo.contactNotes.value.forEach { note ->
            val obj = JSONObject()
            obj.put("id", note.id)
            // A null contactId writes no key, so restore reads it back as null.
            obj.putOpt("contactId", note.contactId)
            obj.put("phoneNumber", note.phoneNumber)
            obj.put("noteText", note.noteText)
            obj.put("updatedTimestampEpochMs", note.updatedTimestampEpochMs)
            contactNotesArray.put(obj)
        }
        root.put("contactNotes", contactNotesArray)
        
        val settings = customPrefs.settings.value
        val settingsObj = JSONObject()
        settingsObj.put("isDarkMode", settings.isDarkMode)
        // Enums are stored by name so restore can rebuild them with valueOf.
        settingsObj.put("themeMode", settings.themeMode.name)
        settingsObj.put("colorAccent", settings.colorAccent.name)
        settingsObj.put("motionPreset", settings.motionPreset.name)
        settingsObj.put("hapticsEnabled", settings.hapticsEnabled)
        root.put("settings", settingsObj)
        
        // The output is indented by two spaces per nesting level.
        return root.toString(2)
    }

    suspend fun restoreBackupJson(
        jsonString: String,
        notesRepo: NotesRepository,
        customPrefs: CustomizationPreferences
    ): Boolean {
        // Any exception is caught and becomes false, including bad JSON, a missing phoneNumber or
        // noteText, a non-object array element, or a failing save or set call.
        return try {
            val root = JSONObject(jsonString)
            
            if (root.has("callNotes")) {
                val array = root.getJSONArray("callNotes")
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // A missing id falls back to the current time in milliseconds as text, so two
                    // id-less notes restored in the same millisecond get the same id. A missing
                    // timestamp also becomes now, and a missing duration becomes 0.
                    val note = CallNote(
                        id = obj.optString("id", System.currentTimeMillis().toString()),
                        phoneNumber = obj.getString("phoneNumber"),
                        contactName = obj.optString("contactName").takeIf { it.isNotBlank() },
                        noteText = obj.getString("noteText"),
                        timestampEpochMs = obj.optLong("timestampEpochMs", System.currentTimeMillis()),
                        callDurationSeconds = obj.optLong("callDurationSeconds", 0L)
                    )
                    notesRepo.saveCallNote(note)
                }
            }
            
            if (root.has("contactNotes")) {
                val array = root.getJSONArray("contactNotes")
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // Unlike in call notes, phoneNumber is optional here and defaults to an empty
                    // string, but noteText is still required.
                    val note = ContactNote(
                        id = obj.optString("id", System.currentTimeMillis().toString()),
                        contactId = if (obj.has("contactId")) obj.optLong("contactId") else null,
                        phoneNumber = obj.optString("phoneNumber", ""),
                        noteText = obj.getString("noteText"),
                        updatedTimestampEpochMs = obj.optLong("updatedTimestampEpochMs", System.currentTimeMillis())
                    )
                    notesRepo.saveContactNote(note)
                }
            }
            
            if (root.has("settings")) {
                val settingsObj = root.getJSONObject("settings")
                // These defaults apply when a key is absent: dark mode true, motion SMOOTH,
                // haptics true.
                val isDark = settingsObj.optBoolean("isDarkMode", true)
                val motionStr = settingsObj.optString("motionPreset", "SMOOTH")
                val haptics = settingsObj.optBoolean("hapticsEnabled", true)
                
                // Unknown preset names are ignored and the current preset is kept
                val motion = runCatching { MotionPreset.valueOf(motionStr) }.getOrNull()
                
                // Dark mode is set whenever a settings object exists, so a backup without
                // isDarkMode still switches to dark.
                customPrefs.setDarkMode(isDark)
                // Theme mode and accent, where the backup has them, are set after dark mode,
                // which would overwrite a SYSTEM theme mode.
                runCatching { ThemeMode.valueOf(settingsObj.getString("themeMode")) }.getOrNull()?.let { customPrefs.setThemeMode(it) }
                runCatching { ColorAccent.valueOf(settingsObj.getString("colorAccent")) }.getOrNull()?.let { customPrefs.setColorAccent(it) }
                motion?.let { customPrefs.setMotionPreset(it) }
                // Haptics is likewise always written, defaulting to enabled.
                customPrefs.setHapticsEnabled(haptics)
            }
            // Reached only after every section present in the text was applied without an
            // exception.
            true
        } catch (e: Exception) {
            false
        }
    }
}
