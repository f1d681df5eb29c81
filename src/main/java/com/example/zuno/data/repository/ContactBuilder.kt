/*
 * Collects one contact's fields step by step, with numbers appended to the mutable list as they
 * are found. build then turns it into a ContactItem, copying numbers with toList so later
 * additions leave built items unchanged.
 */
package com.example.zuno.data.repository

import com.example.zuno.data.model.ContactItem
import com.example.zuno.data.model.PhoneNumberItem

internal class ContactBuilder(
    val id: Long,
    var name: String,
    var photoUri: String?,
    var isStarred: Boolean,
    var lookupKey: String?,
    var email: String? = null,
    var birthday: String? = null,
    val numbers: MutableList<PhoneNumberItem> = mutableListOf()
) {
    fun build(): ContactItem {
        return ContactItem(
            id = id,
            name = name,
            numbers = numbers.toList(),
            photoUri = photoUri,
            email = email,
            birthday = birthday,
            isStarred = isStarred,
            lookupKey = lookupKey
        )
    }
}
