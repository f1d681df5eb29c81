/*
 * Shows the contacts tab of the home screen in one of two modes: a full-screen detail view for one
 * chosen contact, or a scaffolded list with search, a favourites strip and letter groups, plus an
 * add-contact dialog. All data comes from the DialerState passed in and from the DialerViewModel's
 * note flow. Every user action is forwarded to the view model, while the open contact and the
 * dialog's visibility are held as local remembered state. groupContactsAlphabetically splits the
 * filtered list into sections, and the two private composables draw the favourite avatars and the
 * list rows.
 */
package com.example.zuno.feature.home.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.data.model.ContactItem
import com.example.zuno.data.notes.ContactNote
import com.example.zuno.feature.contacts.ContactDetailScreen
import com.example.zuno.feature.contacts.ContactEditorDialog
import com.example.zuno.feature.dialer.DialerState
import com.example.zuno.feature.dialer.DialerViewModel
import com.example.zuno.feature.home.modules.SearchModule
import com.example.zuno.feature.permissions.PermissionRationaleCard

/**
 * Picks its screen from selectedContact. When it is set, the function returns right after drawing
 * ContactDetailScreen, so the Scaffold, the list and the add-contact dialog are skipped for that
 * composition. Tapping a favourite avatar or a list row sets it, and back or delete clears it.
 */
@Composable
fun ContactsTab(
    state: DialerState,
    viewModel: DialerViewModel,
    onRequestPermission: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember only, so it lasts across recompositions but resets if the composable
    // leaves the composition.
    var selectedContact by remember { mutableStateOf<ContactItem?>(null) }
    var showAddContactDialog by remember { mutableStateOf(false) }
    // A new notes list from the view model recomposes this tab, though the notes are read only by
    // the detail branch.
    val contactNotes by viewModel.contactNotes.collectAsState()

    if (selectedContact != null) {
        // Looks the contact up again by id in state.allContacts, so favourite toggles and edits
        // made through the view model show up. If no contact with that id is present, the captured
        // snapshot is drawn instead. The non-null assertion relies on the check just above.
        val currentContact = state.allContacts.find { it.id == selectedContact?.id } ?: selectedContact!!
        // A note matches on either the primary number or the contact id. find returns the first
        // match in list order, so with several candidates the earliest one wins.
        val note = contactNotes.find { it.phoneNumber == currentContact.primaryNumber || it.contactId == currentContact.id }
        // The edit callback sends the change to the view model and also stores a patched copy with
        // the same id, so the new name, number and email show even while that id is missing from
        // allContacts. Saving a note fills in both the id and the current primary number, the two
        // fields the lookup above matches on.
        ContactDetailScreen(
            contact = currentContact,
            contactNote = note,
            onBack = { selectedContact = null },
            onCall = { viewModel.onCallAction(it) },
            onToggleFavorite = { viewModel.toggleFavorite(currentContact.id, it) },
            onEditContact = { name, phone, email ->
                viewModel.updateContact(currentContact.id, name, phone, email)
                selectedContact = currentContact.copy(name = name, primaryNumber = phone, email = email)
            },
            onDeleteContact = {
                viewModel.deleteContact(currentContact.id)
                selectedContact = null
            },
            onSaveNote = { viewModel.saveContactNote(ContactNote(contactId = currentContact.id, phoneNumber = currentContact.primaryNumber, noteText = it)) }
        )
        // Returning here means showAddContactDialog is not read while a contact is open, so a
        // pending true value takes effect once the user goes back.
        return
    } else {
        Scaffold(
            modifier = modifier.fillMaxSize().background(FunkyColors.canvas),
            floatingActionButton = {
                FloatingActionButton(
                    onClick = { showAddContactDialog = true },
                    modifier = Modifier.padding(end = 8.dp, bottom = 16.dp),
                    shape = CircleShape,
                    containerColor = FunkyColors.callGreen,
                    contentColor = Color.Black,
                ) {
                    // The add button only flips showAddContactDialog. The dialog itself is drawn
                    // at the end of ContactsTab, outside the Scaffold.
                    ComposableSingletonsContactsTabKt.addContactIcon()
                }
            },
            containerColor = FunkyColors.canvas
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(FunkyColors.canvas),
            ) {
                // Permission gate
                if (!state.hasContactsPermission) {
                    // Without contacts permission only this card is drawn inside the Column, and
                    // the floating add button stays usable.
                    PermissionRationaleCard(
                        title = "Contacts Access",
                        description = "Grant Contacts permission to browse your phonebook and search contacts.",
                        buttonText = "Grant Permission",
                        onRequestPermission = onRequestPermission,
                    )
                    // Leaving the Column here means the search bar and list are not built and
                    // groupedContacts is never computed.
                    return@Column
                }

                // ── Search Bar ────────
                SearchModule(
                    query = state.searchQuery,
                    onQueryChange = viewModel::onSearchQueryChanged,
                    onClear = { viewModel.onSearchQueryChanged("") },
                    modifier = Modifier.padding(bottom = 4.dp)
                )

                // Regrouping runs only when filteredContacts changes by equality, not on every
                // recomposition such as a selection or dialog toggle.
                val groupedContacts = remember(state.filteredContacts) {
                    groupContactsAlphabetically(state.filteredContacts)
                }

                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = FunkyTokens.spaceStandard),
                ) {
                    // ── Horizontal Favourites Row ─────────────
                    if (state.searchQuery.isEmpty() && state.favouriteContacts.isNotEmpty()) {
                        // The strip appears only with an empty query and at least one favourite,
                        // so any search hides it. It is a single LazyColumn item with a fixed key,
                        // so the whole strip scrolls as one entry.
                        item(key = "favourites_section") {
                            Column(modifier = Modifier.padding(vertical = 10.dp)) {
                                // Heading label
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(
                                        imageVector = Icons.Default.Star,
                                        contentDescription = null,
                                        modifier = Modifier.size(15.dp),
                                        tint = FunkyColors.amberAccent,
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Text(
                                        text = "FAVOURITES",
                                        color = FunkyColors.amberAccent,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                        letterSpacing = 1.sp,
                                    )
                                }

                                Spacer(Modifier.height(10.dp))

                                // Horizontal Avatars Row
                                LazyRow(
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                ) {
                                    // Lazy keys must be unique, so each favourite id may appear
                                    // only once in favouriteContacts.
                                    items(state.favouriteContacts, key = { it.id }) { favourite ->
                                        FavouriteAvatarItem(
                                            contact = favourite,
                                            onClick = { selectedContact = favourite }
                                        )
                                    }
                                }

                                Spacer(Modifier.height(14.dp))
                                
                                HorizontalDivider(
                                    thickness = 0.5.dp,
                                    color = FunkyColors.borderSubtle,
                                )
                            }
                        }
                    }

                    // ── Alphabetical Grouped Feed ──────────────────────────────
                    if (state.filteredContacts.isEmpty()) {
                        // Shown when the filter leaves nothing. The footer below is appended in
                        // both cases.
                        item(content = ComposableSingletonsContactsTabKt.noContactsPlaceholder)
                    } else {
                        // Sections follow the map's insertion order. Each section is a header item
                        // keyed by its letter, followed by its contacts keyed by id.
                        groupedContacts.forEach { (letter, contacts) ->
                            item(key = "header_$letter") {
                                Text(
                                    text = letter,
                                    color = FunkyColors.indigoAccent,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(
                                        top = 14.dp,
                                        bottom = 6.dp
                                    )
                                )
                            }
                            // Tapping the row opens the detail screen, while the call button dials
                            // the primary number directly through onCallAction.
                            items(contacts, key = { it.id }) { contact ->
                                CleanContactRow(
                                    contact = contact,
                                    onRowClick = { selectedContact = contact },
                                    onCall = { viewModel.onCallAction(contact.primaryNumber) }
                                )
                            }
                        }
                    }

                    // Footer
                    item(content = ComposableSingletonsContactsTabKt.listFooter)
                }
            }
        }
    }

    // Add Contact Dialog
    if (showAddContactDialog) {
        // Saving adds the contact through the view model and closes the dialog, while dismissing
        // only closes it.
        ContactEditorDialog(
            onSave = { name, phone, email ->
                viewModel.addNewContact(name, phone, email)
                showAddContactDialog = false
            },
            onDismiss = { showAddContactDialog = false }
        )
    }
}

