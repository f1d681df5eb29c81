/*
 * Holds the dialer screen's state in one DialerState flow and turns keypad, search, contact, call
 * and settings actions into updates of that state or calls on the repositories. Every change to
 * the typed number goes through updateTypedNumber, which reanalyses the number, classifies it,
 * refilters the lists and places a call at once for a listed service code. The contact and recent
 * loaders run on IO threads and end in updateFilteredResults, which chooses search, dialpad or
 * default filtering from the current state. Calling either places the call directly or first parks
 * the number in simSelectorNumber until a SIM is confirmed or the selector is dismissed. Notes,
 * customization and backup calls are handed on to their repositories, and their flows are exposed
 * as they are.
 */
package com.example.zuno.feature.dialer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.zuno.core.intelligence.PhoneNumberAnalyzer
import com.example.zuno.core.search.T9DialpadMatcher
import com.example.zuno.core.search.UniversalSearchEngine
import com.example.zuno.core.telephony.MultiSimManager
import com.example.zuno.core.telephony.SimAccountInfo
import com.example.zuno.core.ussd.UssdClassifier
import com.example.zuno.core.ussd.UssdExecutionResult
import com.example.zuno.data.backup.BackupRestoreManager
import com.example.zuno.data.customization.ColorAccent
import com.example.zuno.data.customization.CustomizationPreferences
import com.example.zuno.data.customization.CustomizationSettings
import com.example.zuno.data.customization.MotionPreset
import com.example.zuno.data.customization.ThemeMode
import com.example.zuno.data.model.ContactItem
import com.example.zuno.data.notes.CallNote
import com.example.zuno.data.notes.ContactNote
import com.example.zuno.data.notes.NotesRepository
import com.example.zuno.data.repository.CallLogRepository
import com.example.zuno.data.repository.ContactsRepository
import com.example.zuno.data.repository.TelecomRepository
import com.example.zuno.feature.call.service.CallSessionState
import com.example.zuno.feature.call.service.ZunoInCallService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Each repository and helper is built once per ViewModel from the application context, so it lives
 * as long as the ViewModel and not the screen.
 */
class DialerViewModel(application: Application) : AndroidViewModel(application) {

    private val contactsRepo = ContactsRepository(application)
    private val callLogRepo = CallLogRepository(application)
    private val telecomRepo = TelecomRepository(application)
    private val phoneAnalyzer = PhoneNumberAnalyzer(application)
    private val notesRepo = NotesRepository(application)
    private val customPrefs = CustomizationPreferences(application)
    private val multiSimManager = MultiSimManager(application)

    private val _uiState = MutableStateFlow(DialerState())
    val uiState: StateFlow<DialerState> = _uiState.asStateFlow()

    /**
     * Read through the service class rather than an instance, so every ViewModel observes the same
     * call session flow.
     */
    val callSessionState: StateFlow<CallSessionState> = ZunoInCallService.callSessionState
    val callNotes: StateFlow<List<CallNote>> = notesRepo.callNotes
    val contactNotes: StateFlow<List<ContactNote>> = notesRepo.contactNotes
    val customizationSettings: StateFlow<CustomizationSettings> = customPrefs.settings

    // USSD Result exposer
    val ussdResult: StateFlow<UssdExecutionResult?> = telecomRepo.ussdExecutor.latestResult

    fun clearUssdResult() {
        telecomRepo.ussdExecutor.clearResult()
    }

    // Holds the most recently ended call to prompt for notes
    private val _postCallPrompt = MutableStateFlow<PostCallPrompt?>(null)
    val postCallPrompt: StateFlow<PostCallPrompt?> = _postCallPrompt.asStateFlow()

    // Holds a number waiting for SIM selection before calling
    private val _simSelectorNumber = MutableStateFlow<String?>(null)
    val simSelectorNumber: StateFlow<String?> = _simSelectorNumber.asStateFlow()

