package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.desktop.ui.theme.LocalAppColors
import kotlinx.coroutines.delay

// QR code login panel: creates a login session, shows the code, and polls its
// status until the login is confirmed or expires.
@Composable
private fun QrCodePanel(onLoginSuccess: (Boolean) -> Unit) {
    // ── 扫码登录状态机 ──

    val cl = LocalAppColors.current
    var qrImage by remember { mutableStateOf<ImageBitmap?>(null) }
    var statusText by remember { mutableStateOf("正在生成二维码…") }
    var qrStatus by remember { mutableStateOf("loading") }   // loading/waiting/scanned/confirmed/expired
    var qrSessionId by remember { mutableStateOf<String?>(null) }
    // This counter is only read as an effect key, and its value has no other meaning.
    var qrRefreshKey by remember { mutableStateOf(0) }

    // ── 获取二维码 ──

    LaunchedEffect(qrRefreshKey) {
        // qrImage is not cleared here, so after a refresh the old code stays visible until the new
        // one is generated.
        qrStatus = "loading"
        statusText = "正在生成二维码…"
        val createResp = AuroraApi.createQrLogin()
        if (createResp.success && createResp.data != null) {
            qrSessionId = createResp.data.sessionId
            qrImage = generateQrImage(createResp.data.qrContent)
            qrStatus = "waiting"
            statusText = "请使用手机端「扫一扫」扫码登录"
        } else {
            qrStatus = "expired"
            // A failed create reuses the expired state, so the user can click the panel to retry.
            statusText = createResp.message.ifEmpty { "创建二维码失败" }
        }
    }

    // ── 轮询二维码状态（依赖 qrStatus 跳出，qrRefreshKey 重置） ──

    LaunchedEffect(qrRefreshKey, qrStatus) {
        // This effect is keyed on qrStatus, so every status change cancels and relaunches it. Any
        // state other than waiting or scanned ends polling here.
        if (qrStatus != "waiting" && qrStatus != "scanned") return@LaunchedEffect
        // A session id is only set together with the waiting status, so this return only covers
        // states that should not poll anyway.
        val sessionId = qrSessionId ?: return@LaunchedEffect

        while (true) {
            delay(1500)
            val statusResp = AuroraApi.qrLoginStatus(sessionId)
            // Failed responses and unrecognised statuses are skipped, and polling keeps running
            // every 1.5 s.
            if (statusResp.success) {
                when (statusResp.data?.status) {
                    "scanned" -> {
                        // Changing qrStatus relaunches this effect, so polling continues in a new
                        // loop that starts with another 1.5 s delay.
                        qrStatus = "scanned"
                        statusText = "已扫码，请在手机上确认授权"
                    }
                    "confirmed" -> {
                        qrStatus = "confirmed"
                        statusText = "授权成功，正在登录…"
                        // 应用登录数据
                        statusResp.data?.let {
                            // The token is applied before onLoginSuccess runs, so the callback
                            // already sees the logged-in state.
                            AuroraApi.applyQrLoginToken(it.token, it.userId, it.userEmail)
                        }
                        // Persist falls back to false when the response carries no data or no
                        // flag.
                        onLoginSuccess(statusResp.data?.persist ?: false)
                        return@LaunchedEffect
                    }
                    "expired" -> {
                        qrStatus = "expired"
                        statusText = "二维码已过期，点击刷新"
                        return@LaunchedEffect
                    }
                }
            }
        }
    }

    // ── 组装 QR 面板 ──

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 二维码区域
        Box(
            modifier = Modifier
                .size(220.dp)
                .background(cl.surfaceSec, RoundedCornerShape(12.dp))
                .clickable(enabled = qrStatus == "expired") {
                    // The panel is only clickable when the code has expired. Bumping the key
                    // relaunches both effects, which creates a new session.
                    qrRefreshKey++
                },
            contentAlignment = Alignment.Center,
        ) {
            // The delegated state is copied into a local so the null check smart-casts.
            val img = qrImage
            if (img != null) {
                Image(
                    bitmap = img,
                    contentDescription = "登录二维码",
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(14.dp),
                )
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(36.dp),
                        color = cl.textSec,
                        strokeWidth = 3.dp,
                    )
                    Spacer(Modifier.height(10.dp))
                    BasicText(
                        text = "加载中…",
                        style = TextStyle(color = cl.textSec, fontSize = 12.sp),
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // 状态文本
        when (qrStatus) {
            "expired" -> BasicText(
                text = "二维码已过期，点击二维码刷新",
                style = TextStyle(color = Color(0xFFF04438), fontSize = 12.sp),
            )
            "confirmed" -> BasicText(
                text = "授权成功，正在登录…",
                style = TextStyle(color = Color(0xFF00B894), fontSize = 12.sp),
            )
            "scanned" -> BasicText(
                text = "已扫码，请在手机上确认授权",
                style = TextStyle(color = Color(0xFF00B894), fontSize = 12.sp),
            )
            "loading", "waiting" -> BasicText(
                text = "请使用手机端「扫一扫」授权登录",
                style = TextStyle(color = cl.textSec, fontSize = 12.sp),
            )
        }
    }
}
