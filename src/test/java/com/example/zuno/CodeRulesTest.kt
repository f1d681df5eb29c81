/*
 * Checks the rules behind the dialer without launching any screen: video-call capability, number
 * analysis, code classification, code search and special sequences. Each test sets device state
 * through Robolectric shadows of the system services, then calls the rule directly. The inputs are
 * edge cases such as blanks, padding, separators and short codes.
 */
package com.example.zuno

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.example.zuno.core.intelligence.NumberValidity
import com.example.zuno.core.intelligence.PhoneNumberAnalyzer
import com.example.zuno.core.intelligence.PhoneNumberType
import com.example.zuno.core.telephony.VideoCallCapability
import com.example.zuno.core.ussd.DialCategory
import com.example.zuno.core.ussd.SpecialSequenceManager
import com.example.zuno.core.ussd.UssdClassifier
import com.example.zuno.core.ussd.UssdDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CodeRulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun videoCallingNeedsAVideoAccountOrTheCarrier() {
        // Camera and telephony features alone are not enough; only an enabled phone account with
        // CAPABILITY_VIDEO_CALLING turns support on.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        assertFalse(VideoCallCapability.isCarrierVideoCallingSupported(app))
        val handle = PhoneAccountHandle(ComponentName("com.android.phone", "TelephonyConnectionService"), "sim1")
        val telecom = app.getSystemService(TelecomManager::class.java)!!
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, "SIM 1").setCapabilities(PhoneAccount.CAPABILITY_VIDEO_CALLING).build())
        shadowOf(telecom).enablePhoneAccount(handle, true)
        assertTrue(VideoCallCapability.isCarrierVideoCallingSupported(app))
    }

    @Test
    fun analyzerJudgesValidityRegionTypeAndEmergency() {
        val analyzer = PhoneNumberAnalyzer(app)
        // Whitespace counts as empty and two digits as incomplete, while a star-hash code counts
        // as an invalid format rather than as incomplete.
        assertEquals(NumberValidity.EMPTY, analyzer.analyze("  ").validity)
        assertEquals(NumberValidity.INCOMPLETE, analyzer.analyze("12").validity)
        assertEquals(NumberValidity.INVALID_FORMAT, analyzer.analyze("*#06#").validity)

        val london = analyzer.analyze("+442079460000")
        assertEquals(NumberValidity.VALID, london.validity)
        assertEquals("GB", london.countryIso)
        assertEquals(PhoneNumberType.FIXED_LINE, london.numberType)
        assertEquals("+44 20 7946 0000", london.formattedInternational)
        // A full international number typed without its "+" is still recognised.
        assertEquals("GB", analyzer.analyze("442079460000").countryIso)

        // Separators are ignored when spotting an emergency number, but an extra digit makes it an
        // ordinary number.
        assertTrue(analyzer.analyze("1-1-2").isEmergencyOrSpecial)
        assertFalse(analyzer.analyze("1120").isEmergencyOrSpecial)
    }

    @Test
    fun analyzerReadsNationalNumbersInTheSimCountry() {
        // The SIM country set on the TelephonyManager shadow is what the analyzer uses for numbers
        // without a country code.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("in")
        val mumbai = PhoneNumberAnalyzer(app).analyze("02223456789")
        assertEquals("IN", mumbai.countryIso)
        assertEquals("India", mumbai.countryName)
        // Built without a context, the analyzer reads a 10-digit national number as US.
        assertEquals("US", PhoneNumberAnalyzer().analyze("4155550123").countryIso)
    }

    @Test
    fun classifierSortsCodesBeforeTheGeneralUssdRule() {
        // Specific MMI codes must be matched before the general USSD rule; otherwise *#06# and
        // *#21# would come back as plain USSD codes.
        assertEquals(DialCategory.MMI_IMEI, UssdClassifier.classify("*#06#").category)
        assertEquals(DialCategory.MMI_CALL_FORWARDING, UssdClassifier.classify("*#21#").category)
        assertEquals(DialCategory.MMI_CALL_WAITING, UssdClassifier.classify("#43#").category)
        // Input is trimmed before it is classified, and the category picks the action label: Run
        // Code for USSD, Call for numbers.
        assertEquals("Run Code", UssdClassifier.classify(" *121# ").actionLabel)
        assertEquals(DialCategory.USSD_CODE, UssdClassifier.classify("**21*123#").category)
        // *# alone is classified as a regular call, not as a code.
        assertEquals(DialCategory.REGULAR_CALL, UssdClassifier.classify("*#").category)
        assertEquals("Call", UssdClassifier.classify("+14155550101").actionLabel)
    }

    @Test
    fun codeSearchMatchesTextCaseFreeAndPatternsAsTyped() {
        // A blank query returns every code, in the database's own order.
        assertEquals(UssdDatabase.allCodes, UssdDatabase.search("   "))
        // The trimmed query is matched as a substring of patterns, so #21 hits both *#21# and
        // ##21#, in that order.
        assertEquals(listOf("*#21#", "##21#"), UssdDatabase.search(" #21 ").map { it.codePattern })
        // The upper-case query still finds exactly one code, so text matching ignores case.
        assertTrue(UssdDatabase.search("BALANCES").single().codePattern == "*121#")
        assertTrue(UssdDatabase.search("call management").all { it.category == "Call Management" })
    }

    @Test
    fun specialSequencesShowResultsOrOpenTheirScreens() {
        val results = mutableListOf<Pair<String, String>>()
        // Padding is trimmed and the missing closing hash is tolerated; the result title is still
        // the full *#06# code.
        assertTrue(SpecialSequenceManager.handleSpecialSequence(app, " *#06 ") { t, d -> results += t to d })
        assertEquals("*#06#", results.last().first)
        assertTrue(results.last().second.startsWith("Device:"))
        // Unknown codes return false and send no result.
        assertFalse(SpecialSequenceManager.handleSpecialSequence(app, "*#999#") { t, d -> results += t to d })
        assertEquals(1, results.size)

        // With activity checking on, a screen that no package handles cannot open, and the manager
        // reports a result instead.
        shadowOf(app).checkActivities(true)
        assertTrue(SpecialSequenceManager.handleSpecialSequence(app, "*#*#4636#*#*") { t, d -> results += t to d })
        assertEquals("Android Testing (*#*#4636#*#*)", results.last().first)
        assertNull(shadowOf(app).nextStartedActivity)

        val radioInfo = ComponentName("com.android.settings", "com.android.settings.RadioInfo")
        shadowOf(app.packageManager).addActivityIfNotPresent(radioInfo)
        shadowOf(app.packageManager).addIntentFilterForActivity(radioInfo, IntentFilter(Intent.ACTION_MAIN))
        // Once a RadioInfo activity answers ACTION_MAIN, this shorter code opens it directly and
        // adds no result.
        assertTrue(SpecialSequenceManager.handleSpecialSequence(app, "*#4636#*") { t, d -> results += t to d })
        assertEquals(2, results.size)
        assertEquals(radioInfo, shadowOf(app).nextStartedActivity.component)
        shadowOf(app).checkActivities(false)
    }
}
