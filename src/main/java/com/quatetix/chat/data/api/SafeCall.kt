package com.quatetix.chat.data.api

import kotlinx.coroutines.coroutineScope

// Runs the block inside its own coroutine scope.
private suspend fun <T> safeCall(block: suspend () -> T): T = coroutineScope { block() }
