package com.example.zuno

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.zuno.data.customization.ColorAccent
import com.example.zuno.data.customization.CustomizationPreferences
import com.example.zuno.data.customization.MotionPreset
import com.example.zuno.data.customization.ThemeMode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SheetJobsTest : AppTestBase() {
    @Test
    fun analyticsSheetSumsTheCallLogAndCallsATopContact() {
        launch(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE)
        compose.onNodeWithContentDescription("Call analytics").performClick()
        compose.onNodeWithText("Call Analytics").assertExists()
        waitForText("2 calls • 2 mins")
        compose.onNodeWithText("Total").assertExists()
        compose.onNodeWithText("2 calls • 5 mins").assertExists()
        compose.onNodeWithText("7 mins").assertExists()
        compose.onNodeWithText("1m 25s").assertExists()
        compose.onAllNodesWithContentDescription("Call").onLast().performClick()
        assertEquals(Intent.ACTION_CALL, nextStartedIntent()!!.action)
    }

    @Test
    fun analyticsItemOfTheBottomNavigationOpensTheSheet() {
        launch()
        compose.onNodeWithText("Analytics").performClick()
        compose.onNodeWithText("Call Analytics").assertExists()
        compose.onNodeWithText("Enter a number").assertExists()
    }

    @Test
    fun ussdExplorerSearchesAndRunsAFilledCode() {
        launch(Manifest.permission.CALL_PHONE)
        compose.onNodeWithText("USSD").performClick()
        compose.onNodeWithText("USSD / MMI Explorer").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("forward")
        compose.onNodeWithText("Carrier Account & Balances").assertDoesNotExist()
        compose.onNodeWithText("Enable Call Forwarding").performClick()
        compose.onNode(hasSetTextAction() and !androidx.compose.ui.test.hasText("forward")).performTextInput("5551234")
        compose.onNodeWithText("Executing: **21*5551234#").assertExists()
        compose.onNodeWithText("Execute").performClick()
        waitForText("USSD Response (**21*5551234#)")
    }

    @Test
    fun ussdExplorerRunsAPlainCode() {
        launch(Manifest.permission.CALL_PHONE)
        compose.onNodeWithText("USSD").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("balances")
        compose.onNodeWithText("Carrier Account & Balances").performClick()
        waitForText("USSD Response (*121#)")
    }

    @Test
    fun settingsAreSavedAndTakeEffect() {
        launch()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Ceramic Light").performClick()
        compose.onNodeWithText("Rose").performClick()
        compose.onNodeWithText("Snappy").performScrollTo().performClick()
        val saved = CustomizationPreferences(app).settings.value
        assertEquals(ThemeMode.LIGHT, saved.themeMode)
        assertFalse(saved.isDarkMode)
        assertEquals(ColorAccent.ROSE, saved.colorAccent)
        assertEquals(MotionPreset.SNAPPY, saved.motionPreset)

        compose.onNode(isToggleable()).performScrollTo().performClick()
        assertFalse(CustomizationPreferences(app).settings.value.hapticsEnabled)
        compose.onNodeWithText("Export Backup").performScrollTo().performClick()
        compose.waitForIdle()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        val backup = JSONObject(clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertFalse(backup.getJSONObject("settings").getBoolean("hapticsEnabled"))
        assertEquals("Backup copied to clipboard", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hapticsSwitchStopsKeyHaptics() {
        val scenario = launch()
        lateinit var composeView: View
        scenario.onActivity { composeView = (it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) }
        compose.onAllNodesWithText("0").onLast().performTouchInput { longClick() }
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(composeView).lastHapticFeedbackPerformed())

        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onAllNodesWithText("5").onLast().performClick()
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(composeView).lastHapticFeedbackPerformed())
    }

    @Test
    fun backupRestoresFromTheClipboardAndRefusesOtherText() {
        launch()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        compose.onNodeWithContentDescription("Settings").performClick()
        clipboard.setPrimaryClip(ClipData.newPlainText("backup", "not a backup"))
        compose.onNodeWithText("Restore Backup").performScrollTo().performClick()
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Restore failed: not a valid backup" }

        val backup = """{"settings":{"isDarkMode":false,"motionPreset":"SNAPPY"}}"""
        clipboard.setPrimaryClip(ClipData.newPlainText("backup", backup))
        compose.onNodeWithText("Restore Backup").performClick()
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Backup restored" }
        assertFalse(CustomizationPreferences(app).settings.value.isDarkMode)
        assertEquals(MotionPreset.SNAPPY, CustomizationPreferences(app).settings.value.motionPreset)
    }

    @Test
    fun setDefaultAsksForTheDialerRoleAndRereadsIt() {
        val scenario = launch()
        compose.onNodeWithText("Set Default").performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.action)
            assertEquals(RoleManager.ROLE_DIALER, request.intent.getStringExtra(Intent.EXTRA_ROLE_NAME))
            shadowOf(activity.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_DIALER)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        }
        compose.onNodeWithText("Set Default").assertDoesNotExist()
        assertTrue(compose.onAllNodesWithText("Zuno").fetchSemanticsNodes().isNotEmpty())
    }
}
