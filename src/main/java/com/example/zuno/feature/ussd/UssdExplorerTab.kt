/*
 * Shows a searchable list of USSD codes and either runs a tapped code at once or asks for its
 * parameters first. UssdExplorerTab holds the search text and the entry picked for the form; each
 * query change recomputes the list via UssdDatabase.search. Each row is drawn by UssdEntryCard,
 * which only forwards the tap back to the tab. Both paths end in the caller's onRunCode: directly
 * for codes without parameters, or through the form dialog, which gets it as onRunGeneratedCode.
 */
package com.example.zuno.feature.ussd

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.components.FunkyCard
import com.example.zuno.core.designsystem.components.GlowBadge
import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.core.ussd.UssdCodeEntry
import com.example.zuno.core.ussd.UssdDatabase
import com.example.zuno.feature.home.modules.SearchModule

/**
 * Searchable list of USSD codes; entries with parameters open a form dialog.
 */
@Composable
fun UssdExplorerTab(
    onRunCode: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Kept with remember rather than rememberSaveable, so the query survives recomposition but is
    // reset when the activity is recreated.
    var searchQuery by remember { mutableStateOf("") }
    // Null means no dialog is shown; setting an entry opens the form and onDismiss sets it back to
    // null.
    var selectedParamEntry by remember { mutableStateOf<UssdCodeEntry?>(null) }

    // Keyed on searchQuery, so the database search runs only when the text changes, not on every
    // recomposition (for example, not when a dialog opens).
    val filteredCodes = remember(searchQuery) {
        UssdDatabase.search(searchQuery)
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1. Search & Filter Module
        SearchModule(
            query = searchQuery,
            onQueryChange = { searchQuery = it },
            onClear = { searchQuery = "" },
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // 2. List of Codes
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = FunkyTokens.spaceStandard),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keys come from codePattern, so every entry in a search result must have a distinct
            // pattern, because a lazy list rejects duplicate keys; the keys also let rows keep
            // their state when the filtered list shrinks or grows.
            items(filteredCodes.size, key = { filteredCodes[it].codePattern }) { idx ->
                val entry = filteredCodes[idx]
                UssdEntryCard(
                    entry = entry,
                    onClick = {
                        if (entry.hasParameters) {
                            // The code is not run here; it reaches onRunCode only through the
                            // dialog.
                            selectedParamEntry = entry // Parameters must be filled in first
                        } else {
                            onRunCode(entry.codePattern) // No parameters: run directly
                        }
                    }
                )
            }
            // Safe empty footer padding
            item { Spacer(modifier = Modifier.height(80.dp)) }
        }

        // Parameter form dialog
        if (selectedParamEntry != null) {
            // A delegated state property cannot be smart-cast, so the null check just above is
            // repeated as a non-null assertion.
            ParameterizedCodeFormDialog(
                entry = selectedParamEntry!!,
                onRunGeneratedCode = onRunCode,
                onDismiss = { selectedParamEntry = null }
            )
        }
    }
}

/**
 * Draws one list row; the whole card is the tap target, and the play button on the right has no
 * handler of its own.
 */
@Composable
private fun UssdEntryCard(
    entry: UssdCodeEntry,
    onClick: () -> Unit
) {
    // The press effect and the click both come from kineticPress on the card's modifier.
    FunkyCard(
        modifier = Modifier
            .fillMaxWidth()
            .kineticPress(0.98f, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        borderColor = FunkyColors.borderSubtle,
        elevation = 2.dp
    ) {
        // SpaceBetween plus the weight(1f) text column lets the text take all leftover width,
        // keeping the 38 dp button pinned to the right edge even with long descriptions.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Left text structure
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                // Title and the raw code pattern sit on one line, with the pattern shown as a
                // badge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = entry.title,
                        color = FunkyColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    GlowBadge(
                        text = entry.codePattern,
                        color = FunkyColors.indigoAccent
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = entry.description,
                    color = FunkyColors.textSecondary,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }

            // Guarantees at least 12 dp between the text and the button when the text fills its
            // column.
            Spacer(modifier = Modifier.width(12.dp))

            // Execute button circle
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(FunkyColors.indigoAccent.copy(alpha = 0.15f))
                    .border(1.dp, FunkyColors.indigoAccent.copy(alpha = 0.4f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The contentDescription gives screen readers a label, though taps still go to the
                // card's handler.
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Run",
                    modifier = Modifier.size(20.dp),
                    tint = FunkyColors.indigoAccent
                )
            }
        }
    }
}
