/*
 * Collects a name, phone and e-mail for a new or existing contact in a modal dialog. Each field
 * edits local state seeded once from the arguments; only Save passes the values out, and both
 * Cancel and a dismiss request call onDismiss.
 */
package com.example.zuno.feature.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.zuno.core.designsystem.theme.FunkyColors

/**
 * Add/edit dialog with name, phone and e-mail fields prefilled from the arguments. Save hands the
 * three values to onSave; closing it is left to the caller.
 */
@Composable
fun ContactEditorDialog(
    title: String = "Add Contact",
    name: String = "",
    phone: String = "",
    email: String = "",
    onSave: (String, String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered without keys, so later changes to the name, phone or email arguments do not reset
    // text the user is editing.
    var nameInput by remember { mutableStateOf(name) }
    var phoneInput by remember { mutableStateOf(phone) }
    var emailInput by remember { mutableStateOf(email) }

    // Save trims surrounding whitespace from all three values, so input of only spaces reaches
    // onSave as an empty string.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = FunkyColors.textPrimary, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // All three fields are single-line, so Enter does not insert line breaks.
                OutlinedTextField(nameInput, { nameInput = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
                // KeyboardType.Phone only chooses the on-screen keyboard; pasted or hardware input
                // can still hold any characters.
                OutlinedTextField(
                    phoneInput, { phoneInput = it }, Modifier.fillMaxWidth(), label = { Text("Phone") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                )
                OutlinedTextField(
                    emailInput, { emailInput = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(nameInput.trim(), phoneInput.trim(), emailInput.trim()) }) {
                // Save stays enabled even when every field is empty.
                Text("Save", color = FunkyColors.callGreen, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel", color = FunkyColors.textSecondary) }
        },
        containerColor = FunkyColors.surfaceElevated
    )
}
