/*
 * Pairs a list of community activities with a total count stored separately from the list's own
 * size.
 */
package com.quatetix.chat.data.api

data class ActivityListResponse(
    val activities: List<CommunityActivity>,
    val total: Int
)
