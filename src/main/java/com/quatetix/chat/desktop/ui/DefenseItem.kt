package com.quatetix.chat.desktop.ui

/**
 * Private to this file: a key plus its label and desc strings.
 */
private data class DefenseItem(val key: String, val label: String, val desc: String)
