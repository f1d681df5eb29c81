package com.example.zuno.feature.dialer

import com.example.zuno.core.intelligence.NumberIntelligence
import com.example.zuno.core.ussd.DialClassification
import com.example.zuno.core.ussd.UssdClassifier
import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.ContactItem

/**
 * Immutable UI state of the dialer. The defaults describe an empty dialer: no permissions, no
 * data, nothing typed and the keypad shown.
 */
data class DialerState(
    val hasContactsPermission: Boolean = false,
    val hasCallLogPermission: Boolean = false,
    val isDefaultDialer: Boolean = false,
    val allContacts: List<ContactItem> = emptyList(),
    val filteredContacts: List<ContactItem> = emptyList(),
    val favouriteContacts: List<ContactItem> = emptyList(),
    val allRecents: List<CallLogItem> = emptyList(),
    val filteredRecents: List<CallLogItem> = emptyList(),
    val typedNumber: String = "",
    val intelligence: NumberIntelligence = NumberIntelligence(),
    val dialClassification: DialClassification = UssdClassifier.classify(""),
    val searchQuery: String = "",
    val isSearching: Boolean = false,
    val isKeypadVisible: Boolean = true
)
