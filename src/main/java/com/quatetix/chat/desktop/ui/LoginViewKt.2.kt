package com.quatetix.chat.desktop.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.image.BufferedImage

private const val QR_SIZE = 320

/**
 * 
 * 将 zxing 生成的二维码位图转换为 Compose 可绘制的 ImageBitmap
 * 
 */
private fun generateQrImage(
    content: String
): ImageBitmap {
    val width = QR_SIZE
    val height = QR_SIZE
    // Quiet zone of one module instead of zxing's default four, so the code fills more of the
    // square.
    val hints = mapOf(EncodeHintType.MARGIN to 1)
    val writer = QRCodeWriter()
    val matrix: BitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints)

    val bufferedImage = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val white = Color.WHITE.rgb
    val black = Color.BLACK.rgb
    for (x in 0 until width) {
        for (y in 0 until height) {
            // A set bit is a dark module. Every pixel is written, so the image has no unset
            // background.
            bufferedImage.setRGB(x, y, if (matrix.get(x, y)) black else white)
        }
    }
    return bufferedImage.toComposeImageBitmap()
}
