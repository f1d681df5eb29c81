/*
 * Names the five home screen tabs, and declaration order fixes each ordinal.
 */
package com.example.zuno.feature.home.tabs

enum class HomeTab { RECENTS, KEYPAD, CONTACTS, ANALYTICS, USSD }
