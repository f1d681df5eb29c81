/*
 * Filters contacts and call history against a single query, choosing name matching or digit/T9
 * matching by whether the query holds any letter. Note text is searched first to collect the
 * numbers and contact ids it points at, and those widen both result lists.
 */
package com.example.zuno.core.search

import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.ContactItem
import com.example.zuno.data.notes.CallNote
import com.example.zuno.data.notes.ContactNote

/**
 * One search over contacts, recents and notes. A letters query matches names case-insensitively,
 * a digits query matches numbers and T9 names, and a note holding the query brings in the contacts
 * and recents of its number (or contact id). Results keep their input order.
 */
object UniversalSearchEngine {
    data class SearchResults(
        val matchedContacts: List<ContactItem>,
        val matchedRecents: List<CallLogItem>
    )

    fun search(
        query: String,
        contacts: List<ContactItem>,
        recents: List<CallLogItem>,
        callNotes: List<CallNote>,
        contactNotes: List<ContactNote>
    ): SearchResults {
        val q = query.trim()
        /**
         * A blank query returns both input lists unfiltered.
         */
        if (q.isEmpty()) return SearchResults(contacts, recents)
        /**
         * Any query without letters counts as digits, e.g. +1 555 or *#; a query with no digits at
         * all then matches nothing directly, only through notes.
         */
        val isDigits = q.none { it.isLetter() }

        /**
         * Note numbers are reduced to their digits, so a note on +1 (555) 0100 links to a contact
         * saved as 15550100; notes whose number holds no digit are dropped.
         */
        val noteNumbers = (callNotes.filter { it.noteText.contains(q, ignoreCase = true) }.map { it.phoneNumber } +
            contactNotes.filter { it.noteText.contains(q, ignoreCase = true) }.map { it.phoneNumber })
            .map { digitsOf(it) }.filter { it.isNotEmpty() }.toSet()
        val noteContactIds = contactNotes.filter { it.noteText.contains(q, ignoreCase = true) }
            .mapNotNull { it.contactId }.toSet()

        val matchedContacts = contacts.filter { contact ->
            val allNumbers = contact.numbers.map { it.number } + contact.primaryNumber
            val direct = if (isDigits) {
                allNumbers.any { T9DialpadMatcher.matches(contact.name, it, q) }
            } else {
                contact.name.contains(q, ignoreCase = true)
            }
            direct || contact.id in noteContactIds || allNumbers.any { digitsOf(it) in noteNumbers }
        }
        val matchedRecents = recents.filter { recent ->
            val direct = if (isDigits) {
                T9DialpadMatcher.matches(recent.name ?: "", recent.number, q)
            } else {
                // A recent with no name never matches a letters query directly.
                recent.name?.contains(q, ignoreCase = true) == true
            }
            direct || digitsOf(recent.number) in noteNumbers
        }
        return SearchResults(matchedContacts, matchedRecents)
    }

    private fun digitsOf(number: String): String = number.filter { it.isDigit() }
}
