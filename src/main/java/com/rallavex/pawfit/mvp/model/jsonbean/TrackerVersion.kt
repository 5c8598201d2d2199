package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder

/**
 * A tracker firmware version: the version string ("1.2.3"), its id and name, the model it is for,
 * and the release notes, a JSON object of language code to text (or plain text for all
 * languages).
 */
class TrackerVersion(
    var tid: Long = 0,
    var version: String = ""
) : Comparable<TrackerVersion> {
    var versionId: Long = 0
    var versionName: String? = null
    var model: String? = null
    var notes: String? = null

    /** Where a TR3-or-later tracker fetches this firmware; null for older trackers. */
    var p3UpdateInfo: P3UpdateInfo? = null

    /** The size of the firmware file in bytes. */
    var fileSize: Long = 0

    @Transient
    private var notesByLanguage: Map<String, String>? = null

    /**
     * Reads the release notes after Gson filled the fields.
     */
    fun afterParse() {
        notesByLanguage = try {
            GsonsHolder.getConvertor().fromJson<Map<String, String>>(
                notes ?: "", object : TypeToken<Map<String, String>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

    /** The server had no newer version: it sent no version string. */
    val isNoUpdate: Boolean
        get() = version.isEmpty()

    fun notesFor(languageCode: String?): String? {
        return notesByLanguage?.get(languageCode)
    }

    /**
     * The English notes, or the plain notes when they are not split by language.
     */
    fun defaultNotes(): String? {
        val byLanguage = notesByLanguage ?: return notes
        return byLanguage["en"] ?: byLanguage.values.firstOrNull()
    }

    /**
     * Compares the dotted version numbers part by part ("1.10" is newer than "1.9"); with equal
     * leading parts the longer version is newer, and an empty version is the oldest.
     */
    override fun compareTo(other: TrackerVersion): Int {
        if (version.isEmpty() && other.version.isEmpty()) return 0
        if (version.isEmpty()) return -1
        if (other.version.isEmpty()) return 1
        val currentParts = version.split('.').map { it.toInt() }
        val otherParts = other.version.split('.').map { it.toInt() }
        for (i in 0 until minOf(currentParts.size, otherParts.size)) {
            if (currentParts[i] < otherParts[i]) return -1
            if (currentParts[i] > otherParts[i]) return 1
        }
        return currentParts.size.compareTo(otherParts.size)
    }

    override fun toString(): String {
        return "TrackerVersion(tid=$tid, version=$version, versionId=$versionId, model=$model)"
    }
}
