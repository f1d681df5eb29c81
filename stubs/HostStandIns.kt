// Host set-up (not part of the app): registers the provider stand-ins of this folder with
// Robolectric, as Android would have its own providers, and fills them from seed.json.
package com.example.zuno.stubs

import android.content.ContentValues
import android.content.Context
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import org.json.JSONObject
import org.robolectric.Robolectric
import java.io.File

object HostStandIns {
    fun install() {
        Robolectric.setupContentProvider(ContactsProviderStub::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(CallLogProviderStub::class.java, CallLog.AUTHORITY)
    }

    /** Inserts the contacts and calls of the seed file through the content resolver. */
    fun seed(context: Context, file: File = File("stubs/seed.json")) {
        val resolver = context.contentResolver
        val seed = JSONObject(file.readText())
        val contacts = seed.getJSONArray("contacts")
        for (i in 0 until contacts.length()) {
            val contact = contacts.getJSONObject(i)
            val rawId = resolver.insert(RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!
            fun addData(mimeType: String, vararg pairs: Pair<String, Any>) {
                val values = ContentValues().apply {
                    put(Data.RAW_CONTACT_ID, rawId.toLong())
                    put(Data.MIMETYPE, mimeType)
                    pairs.forEach { (key, value) -> if (value is Int) put(key, value) else put(key, value.toString()) }
                }
                resolver.insert(Data.CONTENT_URI, values)
            }
            addData(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to contact.getString("name"))
            val phones = contact.getJSONArray("phones")
            for (p in 0 until phones.length()) addData(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to phones.getString(p), Phone.TYPE to Phone.TYPE_MOBILE)
            if (contact.has("email")) addData(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to contact.getString("email"))
            if (contact.has("birthday")) addData(Event.CONTENT_ITEM_TYPE, Event.START_DATE to contact.getString("birthday"), Event.TYPE to Event.TYPE_BIRTHDAY)
            if (contact.optBoolean("starred")) {
                val starred = ContentValues().apply { put(ContactsContract.Contacts.STARRED, 1) }
                // The raw contact id is used as the contact id, which holds only because
                // ContactsProviderStub gives each raw contact a contact of the same id; Android's
                // provider makes no such promise.
                resolver.update(ContactsContract.Contacts.CONTENT_URI, starred, "${ContactsContract.Contacts._ID} = ?", arrayOf(rawId))
            }
        }
        val calls = seed.getJSONArray("calls")
        for (i in 0 until calls.length()) {
            val call = calls.getJSONObject(i)
            resolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put(CallLog.Calls.NUMBER, call.getString("number"))
                put(CallLog.Calls.CACHED_NAME, call.getString("name"))
                put(CallLog.Calls.TYPE, call.getInt("type"))
                put(CallLog.Calls.DATE, System.currentTimeMillis() - call.getLong("minutesAgo") * 60_000)
                put(CallLog.Calls.DURATION, call.getLong("duration"))
            })
        }
    }
}
