/*
 * Keeps chat preferences (pinned conversation ids, per-id remarks and an announcement hide date)
 * in one JSON object loaded once from chat_prefs.json under the .aurora_chat folder in the user's
 * home folder. Each save changes that in-memory object and then rewrites the whole file, so reads
 * never go back to disk after startup.
 */
package com.quatetix.chat.desktop.ui

import java.io.File
import kotlin.io.readText
import kotlin.io.writeText
import org.json.JSONArray
import org.json.JSONObject

object ChatPrefs {
  private fun file(): File = File(System.getProperty("user.home"), ".aurora_chat").apply { if (!exists()) mkdirs() }.let { File(it, "chat_prefs.json") }
  /**
   * Read once, when the object is first used. A missing or unparsable file gives an empty object,
   * and the next save then overwrites the file with only the new keys.
   */
  private var root: JSONObject = file().let { f -> if (f.exists()) try { JSONObject(f.readText()) } catch (e: Exception) { JSONObject() } else JSONObject() }

  fun loadPinned(): Set<Long> {
    val out = mutableSetOf<Long>()
    // Zeros are dropped, and this also drops entries that optLong could not read as numbers.
    root.optJSONArray("pinned")?.let { for (i in 0 until it.length()) it.optLong(i).takeIf { v -> v != 0L }?.let(out::add) }
    return out
  }

  fun loadRemarks(): Map<Long, String> {
    val out = mutableMapOf<Long, String>()
    // Keys that don't parse as Long are skipped.
    root.optJSONObject("remarks")?.let { o -> for (k in o.keys()) k.toLongOrNull()?.let { out[it] = o.optString(k, "") } }
    return out
  }

  fun savePinned(ids: Collection<Long>) { root.put("pinned", JSONArray().apply { ids.forEach { put(it) } }); persist() }
  fun saveRemark(id: Long, name: String) {
    if (!root.has("remarks")) root.put("remarks", JSONObject())
    val o = root.getJSONObject("remarks")
    // Only an empty name deletes the remark, so a blank name made of spaces is still stored.
    if (name.isEmpty()) o.remove(id.toString()) else o.put(id.toString(), name)
    persist()
  }
  /**
   * Replaces every stored remark at once and leaves out blank values.
   */
  fun saveRemarksMap(remarks: Map<Long, String>) { val o = JSONObject(); remarks.forEach { (k, v) -> if (v.isNotBlank()) o.put(k.toString(), v) }; root.put("remarks", o); persist() }
  // 今日不再显示：保存关闭公告的日期。
  fun announcementHiddenDate(): String = root.optString("announcement_hide_date", "")
  fun saveAnnouncementHiddenDate(date: String) { root.put("announcement_hide_date", date); persist() }
  /**
   * Write failures are swallowed, so the file can fall behind root without any notice.
   */
  private fun persist() { try { file().writeText(root.toString()) } catch (e: Exception) {} }
}
