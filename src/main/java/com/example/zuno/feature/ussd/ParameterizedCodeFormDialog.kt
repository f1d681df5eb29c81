/*
 * Shows a modal bottom sheet where the user types one value into a USSD code pattern and runs the
 * resulting code. The typed text is kept in local Compose state. On each recomposition it replaces
 * every "{param}" in entry.codePattern, and the result is shown as a live preview. Execute passes
 * that string to onRunGeneratedCode and then calls onDismiss. Cancel, swiping the sheet away and
 * tapping outside it only call onDismiss, so the caller closes the sheet in one place.
 */
package com.example.zuno.feature.ussd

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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import com.example.zuno.core.ussd.UssdCodeEntry

/**
 * The caller must remove this composable when onDismiss fires. Nothing here hides the sheet
 * itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParameterizedCodeFormDialog(
    entry: UssdCodeEntry,
    onRunGeneratedCode: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // With skipPartiallyExpanded set to false, the sheet may rest half open before it expands
    // fully.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // Held with remember, so the text survives recompositions. It starts empty again each time the
    // sheet enters composition, and it is not saved across configuration changes.
    var paramValue by remember { mutableStateOf("") }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = FunkyColors.surfaceElevated,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Bottom Sheet Title
            Text(
                text = entry.title,
                color = FunkyColors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = entry.description,
                color = FunkyColors.textSecondary,
                fontSize = 13.sp,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Parameter label and input field
            Text(
                text = entry.parameterLabel ?: "Parameter Input",
                color = FunkyColors.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(FunkyColors.keyBackground)
                    .border(1.dp, FunkyColors.borderSubtle, RoundedCornerShape(14.dp))
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The hint is drawn only while the field is empty. Box stacks its children in
                // order, so the text field lies on top of the hint. When entry.parameterHint or
                // parameterLabel is null, fixed fallback text is shown instead.
                if (paramValue.isEmpty()) {
                    Text(
                        text = entry.parameterHint ?: "Enter value...",
                        color = FunkyColors.textMuted,
                        fontSize = 14.sp,
                    )
                }
                // BasicTextField has no decoration of its own. The enclosing Box supplies the
                // height, rounded border, background and placeholder.
                BasicTextField(
                    value = paramValue,
                    onValueChange = { paramValue = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        color = FunkyColors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    cursorBrush = SolidColor(FunkyColors.indigoAccent),
                )
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Resolve the final USSD code string
            val generatedCode = entry.codePattern.replace("{param}", paramValue)

            // generatedCode is rebuilt on every keystroke, so this preview always matches what
            // Execute will send. For example, the pattern "*123*{param}#" with input "50" gives
            // "*123*50#". With empty input the placeholder is simply removed, giving "*123*#". A
            // pattern without "{param}" passes through unchanged. The input is inserted as typed,
            // without trimming.
            Text(
                text = "Executing: $generatedCode",
                color = FunkyColors.indigoAccent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Actions
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Cancel uses the same onDismiss as the sheet's own dismiss request, so every way
                // of closing without running goes through one callback.
                OutlinedButton(
                    onClick = onDismiss,
                    shape = FunkyTokens.shapePill,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = FunkyColors.textSecondary),
                ) {
                    Text("Cancel")
                }
                Spacer(modifier = Modifier.width(12.dp))
                // Empty or whitespace-only input makes Execute do nothing. The button stays
                // enabled and the sheet stays open.
                Button(
                    onClick = {
                        if (paramValue.isNotBlank()) {
                            onRunGeneratedCode(generatedCode)
                            // onDismiss is called only after onRunGeneratedCode returns, so the
                            // caller receives the code before it is asked to close the sheet.
                            onDismiss()
                        }
                    },
                    shape = FunkyTokens.shapePill,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = FunkyColors.indigoAccent,
                        contentColor = Color.White,
                    ),
                ) {
                    Text("Execute")
                }
            }
        }
    }
}
