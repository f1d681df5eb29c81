/*
 * Renders the dialer keypad screen from a read-only DialerState and sends every user action back
 * to DialerViewModel through callbacks. Data flows down from state into the suggestion chips, the
 * number display card, the intelligence pill and the dial pad. Events flow up through lambdas
 * remembered per viewModel instance. ContactChip draws one suggestion as an initial badge followed
 * by the contact's name.
 */
package com.example.zuno.feature.home.tabs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.data.model.ContactItem
import com.example.zuno.feature.dialer.DialerState
import com.example.zuno.feature.dialer.DialerViewModel
import com.example.zuno.feature.dialer.components.FunkyDialPad
import com.example.zuno.feature.dialer.components.IntelligencePill
import com.example.zuno.feature.dialer.components.NumberDisplayCard

/**
 * KeypadTab — the dialer keypad tab.
 *
 * Responsibilities:
 *  • Renders [NumberDisplayCard]
 *  • Renders [IntelligencePill]
 *  • Renders [FunkyDialPad], driven by the dial classification
 *  • Shows contact-name suggestion chips when typing
 */
@Composable
fun KeypadTab(
    state: DialerState,
    viewModel: DialerViewModel,
    modifier: Modifier = Modifier
) {
    // SpaceBetween keeps the top column at the top and the dial pad at the bottom, so any spare
    // height falls between them rather than below the pad.
    Column(
        modifier              = modifier
            .fillMaxSize()
            .padding(bottom = 8.dp),
        verticalArrangement   = Arrangement.SpaceBetween,
        horizontalAlignment   = Alignment.CenterHorizontally
    ) {
        // ── Top section: contact suggestions + display + intelligence ────────
        Column(
            modifier            = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Contact name suggestion chips
            AnimatedVisibility(
                visible = state.typedNumber.isNotEmpty() && state.filteredContacts.isNotEmpty(),
                enter   = fadeIn(),
                exit    = fadeOut()
            ) {
                // The row exists only while the visibility condition holds. It fades out as soon
                // as the typed number is cleared or no contacts match, so no empty strip is left.
                LazyRow(
                    modifier              = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // At most five chips are shown: with 8 matches the first 5 appear, and with 3
                    // matches all 3 appear. The key lambda reads each contact's id, so ids must be
                    // unique among these items for LazyRow to track chips across updates.
                    val contacts = state.filteredContacts.take(5)
                    items(
                        items = contacts,
                        key   = { it.id }   // stable key per contact
                    ) { contact ->
                        ContactChip(
                            contact  = contact,
                            onClick  = { viewModel.onSelectContact(contact) }
                        )
                    }
                }
            }

            // This gap is always present. When the chip row appears above it, the display card
            // moves down by the row's height.
            Spacer(Modifier.height(16.dp))

            // Main display card
            val onDelete   = remember(viewModel) { { viewModel.onDeletePressed() } }
            // Both callbacks are remembered with viewModel as the key, so the same lambda
            // instances survive recomposition until a different viewModel is passed. This keeps
            // NumberDisplayCard from receiving new parameters on every state change.
            val onClearAll = remember(viewModel) { { viewModel.onClearAll() } }

            // The display prefers the international format and falls back to the national one when
            // the international string is empty or whitespace only. For example, an international
            // value of "" shows formattedNational instead.
            NumberDisplayCard(
                number            = state.typedNumber,
                formattedNumber   = state.intelligence.formattedInternational.ifBlank {
                    state.intelligence.formattedNational
                },
                onDelete          = onDelete,
                onClearAll        = onClearAll
            )

            // The pill gets the whole intelligence object and recomposes whenever any part of it
            // changes.
            IntelligencePill(intelligence = state.intelligence)
        }

        // ── Dial pad (bottom anchor) ─────────────────────────────────────────
        // Stable lambdas passed to keypad
        // Uses the same non-empty test as the chip row, so the pad and the suggestions agree on
        // whether a number is being typed.
        val hasDigits     = state.typedNumber.isNotEmpty()
        // These pad callbacks follow the same remember(viewModel) pattern as the display card's.
        // The pad's delete and clear-all lambdas are separate instances, but they call the same
        // view-model methods as the card's.
        val onDigit       = remember(viewModel) { { d: Char -> viewModel.onDigitPressed(d) } }
        val onDigitLong   = remember(viewModel) { { d: Char -> viewModel.onDigitLongPressed(d) } }
        val onPadDelete   = remember(viewModel) { { viewModel.onDeletePressed() } }
        val onPadClearAll = remember(viewModel) { { viewModel.onClearAll() } }
        val onCall        = remember(viewModel) { { viewModel.onCallAction() } }

        // The classification decides how the pad presents itself. hasInput is false only when
        // typedNumber is exactly empty.
        FunkyDialPad(
            classification   = state.dialClassification,
            hasInput         = hasDigits,
            onDigitPress     = onDigit,
            onDigitLongPress = onDigitLong,
            onDeletePress    = onPadDelete,
            onClearAll       = onPadClearAll,
            onCallClick      = onCall
        )
    }
}

// ── Contact Chip ───────────────────────────────────────────────────────────────

@Composable
private fun ContactChip(
    contact: ContactItem,
    onClick: () -> Unit
) {
    // Modifier order matters here. Clipping before background and clickable rounds both the fill
    // and the touch ripple, and padding applied last sits inside the clickable area.
    Row(
        modifier          = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(FunkyColors.surfaceElevated)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        Box(
            modifier         = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(FunkyColors.surfaceHighlight),
            contentAlignment = Alignment.Center
        ) {
            // The badge shows the first character of the name in upper case, so "alice" shows "A".
            // An empty name yields an empty badge.
            Text(
                text      = contact.name.take(1).uppercase(),
                color     = FunkyColors.indigoAccent,
                fontSize  = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(8.dp))
        // Long names stay on one line and end with an ellipsis, so chips keep the same height
        // inside the row.
        Text(
            text     = contact.name,
            color    = FunkyColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines   = 1,
            overflow   = TextOverflow.Ellipsis
        )
    }
}
