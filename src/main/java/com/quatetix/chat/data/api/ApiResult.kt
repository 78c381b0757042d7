/*
 * Wraps a call outcome as a success flag, a message and optional typed data that defaults to null.
 */
package com.quatetix.chat.data.api

data class ApiResult<T>(
    val success: Boolean,
    val message: String,
    val data: T? = null
)
