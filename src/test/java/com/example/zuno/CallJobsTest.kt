/*
 * Drives the in-call screens through FakeTelecom. The test adds calls and changes their states,
 * clicks controls in the UI, and checks the names of the requests the app sent, as collected in
 * telecom.requests. A call ends in two steps: the app sends a disconnect request, then the test
 * removes the call. Only the removal brings up the post-call summary.
 */
package com.example.zuno

import android.app.Notification
import android.app.NotificationManager
import android.telecom.Call
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallJobsTest : AppTestBase() {
    private val telecom = FakeTelecom()
    private val telecomRequests get() = telecom.requests

    @After
    fun endCalls() = telecom.endCalls()

    /** Rings, answers, and ends a call; telecom then removes it and the post-call prompt shows. */
    private fun answerAndEndCall(number: String) {
        // Answering only sends answerCall; the test applies the change to active itself, as the
        // network would.
        val call = telecom.addCall(number, Call.STATE_RINGING)
        compose.onNodeWithContentDescription("Answer").performClick()
        telecom.setState(call, Call.STATE_ACTIVE)
        compose.onNodeWithContentDescription("End Call").performClick()
        assertTrue("disconnectCall" in telecomRequests)
        telecom.removeCall(call)
        compose.waitForIdle()
    }

    @Test
    fun callsInProgressShowTheirScreensAndControls() {
        launch()
        val call = telecom.addCall("+14155550123", Call.STATE_RINGING)
        compose.onNodeWithText("INCOMING CALL").assertExists()
        compose.onNodeWithText("+14155550123").assertExists()
        // Ringing must post exactly one notification; single() fails on none or on several.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Incoming Call", notification.extras.getString(Notification.EXTRA_TITLE))

        compose.onNodeWithContentDescription("Answer").performClick()
        assertTrue("answerCall" in telecomRequests)
        telecom.setState(call, Call.STATE_ACTIVE)
        // A newly active call's timer starts at 00:00.
        compose.onNodeWithText("00:00").assertExists()

        compose.onNodeWithContentDescription("Mute").performClick()
        assertTrue(telecom.service.callAudioState.isMuted)
        compose.onNodeWithContentDescription("Keypad").performClick()
        compose.onNodeWithText("5").performClick()
        // One key press sends both a tone start and a tone stop.
        assertTrue(telecomRequests.containsAll(listOf("playDtmfTone", "stopDtmfTone")))
        compose.onNodeWithContentDescription("Hold").performClick()
        assertTrue("holdCall" in telecomRequests)

        compose.onNodeWithContentDescription("End Call").performClick()
        assertTrue("disconnectCall" in telecomRequests)
        telecom.removeCall(call)
        // The summary appears only after removeCall, not on the disconnect request.
        compose.onNodeWithText("Call Summary & Note").assertExists()
    }

    @Test
    fun heldCallsCanBeSwappedMergedAndEnded() {
        launch()
        telecom.addCall("+14155550123", Call.STATE_HOLDING)
        telecom.addCall("+447700900321", Call.STATE_ACTIVE)
        compose.onNodeWithText("+447700900321").assertExists()
        // With two calls, the active one is the main line and the held one is listed with an On
        // Hold suffix.
        compose.onNodeWithText("+14155550123 • On Hold").assertExists()
        compose.onNodeWithText("Swap").performClick()
        // Swap must hold the active call before it unholds the other; the filter keeps only hold
        // and unhold requests so that this order can be checked.
        assertEquals(listOf("holdCall", "unholdCall"), telecomRequests.filter { it.endsWith("oldCall") })
        compose.onNodeWithContentDescription("Merge").performClick()
        assertTrue("conference" in telecomRequests)
        compose.onNodeWithText("End").performClick()
        assertTrue("disconnectCall" in telecomRequests)
    }

    @Test
    fun callNotesAreSavedListedAndDeleted() {
        launch()
        answerAndEndCall("+14155550123")
        // The note field is found as the single node that accepts text input.
        compose.onNode(hasSetTextAction()).performTextInput("Sent the quote")
        compose.onNodeWithText("Save Note").performClick()
        compose.onNodeWithContentDescription("Call notes").performClick()
        waitForText("Sent the quote")
        compose.onNodeWithText("+14155550123").assertExists()
        compose.onNodeWithContentDescription("Delete note").performClick()
        // After the only note is deleted, the sheet falls back to its empty message.
        waitForText("No call notes saved yet.")
    }
}
