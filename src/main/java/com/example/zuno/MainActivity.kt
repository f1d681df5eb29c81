/*
 * Hosts the dialer's Compose UI in one activity, themes it from the view model's customization
 * settings, and wires permission and default-dialer requests into ModularHomeScreen. A single
 * DialerViewModel is the hub: both launcher callbacks and every onResume call
 * refreshPermissionsAndData. That way, newly granted permissions or a changed default dialer are
 * picked up whether the user answers a system dialog or comes back from elsewhere. On first
 * composition, contact, call-log and phone permissions are requested in one batch.
 */
package com.example.zuno

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.ZunoTheme
import com.example.zuno.data.repository.TelecomRepository
import com.example.zuno.feature.dialer.DialerViewModel
import com.example.zuno.feature.home.modular.ModularHomeScreen

class MainActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so it outlives configuration changes and is the same instance
     * handed to the screen.
     */
    private val dialerViewModel: DialerViewModel by viewModels()
    /**
     * Lazy, so the repository is only built when the default-dialer request first runs.
     */
    private val telecomRepo by lazy { TelecomRepository(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            val settings by dialerViewModel.customizationSettings.collectAsState()
            
            // The callback ignores which permissions were granted and simply refreshes all state.
            val permissionsLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { 
                dialerViewModel.refreshPermissionsAndData() 
            }

            val defaultDialerLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { 
                dialerViewModel.refreshPermissionsAndData() 
            }

            // Request essential permissions on launch
            LaunchedEffect(Unit) {
                // Keyed on Unit, so this fires once when the content enters composition rather
                // than on every recomposition.
                permissionsLauncher.launch(
                    arrayOf(
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.READ_CALL_LOG,
                        android.Manifest.permission.CALL_PHONE,
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.WRITE_CONTACTS
                    )
                )
            }

            // Recomposes with a new theme whenever the settings flow emits a changed dark mode or
            // accent.
            ZunoTheme(isDark = settings.isDarkMode, accent = settings.colorAccent) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = FunkyColors.canvas
                ) {
                    // If createRequestDefaultDialerIntent returns null, tapping the default-dialer
                    // request does nothing.
                    ModularHomeScreen(
                        viewModel = dialerViewModel,
                        onRequestContactsPermission = { 
                            permissionsLauncher.launch(arrayOf(android.Manifest.permission.READ_CONTACTS)) 
                        },
                        onRequestCallLogPermission = { 
                            permissionsLauncher.launch(arrayOf(android.Manifest.permission.READ_CALL_LOG)) 
                        },
                        onRequestDefaultDialer = {
                            telecomRepo.createRequestDefaultDialerIntent()?.let { intent ->
                                defaultDialerLauncher.launch(intent)
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Covers returning from outside the app, where permissions or the default dialer may have
        // changed without any launcher result.
        dialerViewModel.refreshPermissionsAndData()
    }
}
