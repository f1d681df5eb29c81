/*
 * Verifies data-layer rules against Robolectric's real SharedPreferences. It covers call analytics
 * over hand-built call-log items, persistence of notes and customization settings, and backup JSON
 * round trips and refusals. Persistence is checked by building a second repository or preferences
 * object on the same Application and reading its state flows, so state kept only in memory fails
 * the checks.
 */
package com.example.zuno

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.zuno.data.backup.BackupRestoreManager
import com.example.zuno.data.customization.ColorAccent
import com.example.zuno.data.customization.CustomizationPreferences
import com.example.zuno.data.customization.MotionPreset
import com.example.zuno.data.customization.ThemeMode
import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.CallType
import com.example.zuno.data.notes.CallNote
import com.example.zuno.data.notes.ContactNote
import com.example.zuno.data.notes.NotesRepository
import com.example.zuno.feature.analytics.AnalyticsEngine
import com.example.zuno.feature.analytics.AnalyticsSummary
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Builds a call-log entry at noon on the given day of one fixed month; the id comes from the
     * number, so entries for the same number share an id.
     */
    private fun item(number: String, type: CallType, count: Int, duration: Long, day: Int) = CallLogItem(
        id = number.hashCode().toLong(), number = number, name = null, durationSeconds = duration, type = type, count = count,
        dateEpochMs = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, day, 12, 0) }.timeInMillis
    )

    @Test
    fun analyticsCountsTypesDurationsTopContactsAndWeekdays() {
        // An empty log yields exactly the default AnalyticsSummary.
        assertEquals(AnalyticsSummary(), AnalyticsEngine.computeSummary(emptyList()))
        // December 14, 2026 is a Monday.
        val summary = AnalyticsEngine.computeSummary(
            listOf(
                item("A", CallType.INCOMING, 2, 100, 14),
                item("B", CallType.OUTGOING, 1, 25, 14),
                item("A", CallType.REJECTED, 1, 0, 15),
                item("C", CallType.BLOCKED, 1, 0, 16),
                item("D", CallType.VOICEMAIL, 1, 0, 20),
                item("E", CallType.MISSED, 1, 0, 20),
                item("F", CallType.MISSED, 1, 0, 20)
            )
        )
        // Totals sum each item's count, so A's incoming entry counts twice: 2+1+1+1+1+1+1 gives 8.
        // Incoming, outgoing and missed also add up to 8, so the rejected, blocked and voicemail
        // entries land in those buckets.
        assertEquals(listOf(8, 3, 1, 4), with(summary) { listOf(totalCalls, incomingCalls, outgoingCalls, missedCalls) })
        assertEquals(125L, summary.totalDurationSeconds)
        // The average is 125 seconds over 8 calls in whole seconds, so 15.625 becomes 15.
        assertEquals(15L, summary.averageDurationSeconds)
        // A's incoming (2) and rejected (1) entries merge into 3; six distinct numbers yield only
        // five top contacts.
        assertEquals(listOf("A" to 3, "B" to 1), summary.topContacts.take(2).map { it.identifier to it.callCount })
        assertEquals(5, summary.topContacts.size)
        // Counts run Monday first: 3 on the 14th, 1 on the 15th, 1 on the 16th, then none until 3
        // on the 20th, which is a Sunday.
        assertEquals(listOf(3, 1, 1, 0, 0, 0, 3), summary.weeklyDistribution.map { it.callCount })
        // Percentages are relative to the busiest day (3 calls), so 1 call gives 1/3, and days
        // with no calls show 0.1 instead of 0.
        assertEquals(listOf(1f, 1f / 3, 1f / 3, 0.1f, 0.1f, 0.1f, 1f), summary.weeklyDistribution.map { it.percentage })
    }

    @Test
    fun notesAndSettingsSurviveANewInstance() = runBlocking {
        val notes = NotesRepository(app)
        notes.saveCallNote(CallNote(id = "old", phoneNumber = "+1", noteText = "first", timestampEpochMs = 1_000))
        notes.saveCallNote(CallNote(id = "new", phoneNumber = "+2", contactName = "Bob", noteText = "second", timestampEpochMs = 2_000))
        notes.saveContactNote(ContactNote(contactId = 7, phoneNumber = "+2", noteText = "draft"))
        // The second contact note for +2 has no contactId yet replaces the first, so only final
        // survives the reload.
        notes.saveContactNote(ContactNote(phoneNumber = "+2", noteText = "final"))
        // The deletion must persist as well; the reload below must not bring old back.
        notes.deleteCallNote("old")
        notes.saveCallNote(CallNote(id = "older", phoneNumber = "+3", noteText = "third", timestampEpochMs = 500))
        CustomizationPreferences(app).apply {
            setColorAccent(ColorAccent.SKY_BLUE)
            setMotionPreset(MotionPreset.SNAPPY)
            setHapticsEnabled(false)
            setThemeMode(ThemeMode.SYSTEM)
        }

        val reloaded = NotesRepository(app)
        // Reloaded notes come back as new then older, keeping optional fields such as contactName.
        assertEquals(listOf("new", "older"), reloaded.callNotes.value.map { it.id })
        assertEquals("Bob", reloaded.callNotes.value.first().contactName)
        assertEquals(listOf("final"), reloaded.contactNotes.value.map { it.noteText })
        val settings = CustomizationPreferences(app).settings.value
        assertEquals(ThemeMode.SYSTEM, settings.themeMode)
        // With ThemeMode.SYSTEM, the settings still report dark mode in this environment.
        assertTrue(settings.isDarkMode)
        assertEquals(ColorAccent.SKY_BLUE, settings.colorAccent)
        assertEquals(MotionPreset.SNAPPY, settings.motionPreset)
        assertFalse(settings.hapticsEnabled)

        // setDarkMode(false) is stored as an explicit LIGHT theme mode.
        CustomizationPreferences(app).setDarkMode(false)
        assertEquals(ThemeMode.LIGHT, CustomizationPreferences(app).settings.value.themeMode)
    }

    @Test
    fun backupRoundTripsNotesAndSettings() = runBlocking {
        val notes = NotesRepository(app)
        val prefs = CustomizationPreferences(app)
        notes.saveCallNote(CallNote(id = "c1", phoneNumber = "+1", noteText = "call", timestampEpochMs = 5, callDurationSeconds = 42))
        notes.saveContactNote(ContactNote(id = "k1", contactId = 3, phoneNumber = "+1", noteText = "contact"))
        prefs.setDarkMode(false)
        prefs.setMotionPreset(MotionPreset.SNAPPY)
        val json = BackupRestoreManager.createBackupJson(notes, prefs)

        // Both preference files are cleared before the fresh instances are built, so only the
        // restore can supply the data.
        app.getSharedPreferences("zuno_notes_prefs", 0).edit().clear().commit()
        app.getSharedPreferences("zuno_customization", 0).edit().clear().commit()
        val freshNotes = NotesRepository(app)
        val freshPrefs = CustomizationPreferences(app)
        assertTrue(BackupRestoreManager.restoreBackupJson(json, freshNotes, freshPrefs))
        assertEquals(notes.callNotes.value, freshNotes.callNotes.value)
        assertEquals(notes.contactNotes.value, freshNotes.contactNotes.value)
        assertFalse(freshPrefs.settings.value.isDarkMode)
        assertEquals(MotionPreset.SNAPPY, freshPrefs.settings.value.motionPreset)
    }

    @Test
    fun backupRefusesMalformedInputAndKeepsUnknownPresetsAsTheyAre() = runBlocking {
        val notes = NotesRepository(app)
        val prefs = CustomizationPreferences(app)
        // Non-JSON text and a call note missing its other fields are both refused, and the refused
        // note is not added.
        assertFalse(BackupRestoreManager.restoreBackupJson("not json", notes, prefs))
        assertFalse(BackupRestoreManager.restoreBackupJson("""{"callNotes":[{"phoneNumber":"+1"}]}""", notes, prefs))
        assertTrue(notes.callNotes.value.isEmpty())
        prefs.setMotionPreset(MotionPreset.SNAPPY)
        // An unknown preset name still counts as a successful restore but leaves the stored SNAPPY
        // preset in place, and dark mode stays on.
        assertTrue(BackupRestoreManager.restoreBackupJson("""{"settings":{"motionPreset":"BOUNCY"}}""", notes, prefs))
        assertEquals(MotionPreset.SNAPPY, prefs.settings.value.motionPreset)
        assertTrue(prefs.settings.value.isDarkMode)
    }
}
