/*
 * Shows the app's settings as a modal bottom sheet. Its controls only display the
 * CustomizationSettings passed in and send every change to DialerViewModel, so a new choice shows
 * as selected only after the caller recomposes the sheet with updated settings. The theme, accent
 * and motion sections each turn every enum entry into a selectable chip or row. The default-phone
 * row hands its request to a caller callback. The two backup cards run coroutines that move JSON
 * between the view model and the clipboard. SectionHeader, OptionChip and SettingsActionCard give
 * every section the same look, and the two private suspend helpers at the end report each
 * clipboard outcome with a toast.
 */
package com.example.zuno.feature.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.data.customization.ColorAccent
import com.example.zuno.data.customization.CustomizationSettings
import com.example.zuno.data.customization.MotionPreset
import com.example.zuno.data.customization.ThemeMode
import com.example.zuno.feature.dialer.DialerViewModel
import kotlinx.coroutines.launch

/**
 * isDefaultDialer sets the default-phone row's colors and text, and also decides whether tapping
 * that row calls onRequestDefaultDialer. onDismiss is passed straight to ModalBottomSheet as its
 * dismiss request, so removing the sheet from composition is up to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(
    viewModel: DialerViewModel,
    settings: CustomizationSettings,
    isDefaultDialer: Boolean,
    onRequestDefaultDialer: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Used only to show the toasts from the backup helpers.
    val context = LocalContext.current
    // Both backup cards share this clipboard: export writes the JSON to it and restore reads it
    // back.
    val clipboard = LocalClipboardManager.current
    // Coroutines launched from the backup cards are tied to this composition and are cancelled if
    // the sheet leaves it.
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    // Remembered so the scroll position survives the recompositions that each settings change
    // causes.
    val scrollState = rememberScrollState()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = FunkyColors.surfaceElevated,
    ) {
        // The padding comes before verticalScroll, so the 24dp inset stays fixed around the
        // scrolling area instead of scrolling away with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Zuno Settings",
                color = FunkyColors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(20.dp))

            SectionHeader(Icons.Filled.DarkMode, "THEME MODE")
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip gets weight 1f, so the row's width minus the 8dp gaps is split
                // equally. For example, three entries in a 312dp row get (312 − 2×8) / 3 ≈ 98.7dp
                // each.
                ThemeMode.entries.forEach { mode ->
                    OptionChip(
                        label = mode.title,
                        isSelected = settings.themeMode == mode,
                        modifier = Modifier.weight(1f),
                        onClick = { viewModel.setThemeMode(mode) },
                    )
                }
            }
            Spacer(modifier = Modifier.height(18.dp))

            SectionHeader(Icons.Filled.Palette, "ACCENT COLOR")
            Spacer(modifier = Modifier.height(10.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(FunkyColors.keyBackground)
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Selection is worked out per entry by comparing it with settings.colorAccent.
                // Because that is a single value, at most one row is highlighted.
                ColorAccent.entries.forEach { accent ->
                    val isSelected = settings.colorAccent == accent
                    // Unselected rows are transparent, so the surrounding keyBackground column
                    // shows through.
                    val bgColor = if (isSelected) FunkyColors.surfaceHighlight else Color.Transparent
                    // clip comes before background and clickable, so both the highlight and the
                    // ripple follow the rounded corners. clickable comes before padding, so the
                    // whole padded row is the touch target.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(bgColor)
                            .clickable { viewModel.setColorAccent(accent) }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The swatch always shows the accent's primaryColor, whether or not
                            // that accent is selected.
                            Box(
                                modifier = Modifier
                                    .size(16.dp)
                                    .clip(CircleShape)
                                    .background(accent.primaryColor),
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                text = accent.title,
                                color = if (isSelected) FunkyColors.textPrimary else FunkyColors.textSecondary,
                                fontSize = 14.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            )
                        }
                        // Only the selected row gets the check mark, tinted with that accent's own
                        // color.
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = accent.primaryColor,
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            HorizontalDivider(thickness = 0.5.dp, color = FunkyColors.borderSubtle)
            Spacer(modifier = Modifier.height(18.dp))

            SectionHeader(Icons.Filled.Phone, "CALLING & DEFAULT PHONE")
            Spacer(modifier = Modifier.height(10.dp))
            // The row is clickable in both states. When Zuno is already the default, the click
            // lambda does nothing, but the ripple still plays.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(FunkyColors.keyBackground)
                    .clickable(
                        onClick = {
                            if (!isDefaultDialer) {
                                // Example: with isDefaultDialer false, the row shows an amber
                                // shield and "Set", and a tap calls the callback. With it true, it
                                // shows green and "Active", and a tap is ignored. The sheet never
                                // changes this flag itself.
                                onRequestDefaultDialer()
                            }
                        },
                    )
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(
                        imageVector = Icons.Filled.Shield,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (isDefaultDialer) FunkyColors.callGreen else FunkyColors.amberAccent,
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "Default Phone App",
                            color = FunkyColors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = if (isDefaultDialer) "Zuno is your active default dialer" else "Tap to set Zuno as default",
                            color = FunkyColors.textSecondary,
                            fontSize = 12.sp,
                        )
                    }
                }
                // This status word uses the same true/false color choice as the shield icon, so
                // the two always match.
                Text(
                    text = if (isDefaultDialer) "Active" else "Set",
                    color = if (isDefaultDialer) FunkyColors.callGreen else FunkyColors.amberAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(modifier = Modifier.height(24.dp))
            HorizontalDivider(thickness = 0.5.dp, color = FunkyColors.borderSubtle)
            Spacer(modifier = Modifier.height(18.dp))

            SectionHeader(Icons.Filled.Speed, "MOTION PHYSICS & HAPTICS")
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Works like the theme row but with 10dp gaps. Each chip reflects
                // settings.motionPreset and sends the tapped preset to the view model.
                MotionPreset.entries.forEach { preset ->
                    OptionChip(
                        label = preset.title,
                        isSelected = settings.motionPreset == preset,
                        modifier = Modifier.weight(1f),
                        onClick = { viewModel.setMotionPreset(preset) },
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The row itself has no click handler, so only the Switch responds to taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(FunkyColors.keyBackground)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(
                        imageVector = Icons.Filled.Vibration,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = FunkyColors.textSecondary,
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(
                        text = "Dialpad Tactile Haptics",
                        color = FunkyColors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // The checked state comes only from settings.hapticsEnabled, so a toggle shows
                // once updated settings reach the sheet. Only the checked colors are overridden,
                // and the unchecked look keeps the SwitchDefaults values.
                Switch(
                    checked = settings.hapticsEnabled,
                    onCheckedChange = { viewModel.setHapticsEnabled(it) },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.Black,
                        checkedTrackColor = FunkyColors.callGreen,
                    ),
                )
            }

            Spacer(modifier = Modifier.height(24.dp))
            HorizontalDivider(thickness = 0.5.dp, color = FunkyColors.borderSubtle)
            Spacer(modifier = Modifier.height(18.dp))

            SectionHeader(Icons.Filled.Backup, "LOCAL BACKUP & RESTORE")
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both cards share the row through equal weights, each taking half the width minus
                // the 10dp gap.
                SettingsActionCard(
                    title = "Export Backup",
                    subtitle = "Copy JSON to clipboard",
                    icon = Icons.Filled.FileDownload,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        scope.launch {
                            // Runs inside a coroutine from the composition scope because the
                            // helper is a suspend function.
                            exportBackup(viewModel, clipboard, context)
                        }
                    },
                )
                SettingsActionCard(
                    title = "Restore Backup",
                    subtitle = "Paste from clipboard",
                    icon = Icons.Filled.Backup,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        scope.launch {
                            // The clipboard is read when the tap happens, not when the sheet
                            // opens, so text copied while the sheet is open is used.
                            restoreBackup(clipboard, viewModel, context)
                        }
                    },
                )
            }

            Spacer(modifier = Modifier.height(24.dp))
            HorizontalDivider(thickness = 0.5.dp, color = FunkyColors.borderSubtle)
            Spacer(modifier = Modifier.height(18.dp))

            SectionHeader(Icons.Filled.Security, "PRIVACY DECLARATION")
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Zuno is 100% local and offline-first. Your contacts, call history, and notes never leave your device. Zero telemetry, zero AI tracking.",
                color = FunkyColors.textSecondary,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "Zuno v1.0.0 • Native Android Phone",
                color = FunkyColors.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Draws the small labeled heading above each section. The icon has no content description, so
 * accessibility services read only the title text. Icon and text share indigoAccent.
 */
