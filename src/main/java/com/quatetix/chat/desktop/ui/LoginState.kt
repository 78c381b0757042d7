/*
 * Holds the email and password being entered, both empty by default.
 */
package com.quatetix.chat.desktop.ui

internal data class LoginState(
    val email: String = "",
    val password: String = "",
)
