package com.quatetix.chat.desktop.ui

import com.quatetix.chat.data.api.AuroraApi

internal suspend fun saveServerRemarks(next: Map<Long, String>) {
    // Passes next unchanged; neither local remarks state nor ChatPrefs is updated here.
    AuroraApi.saveServerRemarks(next)
}
