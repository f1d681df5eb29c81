/*
 * Renders a scrollable detail page for one contact: a top bar with back, edit, favorite and delete
 * actions, an avatar and name header, and Call, Message and Add Note buttons. Below them come
 * cards for phone numbers, email and birthday, and an editable note. Contact data comes in through
 * contact and contactNote. Edits, deletion and calls go out through the callbacks. The screen
 * itself holds only UI state: the star flag, whether the note editor or the edit dialog is open,
 * and the note draft. ContactActionButton and ContactSectionCard are private layout helpers shared
 * by the sections.
 */
package com.example.zuno.feature.contacts

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.data.model.ContactItem
import com.example.zuno.data.notes.ContactNote

/**
 * onCall receives a number string and onToggleFavorite the new starred value. onEditContact gets
 * name, phone and email in that order, and onSaveNote gets the trimmed note text. onBack and
 * onDeleteContact take no arguments.
 */
@Composable
fun ContactDetailScreen(
    contact: ContactItem,
    contactNote: ContactNote?,
    onBack: () -> Unit,
    onCall: (String) -> Unit,
    onToggleFavorite: (Boolean) -> Unit,
    onEditContact: (String, String, String) -> Unit,
    onDeleteContact: () -> Unit,
    onSaveNote: (String) -> Unit
) {
    // The click handlers below use this context for every toast and for starting the messaging
    // activity.
    val context = LocalContext.current
    // The Column applies this scroll state after its padding, so the padding stays fixed around
    // the scrolling content.
    val scrollState = rememberScrollState()

    // Starred state tracking
    var isStarred by remember(contact.id, contact.isStarred) { mutableStateOf(contact.isStarred) }

    // Editor States
    var showEditDialog by remember { mutableStateOf(false) }
    // The Add Note button and a tap on the read-only note row both set this to true. Cancel and
    // Save set it back to false.
    var isEditingNote by remember { mutableStateOf(false) }
    // The draft is re-seeded whenever a different contactNote arrives, so a saved note sent back
    // by the caller replaces it; a null note starts it empty. The read-only row also reads this
    // draft rather than contactNote directly.
    var noteInput by remember(contactNote) { mutableStateOf(contactNote?.noteText ?: "") }

    // The top bar is a plain Row passed as topBar. statusBarsPadding keeps its buttons below the
    // system status bar.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(FunkyColors.canvas),
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back only calls onBack. It does not save an open note draft or a pending edit.
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = FunkyColors.textPrimary)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Opens the editor dialog that is composed after the Scaffold at the end of
                    // this function.
                    IconButton(onClick = { showEditDialog = true }) {
                        Icon(Icons.Default.Edit, contentDescription = "Edit", tint = FunkyColors.indigoAccent)
                    }
                    // The local flag is flipped before the callback, so the star changes at once
                    // without waiting for the caller. It is remembered with contact.id and
                    // contact.isStarred as keys, so a different contact or a new starred value
                    // from the caller resets it. Example: tapping an unstarred contact sets
                    // isStarred to true and calls onToggleFavorite(true).
                    IconButton(onClick = {
                        isStarred = !isStarred
                        onToggleFavorite(isStarred)
                    }) {
                        Icon(
                            imageVector = if (isStarred) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = "Favorite",
                            tint = if (isStarred) FunkyColors.amberAccent else FunkyColors.textSecondary
                        )
                    }
                    // The order is onDeleteContact first, then the toast, then onBack to leave the
                    // screen. onDeleteContact returns nothing, so the toast and onBack always
                    // follow it.
                    IconButton(onClick = {
                        onDeleteContact()
                        Toast.makeText(context, "Contact deleted", Toast.LENGTH_SHORT).show()
                        onBack()
                    }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete", tint = FunkyColors.coralRed)
                    }
                }
            }
        },
        containerColor = FunkyColors.canvas
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 24.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(16.dp))

            // Profile Avatar
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(CircleShape)
                    .background(FunkyColors.surfaceElevated)
                    .border(1.5.dp, FunkyColors.borderSubtle, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Blank initials fall back to "#", so the avatar circle always shows a character.
                Text(
                    text = contact.initials.ifBlank { "#" },
                    color = FunkyColors.indigoAccent,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(16.dp))

            Text(
                text = contact.name,
                color = FunkyColors.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            // The spacer sits inside the check, so a contact without a company gets no extra gap
            // under the name. isNullOrBlank also smart-casts company to a non-null String for the
            // Text below.
            if (!contact.company.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = contact.company,
                    color = FunkyColors.textSecondary,
                    fontSize = 14.sp
                )
            }

            // In the row below, Call passes contact.primaryNumber to onCall only when it is not
            // blank, so a blank number makes the tap do nothing. Message makes the same check
            // before it builds its intent.
            Spacer(Modifier.height(24.dp))

            // Primary Action Triggers
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Call Button
                ContactActionButton(
                    icon = Icons.Filled.Call,
                    label = "Call",
                    color = FunkyColors.callGreen,
                    onClick = {
                        val num = contact.primaryNumber
                        if (num.isNotBlank()) onCall(num)
                    }
                )
                // Message Button
                ContactActionButton(
                    icon = Icons.AutoMirrored.Filled.Message,
                    label = "Message",
                    color = FunkyColors.cyanAccent,
                    onClick = {
                        val num = contact.primaryNumber
                        if (num.isNotBlank()) {
                            // ACTION_SENDTO with an smsto: URI hands the number to whichever app
                            // handles SMS. It is reached only when the primary number is not
                            // blank; a device with no such app gets a toast.
                            val intent = Intent(Intent.ACTION_SENDTO).apply {
                                // The number is placed as is after the smsto: scheme, and
                                // Uri.parse does not encode it.
                                data = Uri.parse("smsto:$num")
                            }
                            // Only ActivityNotFoundException is caught here; any other exception
                            // from startActivity propagates.
                            try {
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(context, "No messaging app found", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                )
                // Note Button
                ContactActionButton(
                    icon = Icons.AutoMirrored.Filled.NoteAdd,
                    label = "Add Note",
                    color = FunkyColors.amberAccent,
                    onClick = { isEditingNote = true }
                )
            }

            Spacer(Modifier.height(28.dp))

            // Phone Details Card
            ContactSectionCard(title = "PHONE NUMBERS") {
                // There are three cases. A non-empty numbers list wins. Otherwise a single row is
                // shown for primaryNumber if it is not blank. Otherwise the card shows only its
                // title.
                if (contact.numbers.isNotEmpty()) {
                    // Tapping anywhere on a row calls onCall with that row's own number, not the
                    // primary one.
                    contact.numbers.forEachIndexed { index, item ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onCall(item.number) }
                                .padding(vertical = 12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                Icon(
                                    imageVector = Icons.Filled.Phone,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = FunkyColors.callGreen
                                )
                                Spacer(Modifier.width(12.dp))
                                Column(horizontalAlignment = Alignment.Start) {
                                    Text(
                                        text = item.number,
                                        color = FunkyColors.textPrimary,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    Text(
                                        text = item.typeLabel,
                                        color = FunkyColors.textSecondary,
                                        fontSize = 12.sp
                                    )
                                }
                            }
                            // This icon has no click handler of its own; taps reach the row's
                            // clickable.
                            Icon(
                                imageVector = Icons.Filled.Call,
                                contentDescription = "Call",
                                modifier = Modifier.size(18.dp),
                                tint = FunkyColors.callGreen
                            )
                        }
                        // Dividers go only between rows. With 3 numbers, index 0 and 1 pass (0 <
                        // 2, 1 < 2) and index 2 fails, giving 2 dividers and none under the last
                        // row.
                        if (index < contact.numbers.size - 1) {
                            HorizontalDivider(color = FunkyColors.borderSubtle, thickness = 0.5.dp)
                        }
                    }
                } else if (!contact.primaryNumber.isNullOrBlank()) {
                    // The fallback row shows only the number and a call icon, with no type label
                    // or leading phone icon.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onCall(contact.primaryNumber) }
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = contact.primaryNumber,
                            color = FunkyColors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Icon(
                            imageVector = Icons.Filled.Call,
                            contentDescription = "Call",
                            modifier = Modifier.size(18.dp),
                            tint = FunkyColors.callGreen
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Additional Details (Email / Birthday)
            if (!contact.email.isNullOrBlank() || !contact.birthday.isNullOrBlank()) {
                // This card is built only when email or birthday is not blank, so the whole
                // section disappears when both are missing.
                ContactSectionCard(title = "MORE INFORMATION") {
                    if (!contact.email.isNullOrBlank()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Email,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = FunkyColors.cyanAccent
                            )
                            Spacer(Modifier.width(12.dp))
                            Column(horizontalAlignment = Alignment.Start) {
                                Text(contact.email, color = FunkyColors.textPrimary, fontSize = 14.sp)
                                Text("Email", color = FunkyColors.textSecondary, fontSize = 11.sp)
                            }
                        }
                    }
                    if (!contact.birthday.isNullOrBlank()) {
                        // A divider is drawn only when both rows are present, so a lone birthday
                        // row has no rule above it.
                        if (!contact.email.isNullOrBlank()) {
                            HorizontalDivider(color = FunkyColors.borderSubtle, thickness = 0.5.dp)
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Cake,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = FunkyColors.amberAccent
                            )
                            Spacer(Modifier.width(12.dp))
                            Column(horizontalAlignment = Alignment.Start) {
                                Text(contact.birthday, color = FunkyColors.textPrimary, fontSize = 14.sp)
                                Text("Birthday", color = FunkyColors.textSecondary, fontSize = 11.sp)
                            }
                        }
                    }
                }
                // This spacer is inside the if, so the gap before the notes card exists only when
                // the information card does.
                Spacer(Modifier.height(16.dp))
            }

            // Private In-App Note Card
            ContactSectionCard(title = "IN-APP CONTACT NOTES") {
                // The card switches between an editor and a read-only row. Both read noteInput, so
                // the text carries across the switch.
                if (isEditingNote) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Typing updates only the local draft. Nothing reaches the caller until
                        // Save.
                        OutlinedTextField(
                            value = noteInput,
                            onValueChange = { noteInput = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Enter custom usage details...", fontSize = 12.sp) },
                            minLines = 3,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = FunkyColors.textPrimary,
                                unfocusedTextColor = FunkyColors.textPrimary,
                                focusedBorderColor = FunkyColors.callGreen,
                                unfocusedBorderColor = FunkyColors.borderSubtle
                            )
                        )
                        Spacer(Modifier.height(10.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Cancel drops the draft, so the read-only row shows the saved note again.
                            TextButton(onClick = {
                                noteInput = contactNote?.noteText ?: ""
                                isEditingNote = false
                            }) {
                                Text("Cancel", color = FunkyColors.textSecondary)
                            }
                            Spacer(Modifier.width(8.dp))
                            // Save passes the trimmed draft to onSaveNote, so "  call later "
                            // becomes "call later". noteInput itself keeps the untrimmed text
                            // until a new contactNote re-seeds it. A blank draft is still passed
                            // on as an empty string.
                            TextButton(onClick = {
                                onSaveNote(noteInput.trim())
                                isEditingNote = false
                                Toast.makeText(context, "Note saved", Toast.LENGTH_SHORT).show()
                            }) {
                                Text("Save", color = FunkyColors.callGreen, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                } else {
                    // Tapping the row opens the editor, the same as the Add Note button.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { isEditingNote = true }
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A blank draft shows the muted hint. weight(1f) gives the text the width
                        // left after the edit icon, so long notes wrap instead of pushing the icon
                        // off the row.
                        Text(
                            text = if (noteInput.isNotBlank()) noteInput else "No notes saved. Tap to add a note.",
                            color = if (noteInput.isNotBlank()) FunkyColors.textPrimary else FunkyColors.textMuted,
                            fontSize = 14.sp,
                            modifier = Modifier.weight(1f),
                            lineHeight = 20.sp
                        )
                        Icon(
                            imageVector = Icons.Filled.Edit,
                            contentDescription = "Edit Note",
                            modifier = Modifier.size(16.dp),
                            tint = FunkyColors.textSecondary
                        )
                    }
                }
            }

            // Trailing space below the last card, inside the scrolling column.
            Spacer(Modifier.height(40.dp))
        }
    }

    // Contact editor dialog
    if (showEditDialog) {
        // The dialog starts from the current name, primary number and email, with a null email
        // passed as an empty string. onSave forwards its three values in name, phone, email order,
        // then closes the dialog and shows a toast. onDismiss closes it without calling
        // onEditContact.
        ContactEditorDialog(
            title = "Edit Contact",
            name = contact.name,
            phone = contact.primaryNumber,
            email = contact.email ?: "",
            onSave = { name, phone, email ->
                onEditContact(name, phone, email)
                showEditDialog = false
                Toast.makeText(context, "Contact updated", Toast.LENGTH_SHORT).show()
            },
            onDismiss = { showEditDialog = false }
        )
    }
}

/**
 * Draws one round action button: a 52dp circle filled with the color at 15% alpha and bordered at
 * 40%, the icon in full color, and the label below. The label also serves as the icon's
 * contentDescription. Clip comes before clickable, so the press ripple stays inside the 16dp
 * rounded shape. Padding comes after clickable, so the 12dp margin is part of the tappable area.
 */
@Composable
private fun ContactActionButton(
    icon: ImageVector,
    label: String,
    color: Color,
    onClick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = 0.15f))
                .border(1.dp, color.copy(alpha = 0.4f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(22.dp),
                tint = color
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = label,
            color = FunkyColors.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Wraps a section in a rounded card with a small bold title. Clip, background and border all use
 * the 18dp corner so the fill and outline line up. The padding comes last, so content sits 16dp
 * inside the border. Callers supply their own rows and dividers through content.
 */
@Composable
private fun ContactSectionCard(
    title: String,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(FunkyColors.surfaceElevated)
            .border(1.dp, FunkyColors.borderSubtle, RoundedCornerShape(18.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = FunkyColors.indigoAccent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(8.dp))
        // content runs inside this Column, so its children stack vertically under the title and
        // the 8dp gap.
        content()
    }
}
