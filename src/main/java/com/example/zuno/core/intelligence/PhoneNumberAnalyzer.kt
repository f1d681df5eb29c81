/*
 * Turns typed phone-number text into a NumberIntelligence result using libphonenumber. analyze
 * trims the input and returns early for empty or one- and two-character text. Otherwise it tries
 * up to four parses in order: the input as given when it starts with '+', the input with a '+'
 * prepended, and the input read against a default region taken from the SIM, the network or the
 * device locale. The chosen parse supplies formatting, the region, a validity grade and a type
 * mapped onto PhoneNumberType. Parse failures come back as an INVALID_FORMAT result instead of
 * being thrown.
 */
package com.example.zuno.core.intelligence

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.Locale

class PhoneNumberAnalyzer(
    private val context: Context? = null
) {

    private val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * Returns the first two-letter code found among SIM country, network country and default
     * locale, upper-cased with Locale.US, and falls back to "IN". A null context skips the
     * telephony checks, and any exception during them moves on to the locale step.
     */
    private fun detectDefaultRegion(): String {
        if (context != null) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val simCountry = tm?.simCountryIso?.trim()?.uppercase(Locale.US)
                if (!simCountry.isNullOrBlank() && simCountry.length == 2) {
                    return simCountry
                }
                val networkCountry = tm?.networkCountryIso?.trim()?.uppercase(Locale.US)
                if (!networkCountry.isNullOrBlank() && networkCountry.length == 2) {
                    return networkCountry
                }
            } catch (e: Exception) {
                // safe fallback
            }
        }
        val localeCountry = Locale.getDefault().country.trim().uppercase(Locale.US)
        if (!localeCountry.isNullOrBlank() && localeCountry.length == 2) {
            return localeCountry
        }
        return "IN"
    }

    /**
     * Empty input after trimming returns a default NumberIntelligence. Input of one or two
     * characters is echoed back as INCOMPLETE without any parsing.
     */
    fun analyze(input: String): NumberIntelligence {
        val cleanInput = input.trim()
        if (cleanInput.isEmpty()) {
            return NumberIntelligence()
        }

        // Incomplete length
        if (cleanInput.length < 3) {
            return NumberIntelligence(
                rawInput = cleanInput,
                formattedNational = cleanInput,
                formattedInternational = cleanInput,
                validity = NumberValidity.INCOMPLETE
            )
        }

        val defaultRegion = detectDefaultRegion()
        var parsedPhoneNumber: Phonenumber.PhoneNumber? = null
        var isValid = false
        var isPossible = false

        // Each later strategy runs only while isValid is still false, so a valid earlier parse is
        // never replaced.
        try {
            // 1. Try absolute standard parsing first: if it starts with '+', parse assuming "ZZ" region (unknown/any)
            if (cleanInput.startsWith("+")) {
                try {
                    val numberProto = phoneUtil.parse(cleanInput, "ZZ")
                    parsedPhoneNumber = numberProto
                    isValid = phoneUtil.isValidNumber(numberProto)
                    isPossible = phoneUtil.isPossibleNumber(numberProto)
                } catch (e: Exception) {
                    // Ignore and try custom fallbacks
                }
            }

            // 2. Try protecting against missing '+' symbol in raw global inputs
            if (!isValid && !cleanInput.startsWith("+")) {
                try {
                    // Test if adding '+' results in a perfect international number (e.g., 447... or 919...)
                    val plusTest = phoneUtil.parse("+$cleanInput", "ZZ")
                    // The prepended '+' parse is kept only when it is fully valid. A merely
                    // possible match is dropped, so the region parse below still runs.
                    if (phoneUtil.isValidNumber(plusTest)) {
                        parsedPhoneNumber = plusTest
                        isValid = true
                        isPossible = true
                    }
                } catch (e: Exception) {
                    // Continue
                }
            }

            // 3. Fallback to parsing using the detected local default operator/SIM country region
            if (!isValid) {
                try {
                    val regionProto = phoneUtil.parse(cleanInput, defaultRegion)
                    val regValid = phoneUtil.isValidNumber(regionProto)
                    val regPossible = phoneUtil.isPossibleNumber(regionProto)

                    // A region parse replaces an earlier '+' parse only when the region parse is
                    // valid or nothing has been parsed yet. Otherwise the invalid parse from step
                    // 1 stays in place.
                    if (regValid || parsedPhoneNumber == null) {
                        parsedPhoneNumber = regionProto
                        isValid = regValid
                        isPossible = regPossible
                    }
                } catch (e: Exception) {
                    // Revert to best proto possible
                }
            }

            // 4. If still null, parse again with the default region and let parse errors propagate
            if (parsedPhoneNumber == null) {
                // Reached only when every earlier parse threw. Repeating the region parse here
                // lets its NumberParseException reach the catch below, which yields
                // INVALID_FORMAT.
                val fallbackProto = phoneUtil.parse(cleanInput, defaultRegion)
                parsedPhoneNumber = fallbackProto
                isValid = phoneUtil.isValidNumber(fallbackProto)
                isPossible = phoneUtil.isPossibleNumber(fallbackProto)
            }

            // Cannot be null here, because step 4 either assigns a value or throws.
            val proto = parsedPhoneNumber!!
            // When getRegionCodeForNumber returns null, the detected default region is used
            // instead.
            val regionCode = phoneUtil.getRegionCodeForNumber(proto) ?: defaultRegion
            
            // Locale name for region (e.g. US -> United States, GB -> United Kingdom, IN -> India)
            val countryName = Locale("", regionCode).displayCountry.let {
                // A blank display name is replaced with "International".
                if (it.isNullOrBlank()) "International" else it
            }

            // Determine phone type
            val libType = phoneUtil.getNumberType(proto)
            
            // Grades are checked from strongest to weakest. For example, a five-character input
            // that parses but is neither valid nor possible is INCOMPLETE, while a ten-character
            // one is INVALID_FORMAT.
            val validity = when {
                isValid -> NumberValidity.VALID
                isPossible -> NumberValidity.POSSIBLE
                cleanInput.length < 7 -> NumberValidity.INCOMPLETE
                else -> NumberValidity.INVALID_FORMAT
            }

            val nat = phoneUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
            val inter = phoneUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

            val typeMapped = mapNumberType(libType)

            // The check runs on the trimmed raw input, not on the parsed number.
            val isEmergency = isEmergencyNumber(cleanInput, regionCode)

            return NumberIntelligence(
                rawInput = cleanInput,
                formattedNational = nat,
                formattedInternational = inter,
                countryIso = regionCode,
                countryName = countryName,
                validity = validity,
                numberType = typeMapped,
                isEmergencyOrSpecial = isEmergency
            )

        } catch (e: NumberParseException) {
            return NumberIntelligence(
                rawInput = cleanInput,
                formattedNational = cleanInput,
                formattedInternational = cleanInput,
                validity = NumberValidity.INVALID_FORMAT
            )
        } catch (e: Exception) {
            // Any other failure, for example during formatting, gets the same INVALID_FORMAT
            // fallback as a parse error.
            return NumberIntelligence(
                rawInput = cleanInput,
                formattedNational = cleanInput,
                formattedInternational = cleanInput,
                validity = NumberValidity.INVALID_FORMAT
            )
        }
    }

    /**
     * Library types without a matching constant here, including the library's UNKNOWN, map to
     * UNKNOWN.
     */
    private fun mapNumberType(libType: PhoneNumberUtil.PhoneNumberType): PhoneNumberType {
        return when (libType) {
            PhoneNumberUtil.PhoneNumberType.MOBILE -> PhoneNumberType.MOBILE
            PhoneNumberUtil.PhoneNumberType.FIXED_LINE -> PhoneNumberType.FIXED_LINE
            PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE -> PhoneNumberType.FIXED_LINE_OR_MOBILE
            PhoneNumberUtil.PhoneNumberType.TOLL_FREE -> PhoneNumberType.TOLL_FREE
            PhoneNumberUtil.PhoneNumberType.PREMIUM_RATE -> PhoneNumberType.PREMIUM_RATE
            PhoneNumberUtil.PhoneNumberType.SHARED_COST -> PhoneNumberType.SHARED_COST
            PhoneNumberUtil.PhoneNumberType.VOIP -> PhoneNumberType.VOIP
            PhoneNumberUtil.PhoneNumberType.PERSONAL_NUMBER -> PhoneNumberType.PERSONAL_NUMBER
            PhoneNumberUtil.PhoneNumberType.PAGER -> PhoneNumberType.PAGER
            PhoneNumberUtil.PhoneNumberType.UAN -> PhoneNumberType.UAN
            PhoneNumberUtil.PhoneNumberType.VOICEMAIL -> PhoneNumberType.VOICEMAIL
            else -> PhoneNumberType.UNKNOWN
        }
    }

    private fun isEmergencyNumber(number: String, region: String): Boolean {
        // Removing every non-digit lets inputs such as "9-1-1" or "(112)" match. The whole cleaned
        // string must equal a set entry, so a longer number like "1120" does not.
        val clean = number.replace("[^0-9]".toRegex(), "")
        
        // Fixed set of common emergency numbers; the region is not consulted
        val standardEmergency = setOf("100", "101", "102", "108", "112", "911", "999")
        if (standardEmergency.contains(clean)) return true

        return false
    }
}
