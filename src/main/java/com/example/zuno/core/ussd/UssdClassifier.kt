/*
 * Maps a dialed string to a DialClassification by testing fixed patterns in order and returning on
 * the first match, so earlier checks win over later ones. Blank input and anything no pattern
 * matches become a regular call with null description and label.
 */
package com.example.zuno.core.ussd

object UssdClassifier {
    fun classify(rawInput: String): DialClassification {
        val input = rawInput.trim()
        if (input.isEmpty()) {
            return DialClassification(DialCategory.REGULAR_CALL, "Call", null, null)
        }

        // 1. Device Information
        if (input == "*#06#" || input == "*#06") {
            return DialClassification(DialCategory.MMI_IMEI, "View IMEI", "Standard device hardware IMEI identifier query", "MMI Code")
        }

        // 2. Call Forwarding Queries
        if (input.startsWith("*#21") || input.startsWith("*#61") || input.startsWith("*#62") || input.startsWith("*#67")) {
            return DialClassification(DialCategory.MMI_CALL_FORWARDING, "Check Forwarding", "Interrogate conditional/unconditional call forwarding status", "MMI Code")
        }

        // 3. Call Waiting Queries/Config
        if (input == "*#43#" || input == "#43#" || input == "*43#") {
            return DialClassification(DialCategory.MMI_CALL_WAITING, "Call Waiting", "Query or configure call waiting service", "MMI Code")
        }

        // 4. General USSD/Service Codes running between * and #
        if ((input.startsWith("*") || input.startsWith("#")) && input.endsWith("#") && input.length >= 3) {
            return DialClassification(DialCategory.USSD_CODE, "Run Code", "Carrier USSD interactive session / service command", "USSD Service")
        }

        // 5. Default regular call
        return DialClassification(DialCategory.REGULAR_CALL, "Call", null, null)
    }
}