@Composable
private fun SectionHeader(icon: ImageVector, title: String) {
    // A 6dp spacer separates the 16dp icon from the 11sp spaced-out label.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FunkyColors.indigoAccent,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = title,
            color = FunkyColors.indigoAccent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}

/**
 * A chip whose whole look depends on isSelected; the click just runs onClick. The caller's
 * modifier is applied first, so a weight set by the parent Row sizes the chip before clipping and
 * border are added.
 */
@Composable
private fun OptionChip(
    label: String,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // A selected chip gets a callGreen border, the same green used for the active default dialer
    // and the haptics switch track.
    val borderColor = if (isSelected) FunkyColors.callGreen else FunkyColors.borderSubtle
    val bgColor = if (isSelected) FunkyColors.surfaceHighlight else FunkyColors.keyBackground

    // border comes after background, so the 1dp stroke is drawn over the fill. clickable comes
    // before padding, so the vertical padding is also part of the touch target.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(bgColor)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (isSelected) FunkyColors.textPrimary else FunkyColors.textSecondary,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * A tappable card with an icon, a bold title and a muted subtitle. The caller's modifier comes
 * first so parent weights apply, and the whole bordered card is the click area.
 */
@Composable
private fun SettingsActionCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(FunkyColors.keyBackground)
            .border(1.dp, FunkyColors.borderSubtle, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The icon is decorative (no content description); the title and subtitle carry the
        // meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = FunkyColors.indigoAccent,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = title,
            color = FunkyColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = subtitle,
            color = FunkyColors.textMuted,
            fontSize = 11.sp,
        )
    }
}

