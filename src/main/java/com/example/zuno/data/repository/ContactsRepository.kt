/*
 * Maps the device contacts database to app items and back. Reading folds all name, phone, e-mail
 * and event rows into one builder per contact id; writes are either one ContentProviderOperation
 * batch or a single delete or update, and all of them pass through write, which turns a count into
 * a Boolean.
 */
package com.example.zuno.data.repository

import android.Manifest
import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import androidx.core.content.ContextCompat
import com.example.zuno.data.model.ContactItem
import com.example.zuno.data.model.PhoneNumberItem

/**
 * Reads and writes Android's contacts provider. Every write returns whether the provider accepted
 * it; a failure is logged and reads as false.
 */
class ContactsRepository(private val context: Context) {

    fun hasPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * One item per contact with its numbers, e-mail and birthday, sorted by name. Without
     * permission no query is made and the list is empty.
     */
    fun getContacts(): List<ContactItem> {
        if (!hasPermission()) return emptyList()
        // One builder per contact id collects the many data rows each contact has; the map's
        // insertion order is later replaced by the name sort.
        val builders = linkedMapOf<Long, ContactBuilder>()
        val projection = arrayOf(
            Data.CONTACT_ID, Data.MIMETYPE, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI,
            Contacts.STARRED, Contacts.LOOKUP_KEY, Data.DATA1, Data.DATA2, Data.DATA3
        )
        // The four mime types fill the four placeholders of the selection, so the array and the
        // placeholder list must stay the same length.
        val mimeTypes = arrayOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Event.CONTENT_ITEM_TYPE)
        try {
            context.contentResolver.query(
                Data.CONTENT_URI,
                projection,
                "${Data.MIMETYPE} IN (?, ?, ?, ?)",
                mimeTypes,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    // Name, photo, star and lookup key are taken from the first row seen for a
                    // contact; later rows only add numbers, e-mail or birthday.
                    val builder = builders.getOrPut(id) {
                        ContactBuilder(
                            id = id,
                            name = cursor.getString(2) ?: "",
                            photoUri = cursor.getString(3),
                            isStarred = cursor.getInt(4) == 1,
                            lookupKey = cursor.getString(5)
                        )
                    }
                    val value = cursor.getString(6)
                    // The builder already exists at this point, so a contact whose rows are all
                    // blank still appears, just without numbers, e-mail or birthday.
                    if (value.isNullOrBlank()) continue
                    when (cursor.getString(1)) {
                        Phone.CONTENT_ITEM_TYPE -> {
                            // For phone rows DATA2 is the type and DATA3 the custom label, which
                            // getTypeLabel turns into text such as Mobile or the custom string.
                            val label = Phone.getTypeLabel(context.resources, cursor.getInt(7), cursor.getString(8))
                            builder.numbers.add(PhoneNumberItem(value, label.toString()))
                        }
                        // The first e-mail seen is kept and later ones are ignored, whereas a
                        // second birthday row overwrites the first; the birthday is stored as the
                        // raw DATA1 string.
                        Email.CONTENT_ITEM_TYPE -> if (builder.email == null) builder.email = value
                        Event.CONTENT_ITEM_TYPE -> if (cursor.getInt(7) == Event.TYPE_BIRTHDAY) builder.birthday = value
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failed query keeps whatever builders were filled before the exception, and the result
        // is sorted case-insensitively by name.
        return builders.values.map { it.build() }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
    }

    fun addContact(name: String, phone: String, email: String): Boolean {
        // Operation 0 inserts the raw contact with no account; the data rows point back to its id
        // through back reference index 0, so it must stay first.
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build(),
            dataInsert(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name).withValueBackReference(Data.RAW_CONTACT_ID, 0).build(),
            dataInsert(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build()
        )
        // A blank e-mail adds no row, while name and phone rows are inserted even when blank.
        if (email.isNotBlank()) {
            ops.add(dataInsert(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email).withValueBackReference(Data.RAW_CONTACT_ID, 0).build())
        }
        return applyBatch(ops)
    }

    /**
     * Rewrites the name, the first number and the first e-mail of the contact; a missing number or
     * e-mail row is added.
     */
    fun updateContact(id: Long, name: String, phone: String, email: String): Boolean {
        var rawContactId: Long? = null
        val rowIds = mutableMapOf<String, Long>()
        try {
            context.contentResolver.query(
                Data.CONTENT_URI,
                arrayOf(Data._ID, Data.RAW_CONTACT_ID, Data.MIMETYPE),
                "${Data.CONTACT_ID} = ?",
                arrayOf(id.toString()),
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Only the first raw contact id and the first row id of each mime type are
                    // kept, so with several linked raw contacts the edit goes to the rows found
                    // first.
                    if (rawContactId == null) rawContactId = cursor.getLong(1)
                    rowIds.putIfAbsent(cursor.getString(2), cursor.getLong(0))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // No rows found, or a failed query, leaves nothing to edit and returns false.
        val rawId = rawContactId ?: return false
        val ops = arrayListOf<ContentProviderOperation>()
        listOf(
            Triple(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name),
            Triple(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone),
            Triple(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email)
        ).forEach { (mimeType, column, value) ->
            val rowId = rowIds[mimeType]
            // An existing row is overwritten even with a blank value, but a missing row is added
            // only for a non-blank value.
            if (rowId != null) {
                ops.add(
                    ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                        .withSelection("${Data._ID} = ?", arrayOf(rowId.toString()))
                        .withValue(column, value)
                        .build()
                )
            } else if (value.isNotBlank()) {
                // The raw contact id is set directly here because it already exists, unlike
                // addContact, which needs a back reference.
                ops.add(dataInsert(mimeType, column, value).withValue(Data.RAW_CONTACT_ID, rawId).build())
            }
        }
        // If no operation was built the batch yields no results, so the method returns false.
        return applyBatch(ops)
    }

    fun deleteContact(id: Long): Boolean = write {
        context.contentResolver.delete(RawContacts.CONTENT_URI, "${RawContacts.CONTACT_ID} = ?", arrayOf(id.toString()))
    }

    fun toggleFavorite(id: Long, isStarred: Boolean): Boolean = write {
        val values = ContentValues().apply { put(Contacts.STARRED, if (isStarred) 1 else 0) }
        context.contentResolver.update(Contacts.CONTENT_URI, values, "${Contacts._ID} = ?", arrayOf(id.toString()))
    }

    private fun dataInsert(mimeType: String, column: String, value: String): ContentProviderOperation.Builder =
        ContentProviderOperation.newInsert(Data.CONTENT_URI)
            .withValue(Data.MIMETYPE, mimeType)
            .withValue(column, value)

    private fun applyBatch(ops: ArrayList<ContentProviderOperation>): Boolean = write {
        // The result array has one entry per operation, so any non-empty batch applied without an
        // exception counts as success.
        context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops).size
    }

    /** Runs a provider write; true when it touched at least one row. */
    private fun write(block: () -> Int): Boolean = try {
        // Zero rows counts as failure, e.g. a delete for an id that no longer exists returns
        // false.
        block() > 0
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
