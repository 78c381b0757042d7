package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.desktop.ui.theme.LocalAppColors
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.launch

/**
 * Email/password login form. onLoginSuccess is only ever invoked with true, and only after a
 * successful loginWithEmail.
 */
@Composable
private fun EmailLoginCard(onLoginSuccess: (Boolean) -> Unit) {
    val c = LocalAppColors.current
    val scope = rememberCoroutineScope()

    // Field, loading and error state live in remember, so they survive recomposition but reset
    // when the card leaves composition.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    Column(horizontalAlignment = Alignment.Start) {
        BasicText("欢迎回来", style = TextStyle(color = c.text, fontSize = 20.sp, fontWeight = FontWeight.Bold))
        Spacer(Modifier.height(4.dp))
        BasicText("使用你的 Aurora Chat 账号登录桌面端", style = TextStyle(color = c.textSec, fontSize = 12.sp))
        Spacer(Modifier.height(24.dp))

        TextInputField(
            label = "邮箱 / 账号",
            value = email.value,
            onValueChange = { email.value = it },
            placeholder = "请输入注册邮箱",
        )
        Spacer(Modifier.height(16.dp))

        TextInputField(
            label = "密码",
            value = password.value,
            onValueChange = { password.value = it },
            placeholder = "请输入登录密码",
            isPassword = true,
            showPassword = showPassword.value,
            onTogglePassword = { showPassword.value = !showPassword.value },
        )
        Spacer(Modifier.height(24.dp))

        // The error row and its spacing are drawn only when there is an error.
        errorMsg.value?.let {
            BasicText(text = it, style = TextStyle(color = Color(0xFFF04438), fontSize = 12.sp))
            Spacer(Modifier.height(12.dp))
        }

        val loginButtonModifier = Modifier
            .fillMaxWidth()
            .height(FieldHeight)
            .background(if (loading.value) c.border else c.text, RoundedCornerShape(12.dp))
            .clickable(enabled = !loading.value) {
                // Only the email is trimmed; the password is sent exactly as typed, but a
                // whitespace-only password is still rejected by the isBlank check.
                val e = email.value.trim()
                val p = password.value
                if (e.isBlank() || p.isBlank()) {
                    errorMsg.value = "请输入邮箱和密码"
                } else {
                    // Clears any earlier error so it does not linger while the new attempt runs.
                    errorMsg.value = null
                    // Setting loading before the launch disables the clickable and swaps in the
                    // spinner, so a second tap cannot start another login while one is pending.
                    loading.value = true
                    scope.launch {
                        val result = AuthManager.loginWithEmail(e, p)
                        // Loading is reset before the result is inspected, so the button
                        // re-enables on both success and failure.
                        loading.value = false
                        result.fold(
                            onSuccess = { onLoginSuccess(true) },
                            onFailure = { errorMsg.value = it.message ?: "登录失败" },
                        )
                    }
                }
            }
        Box(Modifier.then(loginButtonModifier), contentAlignment = Alignment.Center) {
            if (loading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                BasicText("登  录", style = TextStyle(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium))
            }
        }

        Spacer(Modifier.height(18.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            BasicText("还没有账号？", style = TextStyle(color = c.textSec, fontSize = 12.sp))
            Spacer(Modifier.width(4.dp))
            BasicText(
                "前往手机端注册 ›",
                style = TextStyle(color = c.text, fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
                // Opens the registration page in the system browser; failures are ignored.
                modifier = Modifier.clickable {
                    runCatching {
                        Desktop.getDesktop().browse(URI("https://mobile-signup.example"))
                    }
                },
            )
        }
    }
}
