/*
 * Renders a modal bottom sheet in which the user can type a note about the call that just ended.
 * The typed text lives only in this composable's local state. Pressing the save button turns that
 * text into a CallNote for onSaveNote and then calls onDismiss. Skip and dismissing the sheet
 * itself call onDismiss alone. The sheet stays on screen while the caller keeps composing this
 * function, so onDismiss is where the caller should stop showing it.
 */
package com.example.zuno.feature.notes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.data.notes.CallNote
import java.util.Locale

/**
 * Bottom sheet shown after a call to add a note to the call summary.
 * A non-blank note is saved trimmed; the sheet is dismissed either way.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostCallNoteDialog(
    phoneNumber: String,
    contactName: String?,
    durationSeconds: Long,
    onSaveNote: (CallNote) -> Unit,
    onDismiss: () -> Unit
) {
    val sheetState = rememberModalBottomSheetState()
    // Held with remember, not rememberSaveable, so a draft survives recomposition but is lost when
    // the composable leaves composition or the activity is recreated.
    var noteText by remember { mutableStateOf("") }

    // Whole minutes and leftover seconds, each padded to at least two digits. For example, 125
    // seconds gives 2 and 5, shown as "02 min 05 sec". Minutes never roll over into hours, so 3725
    // seconds shows "62 min 05 sec". Locale.US keeps the digits ASCII whatever the device locale
    // is.
    val formattedDuration = String.format(Locale.US, "%02d min %02d sec", durationSeconds / 60, durationSeconds % 60)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = FunkyColors.surfaceElevated
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Call Summary & Note",
                color = FunkyColors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(4.dp))
            // The elvis operator falls back only on null, so an empty contactName shows as empty
            // instead of switching to the phone number.
            Text(
                text = "Call with ${contactName ?: phoneNumber} • $formattedDuration",
                color = FunkyColors.textSecondary,
                fontSize = 13.sp
            )

            Spacer(Modifier.height(16.dp))

            // Input area
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(FunkyColors.keyBackground)
                    .border(1.dp, FunkyColors.borderSubtle, RoundedCornerShape(16.dp))
                    .padding(14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The hint appears only while the text is truly empty, so typing even one space
                // hides it. It is declared before the field, so the field is drawn above it in the
                // same Box.
                if (noteText.isEmpty()) {
                    Text(
                        text = "Add note (e.g. Discussed project details)...",
                        color = FunkyColors.textMuted,
                        fontSize = 14.sp
                    )
                }
                // Every keystroke writes the new value into noteText, which recomposes this block
                // and updates both the field and the hint check. No length limit is applied.
                BasicTextField(
                    value = noteText,
                    onValueChange = { noteText = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = FunkyColors.textPrimary, fontSize = 14.sp),
                    cursorBrush = SolidColor(FunkyColors.indigoAccent)
                )
            }

            Spacer(Modifier.height(20.dp))

            // Actions
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Skip discards any typed text, because it only reports dismissal.
                OutlinedButton(
                    onClick = onDismiss,
                    shape = FunkyTokens.shapePill,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = FunkyColors.textSecondary)
                ) {
                    Text("Skip")
                }
                Spacer(Modifier.width(12.dp))
                Button(
                    onClick = {
                        if (noteText.isNotBlank()) {
                            // The note is handed over before onDismiss runs, so the caller already
                            // has it when it removes the sheet. The trimmed text is what gets
                            // stored, while callDurationSeconds keeps the raw seconds, not the
                            // formatted string.
                            onSaveNote(
                                CallNote(
                                    phoneNumber = phoneNumber,
                                    contactName = contactName,
                                    noteText = noteText.trim(),
                                    callDurationSeconds = durationSeconds
                                )
                            )
                        }
                        onDismiss()
                    },
                    shape = FunkyTokens.shapePill,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = FunkyColors.callGreen,
                        contentColor = Color.Black
                    )
                ) {
                    Text("Save Note", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
