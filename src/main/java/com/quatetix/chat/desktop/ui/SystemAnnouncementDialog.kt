/*
 * Modal dialog showing an announcement's title and content from a JSON object, plus optional
 * source, date and supplement lines. It has a checkbox whose value is reported whichever way the
 * dialog is closed.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/** The active announcement; [onDismiss] gets whether it is hidden for the rest of the day. */
@Composable
fun SystemAnnouncementDialog(announcement: JSONObject, onDismiss: (todayNotAgain: Boolean) -> Unit) {
    // Not keyed on the announcement, so a new announcement shown in the same dialog keeps the
    // checkbox value.
    var todayNotAgain by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { onDismiss(todayNotAgain) },
        confirmButton = { TextButton(onClick = { onDismiss(todayNotAgain) }) { Text("关闭") } },
        title = { Text(announcement.optString("title", "")) },
        text = {
            Column {
                Text(announcement.optString("content", ""))
                // Blank or missing values are skipped. The supplement has an empty label, so its
                // text appears on its own.
                for ((label, key) in listOf("来源：" to "source", "日期：" to "date", "" to "supplement")) {
                    val value = announcement.optString(key, "")
                    if (value.isNotBlank()) Text(label + value, fontSize = 12.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = todayNotAgain, onCheckedChange = { todayNotAgain = it })
                    Text("今日不再显示", fontSize = 13.sp)
                }
            }
        },
    )
}
