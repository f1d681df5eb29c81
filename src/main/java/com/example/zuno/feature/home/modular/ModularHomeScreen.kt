/*
 * Composes the dialer's home screen from the view model's state flows. The call session decides
 * whether an incoming-call screen, an in-call screen or the tabbed scaffold is drawn, and only the
 * scaffold branch carries the dialogs and sheets. Tab choice and sheet visibility are local
 * remembered flags. The post-call note prompt, the SIM selector and the USSD result show whenever
 * their view model flows hold a non-null value, and they close by calling back into the view
 * model. User actions from tabs, sheets and dialogs all go back as view model calls, and the top
 * bar is a private stateless helper fed by flags and callbacks.
 */
package com.example.zuno.feature.home.modular

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StickyNote2
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.ZunoDynamicTheme
import com.example.zuno.feature.analytics.AnalyticsTab
import com.example.zuno.feature.call.ui.InCallScreen
import com.example.zuno.feature.call.ui.IncomingCallScreen
import com.example.zuno.feature.dialer.DialerViewModel
import com.example.zuno.feature.dialer.components.SimSelectionDialog
import com.example.zuno.feature.home.tabs.ContactsTab
import com.example.zuno.feature.home.tabs.HomeTab
import com.example.zuno.feature.home.tabs.KeypadTab
import com.example.zuno.feature.home.tabs.RecentsTab
import com.example.zuno.feature.home.tabs.ZunoBottomNav
import com.example.zuno.feature.notes.NotesListSheet
import com.example.zuno.feature.notes.PostCallNoteDialog
import com.example.zuno.feature.settings.SettingsSheet
import com.example.zuno.feature.ussd.DeviceInformationDialog
import com.example.zuno.feature.ussd.UssdExplorerTab

