/*
 * Motion choices, each carrying a display title, damping ratio and stiffness.
 */
package com.example.zuno.data.customization

enum class MotionPreset(val title: String, val dampingRatio: Float, val stiffness: Float) {
    SMOOTH("Smooth", 0.85f, 400.0f),
    SNAPPY("Snappy", 1.0f, 800.0f)
}
