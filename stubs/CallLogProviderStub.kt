// Host stand-in (not part of the app): Android's call-log provider (authority call_log), which
// Robolectric does not have. It keeps the calls it is given in memory and answers queries with
// their projection, selection and sort order; an insert notifies the call log's observers.
package com.example.zuno.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class CallLogProviderStub : ContentProvider() {
    private val calls = MemoryTable()

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    /**
     * The uri is never read, so a single call's uri such as calls/5 answers every matching call,
     * unlike Android's provider, which limits it to that id.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MemoryTable.toCursor(calls.select(selection, selectionArgs), projection, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, calls.insert(values ?: ContentValues())).also { context?.contentResolver?.notifyChange(uri, null) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        calls.update(values ?: ContentValues(), selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        calls.delete(selection, selectionArgs)
}
