package com.example.zuno

import android.Manifest
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestBase() {
    @Test
    fun startShowsHomeAndAsksForPermissions() {
        val scenario = launch()
        compose.onNodeWithText("Zuno").assertIsDisplayed()
        compose.onNodeWithText("Set Default").assertIsDisplayed()
        compose.onNodeWithText("Enter a number").assertIsDisplayed()
        listOf("Toggle theme", "Call analytics", "Call notes", "Settings").forEach {
            compose.onNodeWithContentDescription(it).assertIsDisplayed()
        }
        listOf("Recents", "Keypad", "Contacts", "Analytics", "USSD").forEach {
            compose.onNodeWithText(it).assertIsDisplayed()
        }
        scenario.onActivity { activity ->
            assertArrayEquals(
                arrayOf(
                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS
                ),
                shadowOf(activity).lastRequestedPermission.requestedPermissions
            )
        }
    }
}