/**
 * Home screen hosting the dialer tabs, the call screens and the overlay dialogs and sheets.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModularHomeScreen(
    viewModel: DialerViewModel,
    onRequestContactsPermission: () -> Unit,
    onRequestCallLogPermission: () -> Unit,
    onRequestDefaultDialer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each flow is collected as Compose state, so any emission recomposes this screen; the values
    // below are read through these delegates.
    val uiState by viewModel.uiState.collectAsState()
    val sessionState by viewModel.callSessionState.collectAsState()
    val customizationSettings by viewModel.customizationSettings.collectAsState()
    val postCallNoteState by viewModel.postCallPrompt.collectAsState()
    val callNotes by viewModel.callNotes.collectAsState()

    // Currently shown tab and overlay visibility
    var selectedTab by remember { mutableStateOf(HomeTab.KEYPAD) }
    // These flags, like the tab that starts on the keypad, are remembered above the call branch,
    // so they survive while a call screen is shown. A sheet left open appears again with the
    // scaffold once the session holds no call.
    var showSettingsSheet by remember { mutableStateOf(false) }
    var showNotesSheet by remember { mutableStateOf(false) }
    var showAnalyticsSheet by remember { mutableStateOf(false) }
    var showUssdExplorer by remember { mutableStateOf(false) }

    // Both theme inputs come from the customization flow, so a change made in settings or through
    // the top bar toggle restyles everything inside ZunoDynamicTheme on the next emission.
    val isDark = customizationSettings.isDarkMode
    val colorAccent = customizationSettings.colorAccent

    ZunoDynamicTheme(isDark = isDark, accent = colorAccent) {
        // ── Active call screen ──
        if (sessionState.incomingCall != null) {
            // The incoming call is checked first, so it wins if both calls are set. sessionState
            // is a delegated property and cannot be smart-cast, hence the assertion after the null
            // check.
            IncomingCallScreen(incomingCall = sessionState.incomingCall!!)
        } else if (sessionState.activeCall != null) {
            // The post-call note dialog and every other overlay are composed only in the scaffold
            // branch below, so none of them can appear while this screen is up.
            InCallScreen(
                sessionState = sessionState,
                onEndCall = { number, duration ->
                    viewModel.onCallEnded(number, duration)
                }
            )
        } else {
            // ── Main scaffold with bottom navigation ──
            Scaffold(
                modifier = modifier
                    .fillMaxSize()
                    .background(FunkyColors.canvas),
                bottomBar = {
                    ZunoBottomNav(
                        selectedTab = selectedTab,
                        onTabSelected = { tab ->
                            // Analytics and USSD open their sheets over the current tab.
                            when (tab) {
                                // These two entries set a flag instead of selectedTab, so the
                                // highlighted tab and its content stay as they were while the
                                // sheet is open.
                                HomeTab.ANALYTICS -> showAnalyticsSheet = true
                                HomeTab.USSD -> showUssdExplorer = true
                                else -> selectedTab = tab
                            }
                        }
                    )
                },
                containerColor = FunkyColors.canvas
            ) { innerPadding ->
                // Content area below the status bar
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .statusBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Header / top controls top bar
                    CleanTopBar(
                        isDefaultDialer = uiState.isDefaultDialer,
                        isDarkMode = isDark,
                        onToggleTheme = { viewModel.setDarkMode(!customizationSettings.isDarkMode) },
                        onRequestDefault = onRequestDefaultDialer,
                        onOpenSettings = { showSettingsSheet = true },
                        onOpenAnalytics = { showAnalyticsSheet = true },
                        onOpenNotes = { showNotesSheet = true }
                    )

                    // Navigation dynamic content
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                    ) {
                        // Keyed on selectedTab, so each tab change fades the old content out while
                        // the new content fades in; the label only names the transition for
                        // tooling.
                        AnimatedContent(
                            targetState = selectedTab,
                            transitionSpec = { fadeIn() togetherWith fadeOut() },
                            label = "TabTransition"
                        ) { tab ->
                            when (tab) {
                                HomeTab.RECENTS -> {
                                    // Recents and contacts each receive their own permission
                                    // callback, so each tab can ask for the permission it needs
                                    // without the home screen knowing when.
                                    RecentsTab(
                                        state = uiState,
                                        viewModel = viewModel,
                                        onRequestPermission = onRequestCallLogPermission
                                    )
                                }
                                HomeTab.CONTACTS -> {
                                    ContactsTab(
                                        state = uiState,
                                        viewModel = viewModel,
                                        onRequestPermission = onRequestContactsPermission
                                    )
                                }
                                // The else below catches any other HomeTab value with the keypad
                                // as well. The nav handler never stores ANALYTICS or USSD, and
                                // selectedTab changes nowhere else.
                                HomeTab.KEYPAD -> {
                                    KeypadTab(
                                        state = uiState,
                                        viewModel = viewModel
                                    )
                                }
                                else -> KeypadTab(state = uiState, viewModel = viewModel)
                            }
                        }
                    }
                }
            }

            // Dialogs and Pop-ups
            val prompt = postCallNoteState
            // The flow value is copied into a local so it can be smart-cast. Visibility is owned
            // by the view model flow, not by a local flag, so the dialog stays until the view
            // model clears the prompt.
            if (prompt != null) {
                PostCallNoteDialog(
                    phoneNumber = prompt.phoneNumber,
                    contactName = prompt.contactName,
                    durationSeconds = prompt.durationSeconds,
                    onSaveNote = { note -> viewModel.saveCallNote(note) },
                    onDismiss = { viewModel.dismissPostCallPrompt() }
                )
            }

            if (showSettingsSheet) {
                // The sheet receives the view model and current settings directly; only closing it
                // is handled here, by clearing the local flag.
                SettingsSheet(
                    viewModel = viewModel,
                    settings = customizationSettings,
                    isDefaultDialer = uiState.isDefaultDialer,
                    onRequestDefaultDialer = onRequestDefaultDialer,
                    onDismiss = { showSettingsSheet = false }
                )
            }

            // SIM selector dialog
            val simNumber by viewModel.simSelectorNumber.collectAsState()
            // Copied into a local for the smart cast. The callback captures this value, so
            // confirmSimAndCall receives the number that opened the dialog.
            val pendingNumber = simNumber
            if (pendingNumber != null) {
                val availableSims = viewModel.availableSims
                // Closing without a choice goes to dismissSimSelector, which leaves clearing the
                // pending number to the view model.
                SimSelectionDialog(
                    phoneNumber = pendingNumber,
                    availableSims = availableSims,
                    onSelectSim = { sim ->
                        viewModel.confirmSimAndCall(pendingNumber, sim)
                    },
                    onDismiss = { viewModel.dismissSimSelector() }
                )
            }

            // Call History Notes modal sheet
            if (showNotesSheet) {
                // Notes come from the collected flow, so a deletion made through the view model
                // shows up here once the flow emits.
                NotesListSheet(
                    notes = callNotes,
                    onDeleteNote = { note -> viewModel.deleteCallNote(note) },
                    onDismiss = { showNotesSheet = false }
                )
            }

            // Call analytics sheet
            if (showAnalyticsSheet) {
                // The state is created inside the if, so each opening starts from a fresh sheet
                // state rather than the previous one.
                val sheetState = rememberModalBottomSheetState()
                ModalBottomSheet(
                    onDismissRequest = { showAnalyticsSheet = false },
                    sheetState = sheetState,
                    containerColor = FunkyColors.surfaceElevated
                ) {
                    // fillMaxSize lets the analytics content use the full sheet height below the
                    // heading.
                    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                        Text(
                            text = "Call Analytics",
                            color = FunkyColors.textPrimary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp)
                        )
                        // Tapping a number in the analytics closes the sheet first, then passes
                        // the number to the same onCallAction used for ordinary dialing.
                        AnalyticsTab(uiState.allRecents, { number ->
                            showAnalyticsSheet = false
                            viewModel.onCallAction(number)
                        })
                    }
                }
            }

            // USSD explorer sheet
            if (showUssdExplorer) {
                // As with the analytics sheet, a fresh sheet state is made on every opening.
                val sheetState = rememberModalBottomSheetState()
                ModalBottomSheet(
                    onDismissRequest = { showUssdExplorer = false },
                    sheetState = sheetState,
                    containerColor = FunkyColors.surfaceElevated
                ) {
                    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                        Text(
                            text = "USSD / MMI Explorer",
                            color = FunkyColors.textPrimary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp)
                        )
                        // A chosen code closes the explorer and is then sent through onCallAction
                        // just like a phone number.
                        UssdExplorerTab({ code ->
                            showUssdExplorer = false
                            viewModel.onCallAction(code)
                        })
                    }
                }
            }

            // USSD result dialog
            val ussdResult by viewModel.ussdResult.collectAsState()
            // Local copy for the smart cast; whichever dialog is chosen stays until the flow value
            // turns null.
            val result = ussdResult
            if (result != null) {
                // This one code shows the device-information dialog instead of the returned
                // message text.
                if (result.code == "*#06#") {
                    DeviceInformationDialog(
                        onDismiss = { viewModel.clearUssdResult() }
                    )
                } else {
                    // Tapping outside, pressing back and the Dismiss button all clear the result
                    // through the view model, so every way out goes through the same path.
                    AlertDialog(
                        onDismissRequest = { viewModel.clearUssdResult() },
                        title = {
                            Text(
                                text = "USSD Response (${result.code})",
                                color = FunkyColors.textPrimary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        },
                        text = {
                            Text(
                                text = result.message,
                                color = FunkyColors.textSecondary,
                                fontSize = 14.sp,
                                lineHeight = 20.sp
                            )
                        },
                        confirmButton = {
                            TextButton(onClick = { viewModel.clearUssdResult() }) {
                                Text("Dismiss", fontWeight = FontWeight.Bold)
                            }
                        },
                        containerColor = FunkyColors.surfaceElevated
                    )
                }
            }
        }
    }
}

/**
 * Draws the header row: the app title and, when the app is not the default dialer, a tappable
 * badge that calls onRequestDefault; at the end, the theme, analytics, notes and settings
 * buttons.
 */
