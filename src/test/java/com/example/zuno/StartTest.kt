package com.example.zuno

import android.Manifest
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestBase() {
    // Robolectric's default text metrics (which run on Arm too) give about 1dp a letter, so the top bar
    // that a device squeezes at 320dp is squeezed here only below about 300dp.
    @Test
    @Config(qualifiers = "+w280dp")
    fun startShowsHomeAndAsksForPermissions() {
        val scenario = launch()
        compose.onNodeWithText("Zuno").assertIsDisplayed()
        compose.onNodeWithText("Set Default").assertIsDisplayed()
        compose.onNodeWithText("Enter a number").assertIsDisplayed()
        listOf("Toggle theme", "Call analytics", "Call notes", "Settings").forEach {
            // The title side yields the room, so each button keeps its size.
            compose.onNodeWithContentDescription(it).assertIsDisplayed().assertWidthIsAtLeast(40.dp)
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
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Zuno Settings").assertIsDisplayed()
    }
}
