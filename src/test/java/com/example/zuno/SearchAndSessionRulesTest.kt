package com.example.zuno

import android.telecom.Call
import com.example.zuno.core.search.T9DialpadMatcher
import com.example.zuno.core.search.UniversalSearchEngine
import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.CallType
import com.example.zuno.data.model.ContactItem
import com.example.zuno.data.model.PhoneNumberItem
import com.example.zuno.data.notes.CallNote
import com.example.zuno.data.notes.ContactNote
import com.example.zuno.feature.call.service.ZunoInCallService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchAndSessionRulesTest {
    private val alice = ContactItem(1, "Alice Walker", listOf(PhoneNumberItem("+1 415-555-0101")))
    private val bob = ContactItem(2, "Bob Stone", listOf(PhoneNumberItem("+14155550123")))
    private val carol = ContactItem(3, "Carol Diaz", listOf(PhoneNumberItem("+447700900321")))
    private val recents = listOf(
        CallLogItem(10, "+14155550123", "Bob Stone", 0, 0, CallType.INCOMING),
        CallLogItem(11, "+15555550000", null, 0, 0, CallType.MISSED)
    )
    private val telecom = FakeTelecom()

    @After
    fun endCalls() = telecom.endCalls()

    @Test
    fun t9MatchesNumberDigitsAndKeypadSpellingOfNameStarts() {
        assertTrue(T9DialpadMatcher.matches("Alice Walker", "+1 415", "254"))
        assertTrue(T9DialpadMatcher.matches("Bob Stone", "", "786"))
        assertTrue(T9DialpadMatcher.matches("Bob Stone", "+1 (415) 555-0123", "5550"))
        assertFalse(T9DialpadMatcher.matches("Alice Walker", "+1 415", "542"))
        assertFalse(T9DialpadMatcher.matches("Alice Walker", "+1 415", "+"))
    }

    @Test
    fun universalSearchMatchesNamesNumbersAndNotes() {
        val contacts = listOf(alice, bob, carol)
        fun search(q: String, callNotes: List<CallNote> = emptyList(), contactNotes: List<ContactNote> = emptyList()) =
            UniversalSearchEngine.search(q, contacts, recents, callNotes, contactNotes)

        assertEquals(listOf(bob), search("STONE").matchedContacts)
        assertEquals(listOf(10L), search("stone").matchedRecents.map { it.id })
        assertEquals(listOf(alice), search("5550101").matchedContacts)
        assertEquals(listOf(11L), search("55550000").matchedRecents.map { it.id })
        assertEquals(listOf(carol), search("227").matchedContacts)

        val byCallNote = search("invoice", callNotes = listOf(CallNote(phoneNumber = "+1 415 555 0123", noteText = "Sent the INVOICE")))
        assertEquals(listOf(bob), byCallNote.matchedContacts)
        assertEquals(listOf(10L), byCallNote.matchedRecents.map { it.id })
        val byContactNote = search("golf", contactNotes = listOf(ContactNote(contactId = 3, phoneNumber = "", noteText = "golf on sundays")))
        assertEquals(listOf(carol), byContactNote.matchedContacts)
        assertTrue(byContactNote.matchedRecents.isEmpty())
    }

    @Test
    fun sessionPutsRingingHeldAndLiveCallsInTheirSlots() {
        telecom.addCall("+1", Call.STATE_HOLDING)
        telecom.addCall("+2", Call.STATE_DIALING)
        telecom.addCall("+3", Call.STATE_RINGING)
        var session = ZunoInCallService.callSessionState.value
        assertEquals("+3", session.incomingCall?.number)
        assertEquals("+2", session.activeCall?.number)
        assertEquals(listOf("+1"), session.heldCalls.map { it.number })

        telecom.endCalls()
        telecom.addCall("+4", Call.STATE_DISCONNECTED)
        assertNull(ZunoInCallService.callSessionState.value.activeCall)
        telecom.addCall("+5", Call.STATE_HOLDING)
        session = ZunoInCallService.callSessionState.value
        assertEquals("+5", session.activeCall?.number)
        assertTrue(session.activeCall!!.isOnHold)
        assertTrue(session.heldCalls.isEmpty())
    }
}
