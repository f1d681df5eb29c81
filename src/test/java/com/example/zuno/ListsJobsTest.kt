package com.example.zuno

import android.Manifest
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListsJobsTest : AppTestBase() {
    private fun contactRows(): List<Pair<String, Int>> =
        app.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED), null, null, null
        )!!.use { c -> buildList { while (c.moveToNext()) add(c.getString(0) to c.getInt(1)) } }

    @Test
    fun recentsAskForPermissionThenListGroupedCalls() {
        val scenario = launch(Manifest.permission.CALL_PHONE)
        compose.onNodeWithText("Recents").performClick()
        compose.onNodeWithText("Grant Permission").performClick()
        scenario.onActivity {
            assertTrue(Manifest.permission.READ_CALL_LOG in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
    }

    @Test
    fun recentsShowGroupedRowsWithCallButtons() {
        launch(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE)
        compose.onNodeWithText("Recents").performClick()
        waitForText("Alice Walker (2)")
        assertEquals(2, compose.onAllNodesWithText("Bob Stone").fetchSemanticsNodes().size)
        compose.onNodeWithText("Carol Diaz").assertExists()
        assertTrue(compose.onAllNodesWithText("US").fetchSemanticsNodes().isNotEmpty())
        compose.onAllNodesWithContentDescription("Call").onFirst().performClick()
        val intent = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CALL, intent.action)
        assertEquals("+14155550101", intent.data!!.schemeSpecificPart)
    }

    @Test
    fun contactsListSearchesAndAddsContacts() {
        launch(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        compose.onNodeWithText("Contacts").performClick()
        waitForText("Carol Diaz")
        compose.onNodeWithText("FAVOURITES").assertExists()
        listOf("B", "C").forEach { compose.onNodeWithText(it).assertExists() }

        compose.onNode(hasSetTextAction()).performTextInput("stone")
        waitForText("Bob Stone")
        compose.onNodeWithText("Carol Diaz").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("")

        compose.onNodeWithContentDescription("Add Contact").performClick()
        compose.onNodeWithText("Name").performTextInput("Dan Reed")
        compose.onNodeWithText("Phone").performTextInput("+14155550188")
        compose.onNodeWithText("Save").performClick()
        waitForText("Dan Reed")
        assertTrue("Dan Reed" to 0 in contactRows())
    }

    @Test
    fun contactsWithoutPermissionShowTheRationale() {
        launch()
        compose.onNodeWithText("Contacts").performClick()
        compose.onNodeWithText("Contacts Access").assertExists()
    }

    @Test
    fun contactDetailCallsMessagesStarsAndKeepsANote() {
        launch(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE)
        compose.onNodeWithText("Contacts").performClick()
        waitForText("Bob Stone")
        compose.onNodeWithText("Bob Stone").performClick()

        compose.onNodeWithText("Message").performClick()
        val message = nextStartedIntent()!!
        assertEquals(Intent.ACTION_SENDTO, message.action)
        assertEquals("smsto:+14155550123", message.data.toString())
        shadowOf(app).checkActivities(true)
        compose.onNodeWithText("Message").performClick()
        assertEquals("No messaging app found", ShadowToast.getTextOfLatestToast())
        shadowOf(app).checkActivities(false)
        compose.onAllNodesWithText("Call").onFirst().performClick()
        assertEquals("+14155550123", nextStartedIntent()!!.data!!.schemeSpecificPart)

        compose.onNodeWithContentDescription("Favorite").performClick()
        compose.waitUntil(5_000) { "Bob Stone" to 1 in contactRows() }

        compose.onNodeWithText("Add Note").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Draft")
        compose.onNodeWithText("Cancel").performScrollTo().performClick()
        compose.onNodeWithText("No notes saved. Tap to add a note.").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Prefers mornings")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onAllNodesWithText("Bob Stone").onLast().performClick()
        waitForText("Prefers mornings")
    }

    @Test
    fun contactDetailEditsAndDeletes() {
        launch(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        compose.onNodeWithText("Contacts").performClick()
        waitForText("Carol Diaz")
        compose.onNodeWithText("Carol Diaz").performClick()
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Carol Diaz-Lee")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(5_000) { "Carol Diaz-Lee" to 0 in contactRows() }

        compose.onNodeWithContentDescription("Delete").performClick()
        compose.waitUntil(5_000) { contactRows().none { it.first.startsWith("Carol") } }
        waitForText("Alice Walker")
        compose.onNodeWithText("Carol Diaz-Lee").assertDoesNotExist()
    }
}
