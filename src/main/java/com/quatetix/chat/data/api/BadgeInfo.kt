/*
 * Holds one badge's fields; only id and name lack defaults.
 */
package com.quatetix.chat.data.api

data class BadgeInfo(
    val id: Long,
    val name: String,
    val image_type: String = "png",
    val display_size: String = "medium",
    val created_at: Long = 0L,
    val image_data: String? = null
)
