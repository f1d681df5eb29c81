/*
 * Holds the analysis of one raw input: two formatted forms, region code and name, validity, type
 * and a special-number flag; the defaults describe empty input.
 */
package com.example.zuno.core.intelligence

data class NumberIntelligence(
    val rawInput: String = "",
    val formattedNational: String = "",
    val formattedInternational: String = "",
    val countryIso: String = "", // e.g., "US", "IN"
    val countryName: String = "", // e.g., "United States", "India"
    val validity: NumberValidity = NumberValidity.EMPTY,
    val numberType: PhoneNumberType = PhoneNumberType.UNKNOWN,
    val isEmergencyOrSpecial: Boolean = false
)
