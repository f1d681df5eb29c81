/*
 * Validity states for a number, from no input to a malformed format.
 */
package com.example.zuno.core.intelligence

enum class NumberValidity {
    EMPTY,
    INCOMPLETE,
    POSSIBLE,
    VALID,
    INVALID_FORMAT
}
