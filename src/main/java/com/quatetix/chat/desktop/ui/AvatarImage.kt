/*
 * Draws a circular avatar for a user: a real image when one is available, otherwise a coloured
 * circle with the first letter of the fallback text. AsyncAvatar starts from AvatarLoader.cached
 * for the user, then a keyed effect fetches the image and tries once more after a delay. Official
 * groups skip loading and show the app icon clipped to a circle.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.sp
import com.quatetix.chat.desktop.ui.theme.AuroraPrimary
import kotlinx.coroutines.delay
import java.util.Locale

@Composable
fun AsyncAvatar(userId: Long, fallback: String, modifier: Modifier = Modifier, officialGroup: Boolean = false) {
    if (officialGroup) {
        AppIcon(modifier.clip(CircleShape))
        return
    }
    // 缓存未命中时异步拉真实头像；失败/无头像自动退字母
    var bmp by remember(userId) { mutableStateOf<ImageBitmap?>(AvatarLoader.cached(userId)) }
    // Keyed on userId, so switching users cancels any pending fetch or delay and starts again for
    // the new id.
    LaunchedEffect(userId) {
        if (bmp == null) bmp = AvatarLoader.fetch(userId)
        // 首拉未命中 → 等待后重试一次
        if (bmp == null) {
            delay(600)
            bmp = AvatarLoader.fetch(userId)
        }
    }
    // A local copy is needed for the smart cast, because the delegated var cannot be smart-cast.
    val bitmap = bmp
    if (bitmap != null) {
        Image(
            bitmap = bitmap,
            contentDescription = fallback,
            modifier = modifier.clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        // The letter avatar also shows while loading is still in progress.
        LetterAvatar(fallback, modifier)
    }
}

// 圆形底色上显示首字母（大写）
@Composable
private fun LetterAvatar(text: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.clip(CircleShape).background(AuroraPrimary),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text.uppercase(Locale.ROOT).take(1),
            color = Color.White,
            fontSize = 16.sp,
        )
    }
}