/**
 * Buckets contacts by the uppercased first character of the trimmed name and keeps input order
 * both across sections and within each one. Nothing is sorted here, so section order follows
 * filteredContacts. Example: "  bob" trims to "bob" and goes under "B", while "1800 Taxi", "Émile"
 * and an empty or all-blank name go under "#".
 */
private fun groupContactsAlphabetically(
    contacts: List<ContactItem>,
): Map<String, List<ContactItem>> {
    // linkedMapOf keeps the order in which each key is first seen, so the "#" group lands wherever
    // the first non-letter name sits in the input.
    val groups = linkedMapOf<String, MutableList<ContactItem>>()
    contacts.forEach { contact ->
        val initial = contact.name.trim()
            .firstOrNull()
            ?.uppercaseChar()
        // The range check is on ASCII A to Z after uppercasing, so accented and non-Latin initials
        // all share "#".
        val key = if (initial == null || initial !in 'A'..'Z') '#'.toString() else initial.toString()
        groups.getOrPut(key) { mutableListOf() }.add(contact)
    }
    return groups
}

@Composable
private fun FavouriteAvatarItem(
    contact: ContactItem,
    onClick: () -> Unit,
) {
    // The fixed 64dp width keeps every avatar aligned in the LazyRow and makes long names
    // ellipsize on one line under the 52dp circle.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(64.dp)
            .clickable { onClick() }
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(FunkyColors.surfaceElevated),
            contentAlignment = Alignment.Center,
        ) {
            // Uses the first character of the name as given, without trimming. An empty name gives
            // an empty circle.
            Text(
                text = contact.name.take(1).uppercase(),
                color = FunkyColors.amberAccent,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = contact.name,
            color = FunkyColors.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
private fun CleanContactRow(
    contact: ContactItem,
    onRowClick: () -> Unit,
    onCall: () -> Unit,
) {
    // clickable comes before padding, so the 12dp vertical padding is part of the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onRowClick() }
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Initials Block
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The enclosing row's weight(1f) gives it the width left after the 36dp call button,
            // so long names ellipsize rather than push the button out.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(FunkyColors.surfaceHighlight),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = contact.initials,
                    color = FunkyColors.cyanAccent,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(Modifier.width(14.dp))

            Column {
                Text(
                    text = contact.name,
                    color = FunkyColors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // A blank number drops both the spacer and the number line, so the row shows the
                // name alone.
                if (contact.primaryNumber.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = contact.primaryNumber,
                        color = FunkyColors.textMuted,
                        fontSize = 12.sp,
                    )
                }
            }
        }

        // Simple elegant call button
        IconButton(
            onClick = onCall,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(FunkyColors.surfaceElevated),
        ) {
            // The button is its own click target, so pressing it runs onCall rather than the row's
            // onRowClick.
            ComposableSingletonsContactsTabKt.callIcon()
        }
    }
}
