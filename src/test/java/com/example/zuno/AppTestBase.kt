/*
 * Shared setup for Robolectric UI tests of MainActivity. launch resets the view-model factory,
 * prepares HostStandIns, grants permissions and turns off activity checking, in that order, before
 * it starts the activity. The helpers wait on the Compose rule between actions. Because launch
 * drains the intents raised during startup, nextStartedIntent later returns only what the test
 * itself triggered.
 */
package com.example.zuno

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.zuno.stubs.HostStandIns
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Starts Zuno as Android does: host stand-ins registered and seeded, the given permissions
 * granted, then MainActivity launched.
 */
abstract class AppTestBase {
    /**
     * An empty compose rule attaches to whatever activity ActivityScenario starts instead of
     * creating its own.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun launch(vararg permissions: String): ActivityScenario<MainActivity> {
        // The view-model factory keeps the first test's Application in a static; each test has its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        HostStandIns.install()
        HostStandIns.seed(app)
        shadowOf(app).grantPermissions(*permissions)
        // With activity checking off, intents to activities that no package handles are recorded
        // instead of throwing.
        shadowOf(app).checkActivities(false)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        // Drop the launch permission request, so tests see only what they start.
        shadowOf(app).clearNextStartedActivities()
        return scenario
    }

    /**
     * Polls for up to five seconds and fails the test if no node has the text; substring allows
     * partial matches.
     */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Types on the keypad as a user would; "+" is a long press on 0. The key is the last node with its digit. */
    fun dial(keys: String) = keys.forEach { key ->
        if (key == '+') compose.onAllNodesWithText("0").onLast().performTouchInput { longClick() }
        else compose.onAllNodesWithText(key.toString()).onLast().performClick()
    }

    /**
     * Waits for idle first so that intents fired by a preceding click are recorded; each call
     * removes one intent and returns null once none are left.
     */
    fun nextStartedIntent(): Intent? {
        compose.waitForIdle()
        return shadowOf(app).nextStartedActivity
    }
}
