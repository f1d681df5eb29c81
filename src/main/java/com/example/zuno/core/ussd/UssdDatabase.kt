/*
 * Holds a fixed in-memory catalogue of code entries and filters it by free text. search trims and
 * lowercases the query, returns the whole list when nothing is left, and otherwise keeps entries
 * whose title, description, category or pattern contains it. The result keeps catalogue order, and
 * nothing here changes the list after creation.
 */
package com.example.zuno.core.ussd

import java.util.Locale

object UssdDatabase {
    /**
     * Only the enable-forwarding entry sets hasParameters; its pattern holds a {param} token, and
     * its label and hint describe that input.
     */
    val allCodes = listOf(
        // Device / Utilities
        UssdCodeEntry("*#06#", "Display IMEI", "Shows the device hardware International Mobile Equipment Identity (IMEI) number.", "Device / Hardware"),

        // Call Settings - Unconditional Forwarding
        UssdCodeEntry("*#21#", "Call Forwarding Status", "Check if unconditional call forwarding is currently enabled or disabled.", "Call Management"),
        UssdCodeEntry("**21*{param}#", "Enable Call Forwarding", "Unconditionally forward all incoming calls to a specified number.", "Call Management", hasParameters = true, parameterLabel = "Forwarding Number", parameterHint = "Enter phone number to forward calls to"),
        UssdCodeEntry("##21#", "Cancel Call Forwarding", "Disable and cancel all unconditional call forwarding rules.", "Call Management"),

        // Call Settings - Conditional Forwarding
        UssdCodeEntry("*#61#", "Unanswered Call Forwarding", "Check status of call forwarding when you do not answer the phone.", "Call Management"),
        UssdCodeEntry("*#67#", "Busy Call Forwarding", "Check status of call forwarding when your phone line is busy.", "Call Management"),

        // Call Settings - Call Waiting
        UssdCodeEntry("*43#", "Enable Call Waiting", "Activate call waiting notifications while currently on an active call.", "Call Management"),
        UssdCodeEntry("#43#", "Disable Call Waiting", "Turn off call waiting service.", "Call Management"),
        UssdCodeEntry("*#43#", "Call Waiting Status", "Interrogate whether call waiting service is active on your SIM.", "Call Management"),

        // Carrier Services
        UssdCodeEntry("*121#", "Carrier Account & Balances", "Interactive carrier self-care portal for checking data, balance, and plans.", "Carrier Services"),
        UssdCodeEntry("*199#", "Carrier Services Menu", "Access network carrier value-added services, packs, and billing info.", "Carrier Services")
    )

    fun search(query: String): List<UssdCodeEntry> {
        val q = query.trim().lowercase(Locale.ROOT)
        if (q.isEmpty()) return allCodes
        return allCodes.filter {
            // This is a plain substring test, so the query "43" matches all three call waiting
            // entries through their patterns alone.
            it.title.lowercase(Locale.ROOT).contains(q) ||
            it.description.lowercase(Locale.ROOT).contains(q) ||
            it.codePattern.contains(q) ||
            it.category.lowercase(Locale.ROOT).contains(q)
        }
    }
}
