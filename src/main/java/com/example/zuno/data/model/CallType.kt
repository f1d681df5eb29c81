/*
 * Enumerates the seven call kinds a log entry or occurrence carries.
 */
package com.example.zuno.data.model

enum class CallType {
    INCOMING,
    OUTGOING,
    MISSED,
    REJECTED,
    BLOCKED,
    VOICEMAIL,
    UNKNOWN,
}
