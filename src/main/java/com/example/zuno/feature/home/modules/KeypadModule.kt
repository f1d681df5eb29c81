/*
 * Lays out the dialer's keypad screen as a vertical stack: a number display card, an intelligence
 * pill and the dial pad. The function remembers no state of its own. The caller supplies the typed
 * number, its NumberIntelligence and its DialClassification, and receives digit, long-press,
 * delete, clear and call events through the lambdas, so any change returns here as new parameters.
 */
package com.example.zuno.feature.home.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.zuno.core.intelligence.NumberIntelligence
import com.example.zuno.core.ussd.DialClassification
import com.example.zuno.feature.dialer.components.FunkyDialPad
import com.example.zuno.feature.dialer.components.IntelligencePill
import com.example.zuno.feature.dialer.components.NumberDisplayCard

/**
 * The display card gets both the raw number and a formatted one, which uses the international
 * format unless that is blank, then the national one.
 */
@Composable
fun KeypadModule(
    number: String,
    intelligence: NumberIntelligence,
    classification: DialClassification,
    modifier: Modifier = Modifier,
    onDigitPress: (Char) -> Unit,
    onDigitLongPress: (Char) -> Unit,
    onDeletePress: () -> Unit,
    onClearAll: () -> Unit,
    onCallClick: () -> Unit
) {
    // The caller's modifier comes first and fillMaxWidth is added after it. Children stack from
    // the top in declaration order.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1. Number Display
        NumberDisplayCard(
            number = number,
            formattedNumber = intelligence.formattedInternational.ifBlank { intelligence.formattedNational },
            onDelete = onDeletePress,
            onClearAll = onClearAll
        )

        // 2. Intelligence Pill
        IntelligencePill(intelligence = intelligence)

        // 3. Dial Pad
        FunkyDialPad(
            classification = classification,
            onDigitPress = onDigitPress,
            onDigitLongPress = onDigitLongPress,
            onCallClick = onCallClick
        )
    }
}
