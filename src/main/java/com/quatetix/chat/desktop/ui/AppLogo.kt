/*
 * Loads the app icon, trying a JPEG name and then a PNG name, and caches the first successful
 * result in a top-level variable shared by every caller. For each name it tries a classpath
 * resource first, then files near the code's location or in the working directory. Any image
 * larger than 1024 pixels on its longest side is shrunk before conversion for Compose. AppIcon
 * draws the result, or nothing if both names fail.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.max

// 进程内图标缓存：一次解码，后续直接复用
private var cachedAppIcon: ImageBitmap? = null

fun loadAppIconBitmap(): ImageBitmap? {
    cachedAppIcon?.let { return it }
    val loaded = loadCrisp("ic_launcher.jpg")
        ?: loadCrisp("ic_launcher_hi.png")
    // Only a successful load is cached, so while both names fail, every call retries the lookups,
    // including each recomposition of AppIcon.
    if (loaded != null) cachedAppIcon = loaded
    return loaded
}

/** 按最长边 maxDim 双线性降采样；不超过 maxDim 时原样返回 */
private fun downscale(src: BufferedImage, maxDim: Int): BufferedImage {
    val w = src.width
    val h = src.height
    val longest = maxOf(w, h)
    if (longest <= maxDim) return src
    // One ratio scales both sides to keep the aspect, so 2048x1024 becomes 1024x512. max(1, …)
    // stops a 4000x2 image's height from truncating from 0.512 to 0.
    val ratio = maxDim.toDouble() / longest
    val nw = max(1, (w * ratio).toInt())
    val nh = max(1, (h * ratio).toInt())
    val out = BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB)
    val g = out.createGraphics()
    g.setRenderingHint(
        RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR
    )
    g.drawImage(src, 0, 0, nw, nh, null)
    g.dispose()
    return out
}

private fun loadCrisp(name: String): ImageBitmap? {
    return runCatching {
        ClassLoader.getSystemResourceAsStream(name)?.use { stream ->
            ImageIO.read(stream)
        }?.let { raw ->
            downscale(raw, 1024).toComposeImageBitmap()
        }
    }.getOrNull() ?: run {
        // 资源流拿不到或解码失败 → 从文件读
        readFromFile(name)?.let { raw ->
            downscale(raw, 1024).toComposeImageBitmap()
        }
    }
}

// 依次在代码所在目录、其上级目录、当前工作目录中查找图片文件
private fun readFromFile(name: String): BufferedImage? {
    val jar = runCatching {
        // A missing code source gives a null URI, which makes File throw; runCatching turns that
        // into null, so only the working directory is searched.
        File(IconAnchor::class.java.protectionDomain.codeSource?.location?.toURI())
    }.getOrNull()
    val candidates = ArrayList<File>()
    if (jar != null) {
        // The code location may be a classes directory or a jar file; for a jar file, its folder
        // is used.
        val dir = if (jar.isDirectory) jar else jar.parentFile
        dir?.let {
            candidates.add(File(it, name))
            candidates.add(File(File(it, ".."), name))
        }
    }
    candidates.add(File(System.getProperty("user.dir"), name))
    for (f in candidates) {
        if (f.exists() && f.isFile) {
            val img = runCatching { ImageIO.read(f) }.getOrNull()
            if (img != null) return img
        }
    }
    return null
}

@Composable
fun AppIcon(modifier: Modifier = Modifier) {
    val bmp = loadAppIconBitmap()
    if (bmp != null) {
        Image(
            bitmap = bmp,
            contentDescription = "Aurora Chat",
            modifier = modifier,
            filterQuality = FilterQuality.High,
        )
    }
    // bmp==null 时静默不占位，不画假图标
}

/**
 * Serves only as a class whose code source tells readFromFile where this code was loaded from.
 */
private object IconAnchor
