/*
 * Turns an optional country code into display text, with fixed placeholders for null or blank
 * codes.
 */
package com.example.zuno.core.intelligence

import java.util.Locale

object CountryRegionUtils {
    fun getCountryDisplayName(countryCode: String?): String {
        if (countryCode.isNullOrBlank()) return "Unknown Region"
        // An empty language gives a region-only Locale.
        val locale = Locale("", countryCode)
        val name = locale.displayCountry
        // Falls back to the raw code when no name comes back.
        return if (name.isBlank()) countryCode else name
    }

    fun getCountryIsoFormatted(countryCode: String?): String {
        if (countryCode.isNullOrBlank()) return "--"
        // Locale.US keeps uppercasing independent of the device locale.
        return countryCode.uppercase(Locale.US)
    }
}
