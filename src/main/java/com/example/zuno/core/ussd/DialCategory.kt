/*
 * Lists the kinds of dialed input, from regular calls to MMI codes.
 */
package com.example.zuno.core.ussd

enum class DialCategory {
    REGULAR_CALL,
    USSD_CODE,
    MMI_IMEI,
    MMI_CALL_FORWARDING,
    MMI_CALL_WAITING,
    MMI_CLIP_CLIR,
    SPECIAL_CODE
}
