package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.desktop.ui.theme.LocalAppColors

private val FieldHeight = 46.dp

@Composable
fun LoginView(onLoginSuccess: (isNewUser: Boolean) -> Unit) {
    val c = LocalAppColors.current
    // Plain remember, not rememberSaveable, so each new composition of LoginView starts on the
    // password tab.
    var mode by remember { mutableStateOf(LoginMode.Password) }

    Box(Modifier.fillMaxSize().background(c.surface)) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 72.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // ── Left: brand hero ──
            Column(
                Modifier.width(300.dp).fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppIcon(Modifier.size(96.dp))
                Spacer(Modifier.height(18.dp))
                BasicText(
                    "Aurora Chat",
                    style = TextStyle(c.text, fontSize = 26.sp, fontWeight = FontWeight.Bold),
                )
                Spacer(Modifier.height(8.dp))
                BasicText(
                    "极简 · 安全 · 端到端加密",
                    style = TextStyle(c.textSec, fontSize = 13.sp),
                )
            }

            Spacer(Modifier.width(48.dp))

            // ── Right: form card ──
            Box(Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
                // Fixed width with vertical scrolling, so a short window scrolls the form instead
                // of clipping it.
                Column(
                    Modifier.width(400.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The selected flag comes from mode, so exactly one tab is selected at a
                        // time.
                        LoginModeTab(
                            title = "账号登录",
                            selected = mode == LoginMode.Password,
                            onClick = { mode = LoginMode.Password },
                        )
                        LoginModeTab(
                            title = "扫码登录",
                            selected = mode == LoginMode.QrCode,
                            onClick = { mode = LoginMode.QrCode },
                        )
                    }
                    Spacer(Modifier.height(6.dp))

                    Box(
                        Modifier.fillMaxWidth()
                            .background(c.surface, RoundedCornerShape(18.dp))
                            .padding(horizontal = 34.dp, vertical = 32.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Only the selected card stays in composition, so switching tabs discards
                        // whatever state the other card remembers, and switching back starts it
                        // fresh.
                        when (mode) {
                            // Both cards receive the same callback, and each decides the isNewUser
                            // flag it reports.
                            LoginMode.Password -> EmailLoginCard(onLoginSuccess)
                            LoginMode.QrCode -> QrCodePanel(onLoginSuccess)
                        }
                    }
                }
            }
        }
    }
}
