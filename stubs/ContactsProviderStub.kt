// Host stand-in (not part of the app): Android's contacts provider (authority com.android.contacts),
// which Robolectric does not have. It keeps raw contacts, aggregated contacts and data rows in
// memory: each raw contact gets a contact of the same id, a structured-name row names that
// contact, data rows are answered joined with their contact's columns, and deleting a contact's
// raw contacts removes its data and the contact.
package com.example.zuno.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts

class ContactsProviderStub : ContentProvider() {
    private val rawContacts = MemoryTable()
    private val contacts = MemoryTable()
    private val data = MemoryTable()
    private val contactColumns = listOf(Contacts.DISPLAY_NAME, Contacts.PHOTO_URI, Contacts.STARRED, Contacts.LOOKUP_KEY)

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    /**
     * Only the first path segment picks the table, so an id appended to the uri, as in contacts/5,
     * is ignored, unlike Android's provider, which limits the call to that row.
     */
    private fun tableOf(uri: Uri): MemoryTable = when (uri.pathSegments.firstOrNull()) {
        "raw_contacts" -> rawContacts
        "contacts" -> contacts
        "data" -> data
        else -> throw IllegalArgumentException("Unknown uri $uri")
    }

    /** Data rows carry their contact's name, photo, starred flag and lookup key, as the real view does. */
    private fun dataView(): List<Map<String, Any?>> = data.rows.map { row ->
        val contact = contacts.rows.firstOrNull { it["_id"] == row[Data.CONTACT_ID] }.orEmpty()
        row + contactColumns.associateWith { contact[it] }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val rows = if (tableOf(uri) === data) dataView() else tableOf(uri).rows
        return MemoryTable.toCursor(rows.filter { MemoryTable.matches(it, selection, selectionArgs) }, projection, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val id = when (tableOf(uri)) {
            rawContacts -> {
                val contactId = contacts.insert(ContentValues().apply { put(Contacts.STARRED, 0) })
                // The lookup key is built from the contact id, unlike Android's provider, whose
                // keys are opaque.
                contacts.update(ContentValues().apply { put(Contacts.LOOKUP_KEY, "lookup-$contactId") }, "_id = ?", arrayOf("$contactId"))
                rawContacts.insert(row.apply { put(RawContacts.CONTACT_ID, contactId) })
            }
            data -> {
                val raw = rawContacts.select("_id = ?", arrayOf(row.getAsString(Data.RAW_CONTACT_ID))).single()
                row.put(Data.CONTACT_ID, raw[RawContacts.CONTACT_ID] as Long)
                data.insert(row).also { nameContacts(listOf(data.rows.last())) }
            }
            else -> tableOf(uri).insert(row)
        }
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = tableOf(uri)
        val count = table.update(values ?: ContentValues(), selection, selectionArgs)
        if (table === data) nameContacts(data.select(selection, selectionArgs))
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // Raw contacts are removed at once with their data and contact, whereas Android's
        // provider, unless called as a sync adapter, only marks them deleted.
        if (tableOf(uri) !== rawContacts) return tableOf(uri).delete(selection, selectionArgs)
        val removed = rawContacts.select(selection, selectionArgs).map { it["_id"] }
        rawContacts.delete(selection, selectionArgs)
        data.rows.removeAll { it[Data.RAW_CONTACT_ID]?.toString() in removed.map { id -> id.toString() } }
        contacts.rows.removeAll { contact -> rawContacts.rows.none { it[RawContacts.CONTACT_ID] == contact["_id"] } }
        return removed.size
    }

    /** A structured-name row gives its contact the display name. */
    private fun nameContacts(rows: List<Map<String, Any?>>) {
        rows.filter { it[Data.MIMETYPE] == StructuredName.CONTENT_ITEM_TYPE }.forEach { row ->
            contacts.update(
                ContentValues().apply { put(Contacts.DISPLAY_NAME, row[StructuredName.DISPLAY_NAME] as String?) },
                "_id = ?",
                arrayOf(row[Data.CONTACT_ID].toString())
            )
        }
    }
}
