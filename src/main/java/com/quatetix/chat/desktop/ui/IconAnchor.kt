package com.quatetix.chat.desktop.ui

/**
 * A private object with no members; it holds no state.
 */
private object IconAnchor
