package com.example.zuno

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.zuno.feature.call.service.ZunoInCallService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CallJobsTest : AppTestBase() {
    /** What the app asked telecom to do, by the in-call adapter's method names. */
    private val telecomRequests = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    private fun newCall(number: String, state: Int): Call {
        val adapterInterface = Class.forName("com.android.internal.telecom.IInCallAdapter") as Class<Any>
        val binder = Proxy.newProxyInstance(adapterInterface.classLoader, arrayOf(adapterInterface)) { _, method, _ ->
            telecomRequests += method.name
            null
        }
        val adapter = ReflectionHelpers.callConstructor(InCallAdapter::class.java, ClassParameter(adapterInterface, binder))
        val call = ReflectionHelpers.callConstructor(
            Call::class.java,
            ClassParameter(Phone::class.java, null),
            ClassParameter(String::class.java, "call-$number"),
            ClassParameter(InCallAdapter::class.java, adapter),
            ClassParameter(Int::class.javaPrimitiveType, state),
            ClassParameter(String::class.java, app.packageName),
            ClassParameter(Int::class.javaPrimitiveType, 35)
        )
        val details = Shadow.newInstanceOf(Call.Details::class.java)
        ReflectionHelpers.setField(details, "mHandle", Uri.fromParts("tel", number, null))
        shadowOf(call).setDetails(details)
        return call
    }

    private val service by lazy { Robolectric.setupService(ZunoInCallService::class.java) }
    private val liveCalls = mutableListOf<Call>()

    /** Telecom's side: a call handed to the service, a new state of a call, a call removed. */
    private fun addCall(number: String, state: Int): Pair<ZunoInCallService, Call> {
        val call = newCall(number, state)
        shadowOf(service).addCall(call)
        service.onCallAdded(call)
        liveCalls += call
        return service to call
    }

    private fun setState(call: Call, state: Int) {
        shadowOf(call).setState(state)
        shadowOf(call).triggerStateChanged(state)
    }

    private fun removeCall(call: Call) {
        shadowOf(service).removeCall(call)
        service.onCallRemoved(call)
        liveCalls -= call
    }

    /** The call session is process-wide; calls still up at the end are removed as telecom would. */
    @After
    fun endCalls() = liveCalls.toList().forEach { removeCall(it) }

    /** Rings, answers, and ends a call; telecom then removes it and the post-call prompt shows. */
    private fun answerAndEndCall(number: String) {
        val (service, call) = addCall(number, Call.STATE_RINGING)
        compose.onNodeWithContentDescription("Answer").performClick()
        setState(call, Call.STATE_ACTIVE)
        compose.onNodeWithContentDescription("End Call").performClick()
        assertTrue("disconnectCall" in telecomRequests)
        removeCall(call)
        compose.waitForIdle()
    }

    @Test
    fun callsInProgressShowTheirScreensAndControls() {
        launch()
        val (service, call) = addCall("+14155550123", Call.STATE_RINGING)
        compose.onNodeWithText("INCOMING CALL").assertExists()
        compose.onNodeWithText("+14155550123").assertExists()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Incoming Call", notification.extras.getString(Notification.EXTRA_TITLE))

        compose.onNodeWithContentDescription("Answer").performClick()
        assertTrue("answerCall" in telecomRequests)
        setState(call, Call.STATE_ACTIVE)
        compose.onNodeWithText("00:00").assertExists()

        compose.onNodeWithContentDescription("Mute").performClick()
        assertTrue(service.callAudioState.isMuted)
        compose.onNodeWithContentDescription("Keypad").performClick()
        compose.onNodeWithText("5").performClick()
        assertTrue(telecomRequests.containsAll(listOf("playDtmfTone", "stopDtmfTone")))
        compose.onNodeWithContentDescription("Hold").performClick()
        assertTrue("holdCall" in telecomRequests)

        compose.onNodeWithContentDescription("End Call").performClick()
        assertTrue("disconnectCall" in telecomRequests)
        removeCall(call)
        compose.onNodeWithText("Call Summary & Note").assertExists()
    }

    @Test
    fun heldCallsCanBeSwappedMergedAndEnded() {
        launch()
        addCall("+14155550123", Call.STATE_HOLDING)
        addCall("+447700900321", Call.STATE_ACTIVE)
        compose.onNodeWithText("+447700900321").assertExists()
        compose.onNodeWithText("+14155550123 • On Hold").assertExists()
        compose.onNodeWithText("Swap").performClick()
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
        compose.onNode(hasSetTextAction()).performTextInput("Sent the quote")
        compose.onNodeWithText("Save Note").performClick()
        compose.onNodeWithContentDescription("Call notes").performClick()
        waitForText("Sent the quote")
        compose.onNodeWithText("+14155550123").assertExists()
        compose.onNodeWithContentDescription("Delete note").performClick()
        waitForText("No call notes saved yet.")
    }
}
