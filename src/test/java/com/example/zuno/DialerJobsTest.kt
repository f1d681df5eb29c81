/*
 * Runs dialer tasks end to end through MainActivity: keypad typing, number intelligence, calls
 * with and without CALL_PHONE, contact suggestions, service codes, USSD and SIM choice. Each test
 * grants only the permissions its path needs, types with dial, and reads the resulting intents
 * from nextStartedIntent. The granted permission decides between ACTION_CALL and ACTION_DIAL.
 */
package com.example.zuno

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class DialerJobsTest : AppTestBase() {
    @Test
    fun dialBuildsNumberShowsIntelligenceAndCalls() {
        launch(Manifest.permission.CALL_PHONE)
        // The trailing 9 is typed only so that Delete can remove it, leaving +442079460000.
        dial("+4420794600009")
        compose.onNodeWithContentDescription("Delete").performClick()
        // The display shows the international format, while the call intent carries the raw
        // digits.
        compose.onNodeWithText("+44 20 7946 0000").assertExists()
        compose.onNodeWithText("United Kingdom · Landline").assertExists()
        compose.onNodeWithText("✓ Valid").assertExists()
        compose.onNodeWithContentDescription("Call").performClick()
        val intent = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CALL, intent.action)
        assertEquals("+442079460000", intent.data!!.schemeSpecificPart)

        // A long press on Delete clears the whole number and brings back the placeholder.
        compose.onNodeWithContentDescription("Delete").performTouchInput { longClick() }
        compose.onNodeWithText("Enter a number").assertExists()
    }

    @Test
    fun callWithoutPermissionDialsAndEmptyCallFillsNewestRecent() {
        launch(Manifest.permission.READ_CALL_LOG)
        compose.waitForIdle()
        // With nothing typed, Call fills in the newest recent number instead of calling, so no
        // intent is started.
        compose.onNodeWithContentDescription("Call").performClick()
        compose.onNodeWithText("+1 415-555-0101").assertExists()
        assertNull(nextStartedIntent())
        compose.onNodeWithContentDescription("Call").performClick()
        val intent = nextStartedIntent()!!
        // Without CALL_PHONE, the number is handed to the system dialler with ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("+14155550101", intent.data!!.schemeSpecificPart)
    }

    @Test
    fun typedDigitsSuggestContactsAndAChipFillsItsNumber() {
        launch(Manifest.permission.READ_CONTACTS)
        // The digits 254 must bring up Alice Walker, whose name begins with letters on keys 2, 5
        // and 4.
        dial("254")
        waitForText("Alice Walker")
        compose.onNodeWithText("Alice Walker").performClick()
        compose.onNodeWithText("+1 415-555-0101").assertExists()
    }

    @Test
    fun serviceCodesRunAtOnce() {
        launch()
        // Codes run as soon as the closing hash is typed; no Call press is needed.
        dial("*#06#")
        compose.onNodeWithText("Device information").assertExists()
        compose.onNodeWithText("IMEI (SIM slot 1)").assertExists()
        // Four device fields have no value here and show Unavailable.
        compose.onAllNodesWithText("Unavailable").assertCountEquals(4)
        compose.onNodeWithText("OK").performClick()

        dial("*#1234#")
        compose.onNodeWithText("USSD Response (*#1234#)").assertExists()
        compose.onNodeWithText("Model:", substring = true).assertExists()
        compose.onNodeWithText("Dismiss").performClick()
        compose.onNodeWithText("USSD Response (*#1234#)").assertDoesNotExist()

        dial("*#*#4636#*#*")
        // This code opens the testing settings screen exactly once; the input is then cleared and
        // is not flagged as an invalid format.
        assertEquals("com.android.settings.TestingSettings", nextStartedIntent()!!.component?.className)
        assertNull(nextStartedIntent())
        compose.onNodeWithText("Enter a number").assertExists()
        compose.onNodeWithText("Invalid format").assertDoesNotExist()

        // With activity checking on, the screen for *#899# cannot open, so its result appears in
        // the response dialog under an Engineer Mode title.
        shadowOf(app).checkActivities(true)
        dial("*#899#")
        compose.onNodeWithText("USSD Response (Engineer Mode (*#899#))").assertExists()
    }

    @Test
    fun ussdCodeRunsThroughTheNetworkWithCallPermission() {
        launch(Manifest.permission.CALL_PHONE)
        dial("*121#")
        compose.onNodeWithContentDescription("Run Code").performClick()
        compose.onNodeWithText("USSD Response (*121#)").assertExists()
        // With CALL_PHONE, the code is sent over the network and its reply is shown in the app.
        compose.onNodeWithText("Network reply to *121#: request received").assertExists()
    }

    @Test
    fun ussdCodeIsDialledWithoutCallPermission() {
        launch()
        dial("*121#")
        compose.onNodeWithContentDescription("Run Code").performClick()
        val intent = nextStartedIntent()!!
        assertEquals(Intent.ACTION_DIAL, intent.action)
        // Without CALL_PHONE, the code goes to the system dialler exactly as typed, hashes
        // included.
        assertEquals("*121#", intent.data!!.schemeSpecificPart)
    }

    @Test
    fun twoSimsOfferAPickerAndCodesSkipIt() {
        launch(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        // The SIM list is set after launch, so the app reads subscriptions when the call is
        // placed.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(
            listOf(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Work").setCarrierName("Alpha").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("Home").setCarrierName("Beta").buildSubscriptionInfo()
            )
        )
        val telecom = app.getSystemService(TelecomManager::class.java)!!
        // Each handle is tied to subscription 1 or 2, which lets the app match the accounts to the
        // Work and Home SIMs.
        val accounts = listOf(1, 2).map { subId ->
            PhoneAccountHandle(ComponentName("com.android.phone", "TelephonyConnectionService"), "sim$subId").also {
                telecom.registerPhoneAccount(PhoneAccount.builder(it, "SIM $subId").build())
                shadowOf(telecom).enablePhoneAccount(it, true)
                shadowOf(app.getSystemService(TelephonyManager::class.java)).setPhoneAccountHandleSubscriptionId(it, subId)
            }
        }
        dial("+4420794600000")
        compose.onNodeWithContentDescription("Call").performClick()
        compose.onNodeWithText("Call with SIM").assertExists()
        // With two SIMs, Call opens a picker and starts nothing until a SIM is chosen.
        assertNull(nextStartedIntent())
        compose.onNodeWithText("SIM 1: Work").assertExists()
        compose.onNodeWithText("SIM 2: Home").performClick()
        val call = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        // Picking SIM 2 puts its handle in EXTRA_PHONE_ACCOUNT_HANDLE and closes the picker.
        assertEquals(accounts[1], call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, PhoneAccountHandle::class.java))
        compose.onNodeWithText("Call with SIM").assertDoesNotExist()

        compose.onNodeWithContentDescription("Delete").performTouchInput { longClick() }
        // After the number is cleared, a USSD code goes straight to a response without the SIM
        // picker.
        dial("*121#")
        compose.onNodeWithContentDescription("Run Code").performClick()
        compose.onNodeWithText("USSD Response (*121#)").assertExists()
    }
}
