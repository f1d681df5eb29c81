/*
 * Decides whether dialed digits find a contact, either as a substring of its number or as a
 * keypad-spelling prefix of a name word or of the whole name.
 */
package com.example.zuno.core.search

/**
 * Matches typed keypad digits against a contact: a run of the number's digits, or the start of
 * the name or of one of its words spelled on a phone keypad (2=ABC ... 9=WXYZ).
 */
object T9DialpadMatcher {
    private val keypad = listOf("", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ")

    fun matches(name: String, number: String, typed: String): Boolean {
        val digits = typed.filter { it.isDigit() }
        if (digits.isEmpty()) return false
        if (number.filter { it.isDigit() }.contains(digits)) return true
        val words = name.split(" ").filter { it.isNotBlank() }
        // The whole name is tried too, so a prefix may cross words: for Ana Ruiz, 262 matches the
        // first word, while 2627 matches only the joined spelling 2627849.
        return (words + name).any { toKeypadDigits(it).startsWith(digits) }
    }

    /** Letters become their key's digit and digits stay; anything else is dropped. */
    private fun toKeypadDigits(text: String): String = buildString {
        for (c in text.uppercase()) {
            if (c.isDigit()) append(c)
            val key = keypad.indexOfFirst { c in it }
            if (key >= 0) append(key)
        }
    }
}