    /**
     * Runs at construction, so the first state already has permission flags and, where allowed,
     * starts loading lists.
     */
    init {
        refreshPermissionsAndData()
    }

    /**
     * Re-polls the default dialer capabilities and reads system permissions, reloading local data.
     */
    fun refreshPermissionsAndData() {
        // These three checks run on the calling thread before any loader starts, so the flags are
        // published first.
        val hasContacts = contactsRepo.hasPermission()
        val hasCalls = callLogRepo.hasPermission()
        val isDefault = telecomRepo.isDefaultDialer()

        _uiState.update {
            it.copy(
                hasContactsPermission = hasContacts,
                hasCallLogPermission = hasCalls,
                isDefaultDialer = isDefault
            )
        }

        // Without a permission its loader is skipped, and the stored lists are left as they are.
        if (hasContacts) loadContacts()
        if (hasCalls) loadRecents()
    }

    // ── Data Loaders ────────────────────────────────────────────────────────

    fun loadContacts() {
        viewModelScope.launch(Dispatchers.IO) {
            // Favourites come from the same fetched list, so allContacts and favouriteContacts
            // always match one snapshot.
            val list = contactsRepo.getContacts()
            val favs = list.filter { it.isStarred }
            _uiState.update {
                it.copy(
                    allContacts = list,
                    favouriteContacts = favs
                )
            }
            updateFilteredResults()
        }
    }

