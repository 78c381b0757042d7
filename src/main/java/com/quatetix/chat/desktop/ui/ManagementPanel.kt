/*
 * Shows the server's defense switches as rows, one for each key of a JSON object that is fetched
 * when the panel opens for a developer. That object is the panel's only state: every row is built
 * from it, and toggling a switch sends the new value and replaces the whole table with the
 * server's reply. Non-developers see a notice, and nothing is fetched for them.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.data.api.getDefense
import com.quatetix.chat.data.api.setDefense
import com.quatetix.chat.desktop.ui.theme.LocalAppColors
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Management view: the server's defense switches, for developer accounts only. */
@Composable
fun ManagementPanel(isDeveloper: Boolean, isPlatformAdmin: Boolean, modifier: Modifier = Modifier) {
    val c = LocalAppColors.current
    val scope = rememberCoroutineScope()
    var table by remember { mutableStateOf(JSONObject()) }
    // A failed fetch leaves an empty table, so no rows appear and no error is shown.
    LaunchedEffect(isDeveloper) { if (isDeveloper) table = AuroraApi.result { AuroraApi.getDefense() }.data ?: JSONObject() }

    Column(modifier.fillMaxSize().background(c.surface).verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text("防御开关", color = c.text, fontSize = 18.sp)
        Spacer(Modifier.height(14.dp))
        if (!isDeveloper) {
            Text("暂无管理权限", color = c.textSec, fontSize = 13.sp)
            return@Column
        }
        // Keys are sorted because a JSON object's key order is not fixed, which keeps the rows in
        // a stable order. Entries that are not objects are skipped.
        for (key in table.keySet().sorted()) {
            val o = table.optJSONObject(key) ?: continue
            // The label falls back to the key itself when label is missing.
            val item = DefenseItem(key, o.optString("label", key), o.optString("desc", ""))
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(item.label, color = c.text, fontSize = 14.sp)
                    if (item.desc.isNotBlank()) Text(item.desc, color = c.textSec, fontSize = 12.sp)
                }
                // The switch shows only the server's enabled value. It moves once setDefense
                // returns a new table, and stays where it was if that call fails.
                Switch(
                    checked = o.optBoolean("enabled", false),
                    onCheckedChange = { on ->
                        scope.launch { AuroraApi.result { setDefense(item.key, on) }.data?.let { table = it } }
                    },
                )
            }
        }
    }
}

/**
 * Private to this file: a key plus its label and desc strings.
 */
private data class DefenseItem(val key: String, val label: String, val desc: String)
