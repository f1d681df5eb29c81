/*
 * Describes how one module is displayed: its visibility, sort position and expansion state.
 */
package com.example.zuno.data.model

data class ModuleConfig(
    val type: ModuleType,
    val isVisible: Boolean = true,
    val order: Int = 0,
    val isExpanded: Boolean = true
)