    fun loadRecents() {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the 200 entries the repository returns are kept, so search and the empty-call
            // fallback never see older calls.
            val list = callLogRepo.getRecentCalls(200)
            _uiState.update { it.copy(allRecents = list) }
            updateFilteredResults()
        }
    }

    // ── Contacts Management ─────────────────────────────────────────────────

    fun addNewContact(name: String, phone: String, email: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val success = contactsRepo.addContact(name, phone, email)
            // A failed add leaves the state untouched, and nothing reports the failure to the UI.
            if (success) loadContacts()
        }
    }

    fun deleteContact(contactId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val success = contactsRepo.deleteContact(contactId)
            if (success) loadContacts()
        }
    }

    fun updateContact(contactId: Long, name: String, phone: String, email: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val success = contactsRepo.updateContact(contactId, name, phone, email)
            if (success) loadContacts()
        }
    }

    /**
     * Flips the star locally at once, then writes it and reloads, so the reloaded repository data
     * replaces the local edit. The filtered lists are not touched here and catch up only when the
     * reload runs updateFilteredResults.
     */
    fun toggleFavorite(contactId: Long, isStarred: Boolean) {
        // Optimistic UI update
        _uiState.update { state ->
            val updatedAll = state.allContacts.map {
                if (it.id == contactId) it.copy(isStarred = isStarred) else it
            }
            val updatedFavs = updatedAll.filter { it.isStarred }
            state.copy(allContacts = updatedAll, favouriteContacts = updatedFavs)
        }

        viewModelScope.launch(Dispatchers.IO) {
            contactsRepo.toggleFavorite(contactId, isStarred)
            loadContacts()
        }
    }

    // ── Dialer Input Controls ───────────────────────────────────────────────

    fun onDigitPressed(digit: Char) {
        val newNumber = _uiState.value.typedNumber + digit
        updateTypedNumber(newNumber)
    }

    /**
     * Handle long pressing a keypad digit.
     * Long pressing '0' converts it to '+'.
     */
    fun onDigitLongPressed(digit: Char) {
        // Only '0' has a long-press action, and other digits are ignored. If the press already
        // added a '0', it is swapped, so "120" becomes "12+" and "12" becomes "12+".
        when (digit) {
            '0' -> {
                val current = _uiState.value.typedNumber
                val converted = if (current.endsWith("0")) {
                    current.dropLast(1) + "+"
                } else {
                    current + "+"
                }
                updateTypedNumber(converted)
            }
        }
    }

    fun onDeletePressed() {
        val current = _uiState.value.typedNumber
        // Deleting from an empty number does nothing, so no reanalysis or refilter runs.
        if (current.isNotEmpty()) {
            val newNumber = current.dropLast(1)
            updateTypedNumber(newNumber)
        }
    }

    fun onClearAll() {
        updateTypedNumber("")
    }

    fun onSearchQueryChanged(query: String) {
        // isSearching is true only for a query with non-whitespace characters, and the filter then
        // switches to search mode.
        _uiState.update { it.copy(searchQuery = query, isSearching = query.isNotBlank()) }
        updateFilteredResults()
    }

    fun toggleKeypadVisibility() {
        _uiState.update { it.copy(isKeypadVisible = !it.isKeypadVisible) }
    }

    fun setKeypadVisibility(visible: Boolean) {
        _uiState.update { it.copy(isKeypadVisible = visible) }
    }

    fun onSelectContact(contact: ContactItem) {
        val number = contact.primaryNumber
        // A contact with a blank primary number does not change what is typed.
        if (number.isNotBlank()) {
            updateTypedNumber(number)
        }
    }

    // ── Calling Actions ──────────────────────────────────────────────────────

    fun onCallAction(targetNumber: String? = null) {
        // An explicit target wins over the typed number, so a call from a list row ignores the
        // keypad text.
        val numToCall = targetNumber ?: _uiState.value.typedNumber
        if (numToCall.isNotBlank()) {
            // On a device with several SIMs, numbers starting with '*' skip the SIM choice and go
            // to placeCall with no account handle. Other numbers wait in simSelectorNumber.
            if (multiSimManager.isMultiSimAvailable() && !numToCall.startsWith("*")) {
                _simSelectorNumber.value = numToCall
            } else {
                telecomRepo.placeCall(numToCall)
            }
        } else {
            // Pressing "Call" button when empty fills in the last recent number
            val lastRecent = _uiState.value.allRecents.firstOrNull()?.number
            if (!lastRecent.isNullOrBlank()) {
                updateTypedNumber(lastRecent)
            }
        }
    }

    /**
     * Asked again on each read, so a SIM added or removed since the last read shows up.
     */
    val availableSims: List<SimAccountInfo>
        get() = multiSimManager.getAvailableSims()

    fun confirmSimAndCall(number: String, sim: SimAccountInfo) {
        // The pending number is cleared before dialling, so the selector closes even if placing
        // the call fails.
        _simSelectorNumber.value = null
        telecomRepo.placeCall(number, sim.phoneAccountHandle)
    }

    fun dismissSimSelector() {
        _simSelectorNumber.value = null
    }

    fun onCallEnded(number: String, durationSeconds: Long) {
        // Automatically prompt user to fill in a private call note for this call
        val contact = _uiState.value.allContacts.find { it.primaryNumber == number }
        _postCallPrompt.value = PostCallPrompt(number, contact?.name, durationSeconds)
        loadRecents() // Refresh recents list after call
    }

    fun dismissPostCallPrompt() {
        _postCallPrompt.value = null
    }

    // ── Notes Repository pass-throughs ──────────────────────────────────────

    fun saveCallNote(note: CallNote) {
        viewModelScope.launch(Dispatchers.IO) {
            notesRepo.saveCallNote(note)
        }
    }

    fun saveContactNote(note: ContactNote) {
        viewModelScope.launch(Dispatchers.IO) {
            notesRepo.saveContactNote(note)
        }
    }

    fun deleteCallNote(noteId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            notesRepo.deleteCallNote(noteId)
        }
    }

    // ── Customization Pass-throughs ─────────────────────────────────────────

    fun setThemeMode(mode: ThemeMode) {
        customPrefs.setThemeMode(mode)
    }

    fun setDarkMode(isDark: Boolean) {
        customPrefs.setDarkMode(isDark)
    }

    fun setColorAccent(accent: ColorAccent) {
        customPrefs.setColorAccent(accent)
    }

    fun setMotionPreset(preset: MotionPreset) {
        customPrefs.setMotionPreset(preset)
    }

    fun setHapticsEnabled(enabled: Boolean) {
        customPrefs.setHapticsEnabled(enabled)
    }

    // ── Backup Pass-throughs ────────────────────────────────────────────────

    suspend fun exportBackupJson(): String {
        return BackupRestoreManager.createBackupJson(notesRepo, customPrefs)
    }

    suspend fun restoreBackupJson(jsonString: String): Boolean {
        val success = BackupRestoreManager.restoreBackupJson(jsonString, notesRepo, customPrefs)
        // Only a successful restore reloads contacts and recents, and both reloads run
        // asynchronously after this returns.
        if (success) {
            loadContacts()
            loadRecents()
        }
        return success
    }

    // ── Private Helpers ──────────────────────────────────────────────────────

    private fun updateTypedNumber(number: String) {
        // Run local intelligence synchronously
        val intel = phoneAnalyzer.analyze(number)
        // Classify raw text immediately
        val classification = UssdClassifier.classify(number)

        // Number, intelligence and classification are published in one update, so observers never
        // see a number paired with another number's analysis.
        _uiState.update {
            it.copy(
                typedNumber = number,
                intelligence = intel,
                dialClassification = classification
            )
        }
        // Filtering runs after the update because updateFilteredResults reads the number back from
        // the state.
        updateFilteredResults()

        // Known service codes are dialed as soon as they are typed in full
        val whitelisted = listOf("*#06#", "*#*#4636#*#*", "*#899#", "*#800#", "*#808#", "*#1234#", "*#0*#")
        if (whitelisted.contains(number)) {
            telecomRepo.placeCall(number)
            
            // Clear typed number, with the pill and suggestions that follow it, as clear-all does
            updateTypedNumber("")
        }
    }

    // Loaders on IO threads call this concurrently; one pass at a time, so the last pass reads
    // the newest lists and no pass from an older snapshot overwrites it.
    @Synchronized
    private fun updateFilteredResults() {
        // One snapshot is read, so the mode choice and all source lists come from the same state.
        // The later updates copy only the two filtered lists onto the newest state.
        val state = _uiState.value
        val number = state.typedNumber.trim()
        val query = state.searchQuery.trim()

        // A non-blank search query takes precedence over the typed number, so dialpad filtering
        // applies only while the query is blank.
        if (query.isNotBlank()) {
            // Search mode (T9 and letter queries): Use universal search engine across all data
            val searchResults = UniversalSearchEngine.search(
                query = query,
                contacts = state.allContacts,
                recents = state.allRecents,
                callNotes = notesRepo.callNotes.value,
                contactNotes = notesRepo.contactNotes.value
            )
            
            _uiState.update { current ->
                current.copy(
                    filteredContacts = searchResults.matchedContacts,
                    filteredRecents = searchResults.matchedRecents
                )
            }
        } else if (number.isNotBlank()) {
            // Dialpad mode (typing numbers): Use T9 dialpad matcher against names and phone numbers
            val matchedContacts = state.allContacts.filter { contact ->
                T9DialpadMatcher.matches(contact.name, contact.primaryNumber, number) ||
                        contact.numbers.any { n ->
                            T9DialpadMatcher.matches(contact.name, n.number, number)
                        }
            }
            
            // Recents match by a plain substring of the stored number, so typing "555" matches
            // "+15551234". Recents with a name can also match through T9.
            val matchedRecents = state.allRecents.filter { recent ->
                recent.number.contains(number) ||
                        (recent.name != null && T9DialpadMatcher.matches(recent.name, recent.number, number))
            }

            _uiState.update { current ->
                current.copy(
                    filteredContacts = matchedContacts,
                    filteredRecents = matchedRecents
                )
            }
        } else {
            // Default mode
            _uiState.update { current ->
                current.copy(
                    filteredContacts = state.allContacts,
                    filteredRecents = state.allRecents
                )
            }
        }
    }
}
