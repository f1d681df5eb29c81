/*
 * Draws a horizontal strip of favourite contacts under a star-and-label header, and draws nothing
 * when the list is empty. FavouritesModule lays out the header and a LazyRow and passes each
 * ContactItem to FavouriteContactItem. FavouriteContactItem draws a circular initials avatar above
 * the first word of the contact's name. Tapping an item calls onContactClick with that contact, so
 * navigation or other handling stays with the caller.
 */
package com.example.zuno.feature.home.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.data.model.ContactItem

@Composable
fun FavouritesModule(
    favourites: List<ContactItem>,
    modifier: Modifier = Modifier,
    onContactClick: (ContactItem) -> Unit,
) {
    // Returning before any layout means an empty list also drops the header and the vertical
    // padding, so the section takes up no space.
    if (favourites.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FunkyTokens.spaceStandard, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null content description marks the star as decorative; the "FAVOURITES" text
            // beside it carries the meaning for accessibility.
            Icon(
                imageVector = Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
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

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = FunkyTokens.spaceStandard),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Keying by id keeps each item's composition tied to its contact when the list is
            // reordered. Ids must be unique within the list, because LazyRow rejects duplicate
            // keys.
            items(favourites, key = { it.id }) { contact ->
                FavouriteContactItem(
                    contact = contact,
                    onClick = { onContactClick(contact) },
                )
            }
        }
    }
}

@Composable
private fun FavouriteContactItem(
    contact: ContactItem,
    onClick: () -> Unit,
) {
    // The fixed 68dp width caps how wide the name can grow, so long names ellipsize. The whole
    // column, avatar and name together, is the tap target handed to kineticPress.
    Column(
        modifier = Modifier
            .width(68.dp)
            .kineticPress(scale = 0.92f, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping before the background makes the fill circular, and the border uses the same
        // CircleShape. The 58dp avatar leaves 5dp on each side of the 68dp column.
        Box(
            modifier = Modifier
                .size(58.dp)
                .clip(CircleShape)
                .background(FunkyColors.surfaceElevated)
                .border(1.5.dp, FunkyColors.borderActive, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = contact.initials,
                color = FunkyColors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.height(6.dp))

        // Only the text before the first space is shown, so "Ana Maria Lopez" displays as "Ana".
        Text(
            text = contact.name.split(" ").firstOrNull() ?: contact.name,
            color = FunkyColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
