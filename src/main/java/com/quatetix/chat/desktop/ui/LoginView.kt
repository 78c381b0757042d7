/*
 * Builds the desktop sign-in screen. A brand column sits on the left, and on the right a tabbed
 * card switches between an email/password form and a QR-code login panel. The selected tab lives
 * in LoginView's state and decides which card is composed, so only one card and its remembered
 * state exist at a time. The QR panel runs a small state machine keyed by strings through two
 * LaunchedEffects: one creates a session and renders its code with zxing through generateQrImage,
 * and the other polls the session status every 1.5 seconds. Both cards finish by calling the same
 * onLoginSuccess callback with a persist flag.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.desktop.ui.icons.AppIcons
import com.quatetix.chat.desktop.ui.theme.LocalAppColors
import com.quatetix.chat.desktop.ui.theme.StatusOnline
import java.awt.Desktop
import java.awt.image.BufferedImage
import java.net.URI
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared by the text input rows and the login button so they have the same height.
 */
private val FieldHeight = 46.dp

@Composable
fun LoginView(onLoginSuccess: (persist: Boolean) -> Unit) {
    val c = LocalAppColors.current
    // Starts on the password tab; the choice survives recomposition but goes back to Password if
    // LoginView leaves composition.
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
                // A fixed 400 dp column that scrolls vertically, so the form stays reachable when
                // the window is shorter than the card.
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
                        // Only the chosen branch is composed, so switching tabs drops the other
                        // card's remembered state: typed email and password are lost, and coming
                        // back to the QR tab runs its effects again and creates a new session.
                        when (mode) {
                            // Both cards receive the same callback, and each decides the persist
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

// One selectable login mode tab: a clickable label with an underline shown when selected.
@Composable
private fun LoginModeTab(
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val c = LocalAppColors.current
    Column(
        modifier = Modifier.width(120.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the label is clickable, and the padding applied after clickable enlarges its hit
        // area; the underline below is not clickable.
        BasicText(
            text = title,
            style = TextStyle(
                color = if (selected) c.text else c.textSec,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                fontSize = 16.sp
            ),
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(vertical = 8.dp)
        )
        // The underline is always laid out and only turns transparent when unselected, so both
        // tabs keep the same height and nothing shifts when the selection changes.
        Box(
            modifier = Modifier
                .width(48.dp)
                .height(3.dp)
                .background(
                    color = if (selected) c.text else Color.Transparent,
                    shape = RoundedCornerShape(2.dp)
                )
        )
    }
}

/**
 * Labelled single-line field with a placeholder and an optional visibility toggle; the caller owns
 * the text and receives edits through onValueChange.
 */
@Composable
private fun TextInputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isPassword: Boolean = false,
    showPassword: Boolean = true,
    onTogglePassword: (() -> Unit)? = null
) {
    val colors = LocalAppColors.current
    // Masking happens only when isPassword is true and showPassword is false; a non-password field
    // ignores showPassword, and its default of true leaves a password field readable if the caller
    // never passes it.
    val visualTransformation = if (!isPassword) VisualTransformation.None
        else if (showPassword) VisualTransformation.None
        else PasswordVisualTransformation()

    Column {
        BasicText(
            text = label,
            style = TextStyle(color = colors.textSec, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(FieldHeight)
                .background(colors.surfaceSec, RoundedCornerShape(12.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text area all the width left after the optional toggle button.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = colors.text, fontSize = 14.sp),
                    singleLine = true,
                    visualTransformation = visualTransformation,
                    cursorBrush = SolidColor(colors.text),
                    decorationBox = { inner ->
                        // Placeholder is drawn underneath the field while it is empty
                        Box {
                            // Tests the caller's value, so the placeholder disappears as soon as
                            // the first character comes back through onValueChange.
                            if (value.isEmpty()) {
                                BasicText(
                                    text = placeholder,
                                    style = TextStyle(color = colors.textSec.copy(alpha = 0.6f), fontSize = 14.sp)
                                )
                            }
                            // The inner field is drawn after the placeholder, so the cursor and
                            // typed text sit on top of it.
                            inner()
                        }
                    }
                )
            }
            // The toggle appears only when a callback is supplied; isPassword alone does not add
            // it.
            if (onTogglePassword != null) {
                // The outer 6 dp padding lies outside the click area and the inner 8 dp padding
                // inside it, so the hit target is wider than the 18 dp icon.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 6.dp, vertical = 6.dp)
                        .clickable(onClick = onTogglePassword)
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon names the action a click performs: visibilityOff while the password
                    // is shown, visibility while it is masked.
                    Icon(
                        imageVector = if (showPassword) AppIcons.visibilityOff else AppIcons.visibility,
                        contentDescription = if (showPassword) "隐藏密码" else "显示密码",
                        modifier = Modifier.size(18.dp),
                        tint = colors.textSec
                    )
                }
            }
        }
    }
}

// QR code login panel: creates a login session, shows the code, and polls its
// status until the login is confirmed or expires.
@Composable
private fun QrCodePanel(onLoginSuccess: (Boolean) -> Unit) {
    // ── 扫码登录状态机 ──

    val cl = LocalAppColors.current
    var qrImage by remember { mutableStateOf<ImageBitmap?>(null) }
    var statusText by remember { mutableStateOf("正在生成二维码…") }
    // loading covers session creation, waiting and scanned keep the polling loop alive, and
    // confirmed and expired are end states that stop it.
    var qrStatus by remember { mutableStateOf("loading") }   // loading/waiting/scanned/confirmed/expired
    // Written before qrStatus becomes waiting, so the polling effect restarted by that change
    // reads the new session id.
    var qrSessionId by remember { mutableStateOf<String?>(null) }
    // Bumping this counter restarts both effects; it changes only when the user clicks an expired
    // code.
    var qrRefreshKey by remember { mutableStateOf(0) }

    // ── 获取二维码 ──

    LaunchedEffect(qrRefreshKey) {
        // Runs on first composition and after each refresh. qrImage is not cleared here, so after
        // a refresh the previous code stays visible until the new one is rendered.
        qrStatus = "loading"
        statusText = "正在生成二维码…"
        val createResp = AuroraApi.createQrLogin()
        // A session is usable only when the call succeeds and carries data. Any other result is
        // shown as expired, which lets the user click to retry.
        if (createResp.success && createResp.data != null) {
            qrSessionId = createResp.data.sessionId
            qrImage = generateQrImage(createResp.data.qrContent)
            qrStatus = "waiting"
            statusText = "请使用手机端「扫一扫」扫码登录"
        } else {
            qrStatus = "expired"
            statusText = createResp.message.ifEmpty { "创建二维码失败" }
        }
    }

    // ── 轮询二维码状态（依赖 qrStatus 跳出，qrRefreshKey 重置） ──

    LaunchedEffect(qrRefreshKey, qrStatus) {
        // The effect is keyed on qrStatus, so every status change cancels the running loop and may
        // start a new one, and a loop only continues for waiting and scanned. Example: after a
        // refresh, this effect first sees the old expired status and returns; when the other
        // effect sets waiting, it restarts and polls the new session.
        if (qrStatus != "waiting" && qrStatus != "scanned") return@LaunchedEffect
        // Nothing is polled if no session id has been stored.
        val sessionId = qrSessionId ?: return@LaunchedEffect

        // Stops only on a confirmed or expired reply. An unsuccessful response, a missing status
        // or any other status string just waits for the next tick.
        while (true) {
            // The delay comes before each request, so the first check happens 1.5 s after polling
            // starts. A restarted effect cancels the old loop at this suspension point.
            delay(1500)
            val statusResp = AuroraApi.qrLoginStatus(sessionId)
            if (statusResp.success) {
                when (statusResp.data?.status) {
                    "scanned" -> {
                        // Going from waiting to scanned changes an effect key and restarts polling
                        // with a fresh delay. A repeated scanned reply writes the same value and
                        // does not restart it.
                        qrStatus = "scanned"
                        statusText = "已扫码，请在手机上确认授权"
                    }
                    "confirmed" -> {
                        qrStatus = "confirmed"
                        statusText = "授权成功，正在登录…"
                        // 应用登录数据
                        statusResp.data.let {
                            // Token, user id and email reach AuroraApi before onLoginSuccess, so
                            // the login data is already applied when the caller reacts.
                            AuroraApi.applyQrLoginToken(it.token, it.userId, it.userEmail)
                        }
                        // Persist is false when the response carries no flag.
                        onLoginSuccess(statusResp.data.persist)
                        // Returning here sends no further request, and the loop does not wait for
                        // the key change to cancel it.
                        return@LaunchedEffect
                    }
                    "expired" -> {
                        // Expired enables the click-to-refresh on the code box below.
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
                    // Changing the key restarts both effects, which creates a new session; the box
                    // accepts clicks only in the expired state.
                    qrRefreshKey++
                },
            contentAlignment = Alignment.Center,
        ) {
            // Copied into a local so the null check smart-casts for the Image call, which a
            // delegated property cannot do.
            val img = qrImage
            // The spinner shows only until the first code is rendered. A failed first creation
            // keeps it showing next to the expired caption.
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

        // The caption below is picked from qrStatus alone, with a fixed text for each state;
        // loading and waiting share one caption.
        Spacer(Modifier.height(16.dp))

        // 状态文本
        when (qrStatus) {
            "expired" -> BasicText(
                text = "二维码已过期，点击二维码刷新",
                style = TextStyle(color = Color(0xFFF04438), fontSize = 12.sp),
            )
            "confirmed" -> BasicText(
                text = "授权成功，正在登录…",
                style = TextStyle(color = StatusOnline, fontSize = 12.sp),
            )
            "scanned" -> BasicText(
                text = "已扫码，请在手机上确认授权",
                style = TextStyle(color = StatusOnline, fontSize = 12.sp),
            )
            "loading", "waiting" -> BasicText(
                text = "请使用手机端「扫一扫」授权登录",
                style = TextStyle(color = cl.textSec, fontSize = 12.sp),
            )
        }
    }
}

/**
 * Email/password login form. onLoginSuccess is only ever invoked with true, and only after a
 * successful emailLogin.
 */
@Composable
private fun EmailLoginCard(onLoginSuccess: (Boolean) -> Unit) {
    val c = LocalAppColors.current
    // This scope belongs to the card, so a login in flight is cancelled if the card leaves
    // composition, for example when the user switches to the QR tab.
    val scope = rememberCoroutineScope()

    // Kept as MutableState objects instead of delegated vars, so password, loading and errorMsg
    // can be handed to emailLogin as holders it can read and write.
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

        // The error line and its spacer take no space until a message is set.
        errorMsg.value?.let {
            BasicText(text = it, style = TextStyle(color = Color(0xFFF04438), fontSize = 12.sp))
            Spacer(Modifier.height(12.dp))
        }

        // While loading, the button takes the border colour and ignores clicks, which blocks a
        // second request until loading is reset.
        val loginButtonModifier = Modifier
            .fillMaxWidth()
            .height(FieldHeight)
            .background(if (loading.value) c.border else c.text, RoundedCornerShape(12.dp))
            .clickable(enabled = !loading.value) {
                val e = email.value.trim()
                val p = password.value
                if (e.isBlank() || p.isBlank()) {
                    errorMsg.value = "请输入邮箱和密码"
                } else {
                    // The old error is cleared and loading is set before the launch, so the button
                    // is disabled from the moment the click is accepted.
                    errorMsg.value = null
                    loading.value = true
                    // emailLogin receives the trimmed email as a value, but the password, loading
                    // and error as state holders, along with the success callback.
                    scope.launch { emailLogin(e, onLoginSuccess, password, loading, errorMsg) }
                }
            }
        Box(loginButtonModifier, contentAlignment = Alignment.Center) {
            // The spinner replaces the label for as long as loading is true.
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

/**
 * Side length in pixels of the generated bitmap; the panel then scales it into a 220 dp box with
 * 14 dp padding.
 */
private const val QR_SIZE = 320

/**
 * 
 * 将 zxing 生成的二维码位图转换为 Compose 可绘制的 ImageBitmap
 * 
 */
private fun generateQrImage(
    content: String
): ImageBitmap {
    // The matrix is requested at exactly QR_SIZE square, so its coordinates map one to one onto
    // the image pixels below.
    val width = QR_SIZE
    val height = QR_SIZE
    // Asks zxing for a one-module quiet zone around the code, leaving more of the 320 px for the
    // modules themselves.
    val hints = mapOf(EncodeHintType.MARGIN to 1)
    val writer = QRCodeWriter()
    // zxing enlarges each module by a whole-number factor and centres the code, so pixels left
    // over become extra white border inside the 320 px square.
    val matrix: BitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints)

    val bufferedImage = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val white = java.awt.Color.WHITE.rgb
    val black = java.awt.Color.BLACK.rgb
    // Every pixel is written separately: set bits become black and clear bits white. TYPE_INT_RGB
    // has no alpha, so the code is opaque whatever colour lies behind it.
    for (x in 0 until width) {
        for (y in 0 until height) {
            bufferedImage.setRGB(x, y, if (matrix.get(x, y)) black else white)
        }
    }
    // Converted so the Compose Image in QrCodePanel can draw it directly.
    return bufferedImage.toComposeImageBitmap()
}
