/*
 * Compares tracker firmware version strings, builds numbered release-note text in the app's
 * current language, and estimates update time from file size.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

/**
 * return positive number when currentVersion newer than latestVersion,
 * negative number when older and 0 when equal.
 */
fun TrackerVersion.compareVersion(latestVersion: TrackerVersion): Int {
    return version.compareVersionStrings(latestVersion.version)
}

/**
 * Empty sorts below anything non-empty; otherwise parts are compared numerically left to right, so
 * "1.10" beats "1.9", and on a shared prefix the longer string wins, making "1.2.0" newer than
 * "1.2". A part that is not a whole number makes toInt throw.
 */
fun String.compareVersionStrings(latest: String): Int{
    // 检查空值情况
    if (this.isEmpty() && latest.isEmpty()) return 0
    if (this.isEmpty()) return -1
    if (latest.isEmpty()) return 1

    // 分割版本号字符串
    val currentParts = this.split('.').map { it.toInt() }
    val latestParts = latest.split('.').map { it.toInt() }

    // 比较版本号
    for (i in 0 until minOf(currentParts.size, latestParts.size)) {
        if (currentParts[i] < latestParts[i]) return -1
        if (currentParts[i] > latestParts[i]) return 1
    }

    // 如果前面的部分都相同，则较长的版本号更大
    return currentParts.size.compareTo(latestParts.size)
}


fun TrackerVersion?.getReleaseNotes(withTitle: Boolean): String {
    // Falls back to the default notes when none exist for the current language tag; a null
    // receiver gives an empty string.
    val notes = this?.notesFor(LanguageBuilder.currentLanguage().languageTag) ?: this?.defaultNotes()

    if (notes.isNullOrEmpty()) return ""

    val arr: List<String> = notes.split('\n')

    return buildString {
        if (withTitle) {
            appendLine(R.string.release_notes.getString2())
        }

        // 枚举处理，自动加序号
        arr.forEachIndexed { idx, item ->
            if (item.isBlank()) return@forEachIndexed
            append("${idx + 1}. ").append(item).append('.').appendLine()
        }

    }.trim()
}

fun TrackerVersion.getUpdateDuration(isTR3OrAbove: Boolean): Long {
    // TR3-or-above divides by 2560 instead of 400: a fileSize of 256000 gives 100 * 3 = 300 versus
    // 640 * 3 = 1920.
    return (if (isTR3OrAbove) fileSize / 2560 else fileSize / 400) * 3
}


val TrackerVersion?.releaseNotesWithTitle:String
    get() = getReleaseNotes(true)



val TrackerVersion?.versionText:String
    get() = this?.version.orEmpty()
