/*
 * Lists the fixed set of module kinds that a ModuleConfig can refer to.
 */
package com.example.zuno.data.model

enum class ModuleType {
    SEARCH,
    FAVOURITES,
    RECENTS_PREVIEW,
    KEYPAD,
    QUICK_ACTIONS,
    NUMBER_INTELLIGENCE,
}
