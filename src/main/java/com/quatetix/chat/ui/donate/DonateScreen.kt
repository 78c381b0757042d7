/*
 * Centered support screen that only lays out text and three buttons. Opening the payment app,
 * copying the account and going back are all callbacks supplied by the caller.
 */
package com.quatetix.chat.ui.donate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Support screen; opened by a second launch, it first says the app is already running. */
@Composable
fun DonateScreen(
    onOpenAliPayApp: () -> Unit,
    onCopyAliPayId: () -> Unit,
    onBack: () -> Unit,
    fromSecondInstance: Boolean = false,
) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Shown only when the screen was reached from a second launch, and placed above the usual
        // support text.
        if (fromSecondInstance) Text("Aurora Chat 已在运行，已为你切换到现有窗口", fontSize = 16.sp)
        Text("喜欢 Aurora Chat？欢迎支持我们", fontSize = 14.sp)
        Button(onClick = onOpenAliPayApp) { Text("打开支付宝") }
        OutlinedButton(onClick = onCopyAliPayId) { Text("复制支付宝账号") }
        OutlinedButton(onClick = onBack) { Text("返回") }
    }
}
