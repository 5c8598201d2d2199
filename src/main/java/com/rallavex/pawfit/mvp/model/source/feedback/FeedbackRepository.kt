/*
 * Keeps feedback-prompt state in the SecurelyDataHolder feedback store and uploads a feedback form
 * through FeedbackApi. Callers update the state with the record, increment and mark methods, and
 * shouldShowFeedback reads it back. The prompt is allowed only when no crash was recorded, the app
 * was entered at least six times, and more than three calendar months have passed since the last
 * showing. uploadFeedback flattens the user's settings, the feedback and the image URLs into one
 * string map and returns the API's success check.
 */
package com.rallavex.pawfit.mvp.model.source.feedback

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.checkSuccess
import com.rallavex.pawfit.ext.getSystemLocale
import com.rallavex.pawfit.mvp.model.jsonbean.FeedbackData
import com.rallavex.pawfit.mvp.model.protocol.api.FeedbackApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import java.util.Calendar

class FeedbackRepository(feedbackApi: FeedbackApi) {
    private val feedbackApi = feedbackApi

    companion object {
        const val TAG = "FeedbackRepository"
        const val APP_CRASH_TIME = "AppCrashTime"
        const val ENTER_APP_COUNT = "EnterAppCount"
        const val HAS_FUNCTION = "HasFunction"
        const val HAS_WALK = "HasWalk"
        const val LAST_SHOW_FEEDBACK_TIME = "LastShowFeedbackTime"
    }
    /**
     * Every key is read with a default of 0 or false, so a fresh store reads as no crash, zero
     * entries and never shown.
     */
    private var dataHolder = SecurelyDataHolder.forFeedback()

    private fun saveAppCrashTime(value: Long) {
        dataHolder.putLong(APP_CRASH_TIME, value)
    }
    private fun saveEnterAppCount(value: Long) {
        dataHolder.putLong(ENTER_APP_COUNT, value)
    }
    private fun saveHasFunction(value: Boolean) {
        dataHolder.putBoolean(HAS_FUNCTION, value)
    }
    private fun saveHasWalk(value: Boolean) {
        dataHolder.putBoolean(HAS_WALK, value)
    }
    private fun saveLastShowFeedbackTime(value: Long) {
        dataHolder.putLong(LAST_SHOW_FEEDBACK_TIME, value)
    }

    fun shouldShowFeedback(): Boolean {


        // No method of this class clears the crash time, so once recordCrashTime has run this
        // check keeps returning false.
        if (hasCrash()) {
            return false
        }
        if (getEnterAppCount() < 6) {
           return false
        }

        // With no recorded showing the stored time is 0, so the deadline falls three months after
        // the epoch and the check passes at once; otherwise the deadline is the last showing plus
        // three calendar months.
        val calendar = calendarFromMillis(getLastShowFeedbackTime())
        calendar.add(Calendar.MONTH, 3)
        val lastShowFeedbackTime = getLastShowFeedbackTime()


        if (System.currentTimeMillis() > calendar.timeInMillis) {
           return true
        } else {
            return false
        }
    }

    fun getAppCrashTime(): Long {
        return dataHolder.getLong(APP_CRASH_TIME, 0)
    }

    fun getEnterAppCount(): Long {
        return dataHolder.getLong(ENTER_APP_COUNT, 0)
    }
    fun hasCrash(): Boolean {
        return getAppCrashTime() != 0L
    }
    fun hasFunction(): Boolean {
        return dataHolder.getBoolean(HAS_FUNCTION, false)
    }
    fun hasWalk(): Boolean {
        return dataHolder.getBoolean(HAS_WALK,false)
    }
    fun getLastShowFeedbackTime(): Long {
        return dataHolder.getLong(LAST_SHOW_FEEDBACK_TIME, 0)
    }
    fun logState() {
        AppLog.infoWithTag(
            TAG,
            "hasCrash = ${getAppCrashTime()}\n" +
                    "enterAppCount=${getEnterAppCount()}\n" +
                    "hasFunction=${hasFunction()}\n" +
                    "hasWalk=${hasWalk()}\n" +
                    "lastShowRatingTime=${getLastShowFeedbackTime()}"
        )
    }
    fun recordCrashTime() {
        saveAppCrashTime(System.currentTimeMillis())
    }
    fun incrementEnterAppCount() {
        // Reads and writes the count in two steps, adding one to the stored value, which starts at
        // 0.
        saveEnterAppCount(getEnterAppCount()+1)
    }
    fun markHasFunction() {
        saveHasFunction(true)
    }
    fun recordLastShowFeedbackTime() {
        saveLastShowFeedbackTime(System.currentTimeMillis())
    }
    fun markHasWalk() {
        saveHasWalk(true)
    }


    suspend fun uploadFeedback(user: UserRecord, feedback: FeedbackData, urls: List<String>): Boolean {
        val maps = HashMap<String, String>()

        val country = user.userSettingRecord.country
            .ifEmpty {
                try {
                    getSystemLocale()?.country ?: ""
                } catch (e: Throwable) {
                    ""
                }
            }

            maps["country"] = country


        maps["reply"] = feedback.isSubmitted.toString()

        // Details are cut to at most 200 characters; minOf keeps the substring end within range
        // for shorter text.
        maps["details"] = feedback.content.substring(0, minOf(200, feedback.content.length))

        maps["type"] = feedback.contact

        // The email is sent only when isSubmitted is true, the same flag sent as "reply".
        if (feedback.isSubmitted) {
            maps["email"] = feedback.email
        }

        val _customer = user.userSettingRecord.customer
        maps["name"] =  _customer


        // Each list gets its own index, so two feedback images give trackers[0] and trackers[1],
        // while the urls argument fills images[n] after StoreConstant.toAbsoluteUrl converts each
        // one.
        feedback.images.forEachIndexed { index, url ->
            maps["trackers[$index]"] = url
        }
        urls.forEachIndexed { index, url ->
            maps["images[$index]"] = StoreConstant.toAbsoluteUrl(url)
        }
        val account = user.account

        maps["account"] = account

        return  feedbackApi.uploadFeedback(
            user.uid,
            user.sid,
            maps
        ).checkSuccess()

    }

}