/**
 * Puts the backup JSON on the clipboard and says so.
 */
private suspend fun exportBackup(viewModel: DialerViewModel, clipboard: ClipboardManager, context: Context) {
    // exportBackupJson's string is wrapped as an AnnotatedString with no styling and replaces
    // whatever the clipboard held. The toast follows as soon as setText returns.
    clipboard.setText(AnnotatedString(viewModel.exportBackupJson()))
    Toast.makeText(context, "Backup copied to clipboard", Toast.LENGTH_SHORT).show()
}

/**
 * Restores from the clipboard's text; an empty clipboard or a refused backup is reported.
 */
private suspend fun restoreBackup(clipboard: ClipboardManager, viewModel: DialerViewModel, context: Context) {
    // getText gives null when the clipboard holds no text, and .text keeps only the plain
    // characters, dropping any styling.
    val text = clipboard.getText()?.text
    // The order of the branches matters. The blank check runs first, so restoreBackupJson only
    // ever receives non-null, non-blank text, which is also what lets text smart-cast to String in
    // the next branch. Example: clipboard "   " gives "Clipboard is empty" without calling the
    // view model. Non-blank text that restoreBackupJson answers with false gives the failure
    // message.
    val message = when {
        text.isNullOrBlank() -> "Clipboard is empty"
        viewModel.restoreBackupJson(text) -> "Backup restored"
        else -> "Restore failed: not a valid backup"
    }
    // Exactly one toast is shown per restore tap, whichever branch was taken.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
