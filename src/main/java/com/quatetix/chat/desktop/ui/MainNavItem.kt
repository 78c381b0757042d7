/*
 * Lists the three main navigation items, each with the label text it displays.
 */
package com.quatetix.chat.desktop.ui

enum class MainNavItem(val label: String) {
    Chat("聊天"),
    Management("管理"),
    Profile("我的"),
}
