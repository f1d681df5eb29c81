/*
 * Number categories matching libphonenumber's types, each with a user-facing label.
 */
package com.example.zuno.core.intelligence

enum class PhoneNumberType {
    UNKNOWN,
    MOBILE,
    FIXED_LINE,
    FIXED_LINE_OR_MOBILE,
    TOLL_FREE,
    PREMIUM_RATE,
    SHARED_COST,
    VOIP,
    PERSONAL_NUMBER,
    PAGER,
    UAN,
    VOICEMAIL;

    /**
     * UNKNOWN shows the generic label "Phone Number". The when covers every constant, so it needs
     * no else branch.
     */
    val displayName: String
        get() = when (this) {
            MOBILE -> "Mobile"
            FIXED_LINE -> "Landline"
            FIXED_LINE_OR_MOBILE -> "Mobile / Landline"
            TOLL_FREE -> "Toll-Free"
            PREMIUM_RATE -> "Premium Rate"
            SHARED_COST -> "Shared Cost"
            VOIP -> "VoIP"
            PERSONAL_NUMBER -> "Personal Number"
            PAGER -> "Pager"
            UAN -> "Universal Access (UAN)"
            VOICEMAIL -> "Voicemail"
            UNKNOWN -> "Phone Number"
        }
}
