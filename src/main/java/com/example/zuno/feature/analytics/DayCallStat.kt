/*
 * Pairs a day label with its call count and a float share value.
 */
package com.example.zuno.feature.analytics

data class DayCallStat(
    val dayName: String,
    val callCount: Int,
    val percentage: Float
)
