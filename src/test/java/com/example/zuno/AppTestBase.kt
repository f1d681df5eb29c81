package com.example.zuno

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.zuno.stubs.HostStandIns
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/**
 * Starts Zuno as Android does: host stand-ins registered and seeded, the given permissions
 * granted, then MainActivity launched.
 */
abstract class AppTestBase {
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun launch(vararg permissions: String): ActivityScenario<MainActivity> {
        HostStandIns.install()
        HostStandIns.seed(app)
        shadowOf(app).grantPermissions(*permissions)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }
}
