/*
 * Shows saved call notes in a modal bottom sheet, one card per note with the contact name or
 * number, the call's date and length, and the note text. Deleting and dismissing are only reported
 * upward through onDeleteNote and onDismiss. The sheet shows whatever list it is given, so a
 * deleted note disappears only when the caller passes a new list without it.
 */
package com.example.zuno.feature.notes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.components.FunkyCard
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.data.notes.CallNote
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bottom sheet listing saved call notes in the order given; each delete passes the note's id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotesListSheet(
    notes: List<CallNote>,
    onDeleteNote: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The formatter follows the device locale and gives an abbreviated month, the day and a
    // 12-hour time; it is rebuilt on each recomposition.
    val dateFormat = SimpleDateFormat("MMM d, h:mm a", Locale.getDefault())
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(),
        containerColor = FunkyColors.surfaceElevated,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)) {
            Text("Call Notes", color = FunkyColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // The empty message sits above the list, which is still composed but has no rows.
            if (notes.isEmpty()) {
                Text(
                    "No call notes saved yet.",
                    color = FunkyColors.textSecondary,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(vertical = 24.dp)
                )
            }
            LazyColumn(
                modifier = Modifier.padding(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Rows are keyed by note id so they keep their identity when a note above them is
                // deleted; ids must be unique, since LazyColumn rejects duplicate keys.
                items(notes, key = { it.id }) { note ->
                    FunkyCard(modifier = Modifier.fillMaxWidth()) {
                        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The text column takes the spare width, so long notes wrap instead of
                            // pushing the delete button off the card.
                            Column(modifier = Modifier.weight(1f)) {
                                // Falls back to the phone number when the note has no contact
                                // name.
                                Text(
                                    text = note.contactName ?: note.phoneNumber,
                                    color = FunkyColors.textPrimary,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                // Splits whole seconds into minutes and a remainder, so 125
                                // seconds shows as 2 min 5 sec and 45 seconds as 0 min 45 sec.
                                Text(
                                    text = "${dateFormat.format(Date(note.timestampEpochMs))} • " +
                                        "${note.callDurationSeconds / 60} min ${note.callDurationSeconds % 60} sec",
                                    color = FunkyColors.textSecondary,
                                    fontSize = 12.sp
                                )
                                Text(text = note.noteText, color = FunkyColors.textPrimary, fontSize = 14.sp)
                            }
                            // Passes only the id, so the caller decides how the note is removed.
                            IconButton(onClick = { onDeleteNote(note.id) }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Delete note", tint = FunkyColors.coralRed)
                            }
                        }
                    }
                }
            }
        }
    }
}