@Composable
private fun CleanTopBar(
    isDefaultDialer: Boolean,
    isDarkMode: Boolean,
    onToggleTheme: () -> Unit,
    onRequestDefault: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAnalytics: () -> Unit,
    onOpenNotes: () -> Unit
) {
    // SpaceBetween pushes the title group to the start and the button group to the end of the bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title side yields the room, so the four buttons keep their full size on narrow screens.
        Row(modifier = Modifier.weight(1f, fill = false), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Zuno",
                color = FunkyColors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.5).sp
            )
            // The spacer sits inside the check, so the title has no trailing gap when the badge is
            // hidden.
            if (!isDefaultDialer) {
                Spacer(Modifier.width(10.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(FunkyColors.amberAccent.copy(alpha = 0.15f))
                        .clickable(onClick = onRequestDefault)
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // No content description, since the text beside it already says what the
                        // badge does.
                        Icon(
                            imageVector = Icons.Default.Shield,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = FunkyColors.amberAccent
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = "Set Default",
                            color = FunkyColors.amberAccent,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            // One line, so the bar keeps its height when the badge yields its room.
                            maxLines = 1
                        )
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon shows the mode a tap switches to: a light-mode icon while dark, a dark-mode
            // icon while light.
            IconButton(onClick = onToggleTheme) {
                Icon(
                    imageVector = if (isDarkMode) Icons.Default.LightMode else Icons.Default.DarkMode,
                    contentDescription = "Toggle theme",
                    tint = FunkyColors.textSecondary
                )
            }
            // These three only forward their callbacks; the home screen turns them into its local
            // sheet flags.
            IconButton(onClick = onOpenAnalytics) {
                Icon(Icons.Default.Insights, contentDescription = "Call analytics", tint = FunkyColors.textSecondary)
            }
            IconButton(onClick = onOpenNotes) {
                Icon(Icons.AutoMirrored.Filled.StickyNote2, contentDescription = "Call notes", tint = FunkyColors.textSecondary)
            }
            IconButton(onClick = onOpenSettings) {
                Icon(Icons.Default.Settings, contentDescription = "Settings", tint = FunkyColors.textSecondary)
            }
        }
    }
}
