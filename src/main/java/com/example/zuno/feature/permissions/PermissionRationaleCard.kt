/*
 * Shows a card that explains why a permission is needed and offers one button to ask for it. The
 * caller passes in the title, description and button label, and handles the click through
 * onRequestPermission. The card keeps no state and does not check whether the permission was
 * granted.
 */
package com.example.zuno.feature.permissions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.components.FunkyCard
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens

/**
 * Clicking the button only calls onRequestPermission, so the caller must start the system
 * permission request and decide when to hide the card.
 */
@Composable
fun PermissionRationaleCard(
    title: String, description: String, buttonText: String,
    modifier: Modifier = Modifier,
    onRequestPermission: () -> Unit
) {
    // Full width and outer padding are added after the caller's modifier, so they apply on top of
    // whatever the caller passed in.
    FunkyCard(
        modifier = modifier.fillMaxWidth().padding(horizontal = FunkyTokens.spaceStandard, vertical = FunkyTokens.spaceSmall),
        borderColor = FunkyColors.amberAccent.copy(alpha = 0.4f)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(FunkyTokens.spaceStandard), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // A 36dp amber tile holds a 20dp lock icon. Clip comes before background so the
                // fill follows the 10dp rounded corners. The icon has a null content description,
                // so screen readers skip it and rely on the title text.
                Box(
                    modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                        .background(FunkyColors.amberAccent.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.Default.Lock, null, modifier = Modifier.size(20.dp), tint = FunkyColors.amberAccent) }
                Spacer(Modifier.width(12.dp))
                // The title and description sit stacked beside the icon tile.
                Column {
                    Text(title, color = FunkyColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text(description, color = FunkyColors.textSecondary, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(12.dp))
            // The button spans the card width and uses black content on the solid amber fill.
            Button(
                onClick = onRequestPermission, modifier = Modifier.fillMaxWidth(),
                shape = FunkyTokens.shapePill,
                colors = ButtonDefaults.buttonColors(containerColor = FunkyColors.amberAccent, contentColor = Color.Black)
            ) { Text(buttonText, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
