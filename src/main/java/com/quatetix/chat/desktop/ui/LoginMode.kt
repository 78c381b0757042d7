/*
 * Lists the two ways to log in: by password or by QR code.
 */
package com.quatetix.chat.desktop.ui

enum class LoginMode {
    Password,
    QrCode,
}
