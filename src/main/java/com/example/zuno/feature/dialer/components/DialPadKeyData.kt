/*
 * Holds one dial-pad key's digit string and its letters string.
 */
package com.example.zuno.feature.dialer.components

data class DialPadKeyData(
    val digit: String,
    val letters: String,
)
