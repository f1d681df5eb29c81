/*
 * Draws a pill-shaped search input and hands every edit and clear tap to the caller, who owns the
 * query text.
 */
package com.example.zuno.feature.home.modules

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens

/**
 * Single-line search field with a clear button while the query is not empty.
 */
@Composable
fun SearchModule(
    query: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The field is fully controlled: it shows only query, so typed text appears only after the
    // caller feeds the value from onQueryChange back in. The clear button is left out entirely
    // while query is empty, and tapping it calls onClear. The focused border uses the call green
    // and the unfocused one the subtle border colour, while the text colour is the same in both
    // states.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = FunkyTokens.spaceStandard, vertical = FunkyTokens.spaceSmall),
        placeholder = { Text("Search", color = FunkyColors.textMuted) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = FunkyColors.textSecondary) },
        trailingIcon = if (query.isNotEmpty()) {
            { IconButton(onClick = onClear, content = ComposableSingletonsSearchModuleKt.clearIcon) }
        } else null,
        singleLine = true,
        shape = FunkyTokens.shapePill,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = FunkyColors.textPrimary,
            unfocusedTextColor = FunkyColors.textPrimary,
            focusedBorderColor = FunkyColors.callGreen,
            unfocusedBorderColor = FunkyColors.borderSubtle
        )
    )
}
