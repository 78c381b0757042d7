/*
 * Draws a 40 dp custom title bar for a Compose desktop window, with the app icon and title on the
 * left and minimize, maximize/restore and close buttons pushed to the right edge. Pressing and
 * dragging on the bar moves the AWT window directly, while the window actions themselves are left
 * to the caller's callbacks. Each button tracks its own hover state and passes it to its content,
 * so the close icon can turn white over its red hover background.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.FrameWindowScope

import com.quatetix.chat.desktop.ui.icons.AppIcons
import com.quatetix.chat.desktop.ui.theme.LocalAppColors

import java.awt.MouseInfo

/**
 * The FrameWindowScope receiver is what gives the drag handler access to `window` for reading and
 * setting its screen position.
 */
@Composable
fun FrameWindowScope.AppTitleBar(
    isMaximized: Boolean,
    onMinimize: () -> Unit,
    onMaximizeToggle: () -> Unit,
    onClose: () -> Unit,
) {
    val c = LocalAppColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(c.surface)
            .pointerInput(Unit) {
                // Dragging the title bar moves the window by the mouse's screen offset.
                awaitEachGesture {
                    // With requireUnconsumed set to false, a drag loop also starts on presses that
                    // a child button has already consumed.
                    awaitFirstDown(requireUnconsumed = false)
                    // The window and mouse start positions are captured once per gesture, and
                    // every move is measured against them in AWT screen coordinates. Pointer
                    // positions local to the bar would shift as the window moves under them. For
                    // example, a window at (100, 50) with the mouse starting at (300, 60) and
                    // moving to (340, 90) is placed at (140, 80).
                    val startWindowX = window.x
                    val startWindowY = window.y
                    val startMouse = MouseInfo.getPointerInfo().location
                    // The loop ignores every event type except Move and Release, and only a
                    // Release ends the gesture.
                    while (true) {
                        val event = awaitPointerEvent()
                        if (event.type == PointerEventType.Move) {
                            val cur = MouseInfo.getPointerInfo().location
                            window.setLocation(
                                startWindowX + (cur.x - startMouse.x),
                                startWindowY + (cur.y - startMouse.y),
                            )
                        } else if (event.type == PointerEventType.Release) {
                            break
                        }
                    }
                }
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(Modifier.width(14.dp))
        AppIcon(Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        BasicText(
            text = "Aurora Chat",
            style = TextStyle(
                color = c.text,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
        // This weighted spacer takes all the leftover width, which keeps the three buttons flush
        // against the right edge.
        Spacer(Modifier.weight(1f))

        TitleBarButton(desc = "最小化", onClick = onMinimize) {
            MinimizeGlyph(tint = c.textSec, modifier = Modifier.size(16.dp))
        }
        // Both the description and the glyph flip with isMaximized, so the caller must pass the
        // window's current state.
        TitleBarButton(desc = if (isMaximized) "还原" else "最大化", onClick = onMaximizeToggle) {
            Icon(
                if (isMaximized) AppIcons.filterNone else AppIcons.cropSquare,
                null,
                Modifier.size(16.dp),
                tint = c.textSec,
            )
        }
        TitleBarButton(
            desc = "关闭",
            isClose = true,
            onClick = onClose,
        ) { isHovered ->
            Icon(
                Icons.Filled.Close,
                null,
                Modifier.size(16.dp),
                tint = if (isHovered) Color.White else c.textSec,
            )
        }
    }
}

/**
 * Draws a line half the canvas width, centred horizontally. On a 16 dp canvas at density 1, it
 * runs from x = 4 to x = 12 at y = 7.25.
 */
@Composable
private fun MinimizeGlyph(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val w = size.width * 0.5f
        // The 0.75 dp upward shift equals half of the 1.5 dp stroke width.
        val cy = size.height / 2f - 0.75.dp.toPx()
        val x1 = size.width / 2f - w / 2f
        val x2 = size.width / 2f + w / 2f
        drawLine(
            color = tint,
            start = Offset(x1, cy),
            end = Offset(x2, cy),
            strokeWidth = 1.5.dp.toPx(),
            cap = StrokeCap.Round,
        )
    }
}

@Composable
private fun TitleBarButton(
    desc: String,
    isClose: Boolean = false,
    onClick: () -> Unit,
    content: @Composable (Boolean) -> Unit,
) {
    val c = LocalAppColors.current
    // Remembering the source keeps the same hover tracking across recompositions, and clickable
    // feeds hover events into it.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    Box(
        Modifier
            .size(46.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .background(
                when {
                    // Branch order matters here. A close button never falls through to surfaceSec
                    // and shows only red on hover or transparent otherwise.
                    isClose && isHovered -> Color(0xFFD93025)
                    isClose -> Color.Transparent
                    isHovered -> c.surfaceSec
                    else -> Color.Transparent
                },
            ),
        contentAlignment = Alignment.Center,
    ) { content(isHovered) }
}
