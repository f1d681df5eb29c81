/*
 * Records one run's outcome; timestamp defaults to creation time in milliseconds.
 */
package com.example.zuno.core.ussd

data class UssdExecutionResult(
    val code: String,
    val isSuccess: Boolean,
    val message: String,
    val timestamp: Long = System.currentTimeMillis()
)
