/*
 * Turns numeric message codes and a message's stored values into localized titles and body text.
 * The companion's getTemplate maps each content code to a string resource and uses optional flags
 * to pick gendered or badge-specific variants. buildNotificationText and the instance method
 * formatContent fill that template with a pet's name, relative times, temperatures or zone names.
 * These come from value maps keyed by strings such as PID or TYPE_STR_VALUE. getTitle is a
 * separate code-to-title map, and instances carry a per-code override map that is handed to
 * TemplateValues.toArrayArgs and kept across parceling.
 */
package com.rallavex.pawfit.constant

import android.os.Parcel
import android.os.Parcelable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.P3UpgradeSuccessManager
import com.rallavex.pawfit.common.util.TimeAgoFormatUtils
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.Temperature
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.TemperatureUnit
import java.text.SimpleDateFormat
import kotlin.jvm.JvmField

/**
 * The values map may be null. writeToParcel writes it as it is, and the Parcel constructor turns a
 * null or non-HashMap result into an empty HashMap.
 */
class MessageTemplates(
    val values: HashMap<Long, String>? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageTemplates> =
            object : Parcelable.Creator<MessageTemplates> {
                override fun createFromParcel(parcel: Parcel) =
                    MessageTemplates(parcel)

                override fun newArray(size: Int) = arrayOfNulls<MessageTemplates?>(size)
            }

        @JvmStatic
        private fun getTemplate(code: Long, vararg args: Any?): String? {
            return when (code) {
                400L -> getString2(R.string.message_content_low_battery)
                404L -> getString2(R.string.message_content_removal_remove)
                403L -> getString2(R.string.message_content_temperature)
                402L -> getString2(R.string.message_content_safezone_in)
                401L -> getString2(R.string.message_content_safezone_out)
                // Debug builds read one resource and all other builds read the _cn-suffixed
                // variant; 20002 below works the same way.
                20001L -> if (isDebugBuild()) getString2(R.string.message_content_expiring) else getString2(
                    R.string.message_content_expiring_cn
                )

                20002L -> if (isDebugBuild()) getString2(R.string.message_content_expired) else getString2(
                    R.string.message_content_expired_cn
                )

                10001L -> {
                    val male = args.getOrNull(0) as? Boolean
                    when {
                        male == true -> getString2(R.string.message_content_activity_done_100_male)
                        male == false -> getString2(R.string.message_content_activity_done_100_female)
                        else -> getString2(R.string.message_content_activity_done_100)
                    }
                }

                10002L -> {
                    val male = args.getOrNull(0) as? Boolean
                    when {
                        male == true -> getString2(R.string.message_content_activity_done_200_male)
                        male == false -> getString2(R.string.message_content_activity_done_200_female)
                        else -> getString2(R.string.message_content_activity_done_200)
                    }
                }

                30004L -> getString2(R.string.content_device_upgrade_fail)
                30005L -> getString2(R.string.content_device_upgrade_success)
                30001L -> getString2(R.string.message_content_friend_request)
                // These two codes return an empty, non-null template, so callers that reach the
                // generic path get "" rather than null.
                30003L, 30002L -> ""
                30006L -> {
                    val hasBadge = args.getOrNull(0) as? Boolean
                    val hasAdventure = args.getOrNull(1) as? Boolean
                    when {
                        hasBadge == true -> getString2(R.string.message_content_get_badge_with_badge)
                        hasAdventure == true -> getString2(R.string.message_content_get_badge_without_badge)
                        else -> getString2(R.string.message_content_get_badge)
                    }
                }

                else -> null
            }
        }

        @JvmStatic
        fun buildNotificationText(code: Long, user: UserRecord, msg: MessageRecord): String? {
            val template = getTemplate(code) ?: return null
            val timeAgo =
                TimeAgoFormatUtils.formatTimeAgo(msg.receiveTime, now())
            val basePet = user.getBasePetById(msg.pid) ?: return null
            return when (code) {
                10001L -> String.format(
                    getTemplate(code, basePet.isMale)!!,
                    basePet.name
                )

                10002L -> String.format(getTemplate(code, basePet.isMale)!!, basePet.name)
                // The second argument is 20 when isTR3OrAbove holds for the pet and 15 otherwise;
                // formatContent uses the same fallback when no value is stored.
                400L -> String.format(
                    template,
                    basePet.name,
                    if (basePet.isTR3OrAbove) 20 else 15
                )

                404L -> String.format(
                    template,
                    basePet.name,
                    timeAgo,
                )

                403L -> {
                    // The stored value is stringified before parsing, so either a number or a
                    // numeric string works. Anything unparsable makes the whole result null.
                    val celsius =
                        msg.values.values["TYPE_NUMBER_VALUE"]?.toString()?.toDoubleOrNull() ?: return null
                    val unit = user.userSettingRecord.currentTemperatureUnit
                    String.format(
                        template,
                        basePet.name,
                        timeAgo,
                        Temperature(celsius, TemperatureUnit.CELSIUS).convertTo(unit).format2(0, true),
                        Temperature(5.0, TemperatureUnit.CELSIUS).convertTo(unit, true).format2(0, true)
                    )
                }

                402L, 401L -> String.format(
                    template,
                    basePet.name,
                    timeAgo,
                    msg.values.values["SAFE_ZONE_NAME"]
                )

                20001L -> String.format(
                    template,
                    msg.values.values["TYPE_STR_VALUE"],
                    msg.values.values["TYPE_NUMBER_VALUE"]
                )

                // These codes ignore the looked-up template and use the notification_content_*
                // resources. A missing or non-String TYPE_STR_VALUE, or a pet that is not TR3 or
                // above, gives null.
                30004L, 30005L -> {
                    val content = if (code == 30005L) R.string.notification_content_device_upgrade_success
                    else R.string.notification_content_device_upgrade_fail

                    val typeStrValue =
                        msg.values.values["TYPE_STR_VALUE"] as? String ?: return null
                    if (!basePet.isTR3OrAbove) return null
                    String.format(getString2(content), basePet.name, basePet.identity ?: "", typeStrValue)
                }

                30006L -> {
                    val currentPid = msg.values.values["PID"] as? Long
                    val badgeId =
                        (msg.values.values["BADGE_ID"] as? Long) ?: return null
                    // When no badge matches, the stored BADGE_NAME supplies the display name.
                    val badge = user.badgeHolder.badgesById[badgeId]

                    val badgeName = msg.values.values["BADGE_NAME"] as? String ?: return null
                    val demoTypeName = msg.values.values["TYPE_NUMBER_VALUE"] as? String ?: return null
                    val badgeSteps = (msg.values.values["BADGE_STEPS"] as? String)?.toLongOrNull()

                    // Shadows the outer template and passes "steps present" as the first flag, so
                    // parsed steps select the with_badge text, which takes the step count as a
                    // fourth argument. Example: BADGE_STEPS "500" becomes 500 and is appended,
                    // while "abc" parses to null and only three arguments are passed.
                    val template = getTemplate(code, badgeSteps != null) ?: return null

                    val displayName = badge?.title ?: badgeName
                    when {
                        badgeSteps != null -> "${
                            String.format(
                                template,
                                basePet.name,
                                displayName,
                                demoTypeName,
                                badgeSteps
                            )
                        }"

                        else -> String.format(
                            template,
                            basePet.name,
                            displayName,
                            demoTypeName,
                        )
                    }
                }

                else -> null
            }
        }

        @JvmStatic
        fun getTitle(code: Long): String? {
            return when (code) {
                201L -> getString2(R.string.alert_low_battery)
                202L -> getString2(R.string.alert_safezone)
                5001L -> getString2(R.string.alert_activity_done)
                203L -> getString2(R.string.alert_temperature)
                204L -> getString2(R.string.alert_removal)
                10001L -> getString2(R.string.alert_subscription)
                30001L -> getString2(R.string.message_title_friend_request)
                30004L -> getString2(R.string.device_update)
                30006L -> getString2(R.string.pawfit_badges)
                30003L, 30002L -> ""
                else -> null
            }
        }
    }

    /**
     * Lazy, so the pattern resource is read only when a 30002 or 30003 message first needs a date.
     */
    val dateFormat: SimpleDateFormat by lazy {
        newFormat(getString2(R.string.month_day))
    }
    val timeFormat: SimpleDateFormat by lazy {
        newFormat(getHourMinPattern())
    }

    /**
     * Starts as the constructor map and may be reassigned, and formatContent hands it to
     * toArrayArgs. writeToParcel stores values instead, so a reassigned map is not carried across
     * parceling.
     */
    var templateOverrides: HashMap<Long, String>? = values

    /**
     * Any exception raised while formatting becomes null instead of propagating. Examples are a
     * format mismatch, an unparsable temperature or too few arguments.
     */
    fun formatSafely(code: Long, user: UserRecord, value: TemplateValues): String? {
        return runCatching {
            formatContent(code, user, value)
        }.getOrNull()
    }

    /**
     * Handles special codes in order, then falls back to the generic template filled by
     * toArrayArgs. For 30002 and 30003 without a Long TIME, control reaches that fallback, where
     * the empty template yields "".
     */
    private fun formatContent(code: Long, user: UserRecord, value: TemplateValues): String? {
        if (code == 30003L) {
            val liveShareEndTime = value.values["TIME"] as? Long
            if (liveShareEndTime != null) {
                return String.format(
                    getString2(R.string.title_walk_report),
                    dateFormat.format(liveShareEndTime)
                )
            }
        } else if (code == 30002L) {
            val time = value.values["TIME"] as? Long
            // A missing WALK_SHARING counts as not sharing. When sharing, START_TIME falls back to
            // TIME if absent.
            val isSharing = value.values["WALK_SHARING"] as? Boolean ?: false
            if (time != null) {
                return if (isSharing) {
                    val startTime = value.values["START_TIME"] as? Long ?: time
                    String.format(
                        getString2(R.string.title_live_share_started),
                        dateFormat.format(startTime),
                        timeFormat.format(startTime)
                    )
                } else {
                    String.format(
                        getString2(R.string.title_live_share_ended),
                        dateFormat.format(time),
                        timeFormat.format(time)
                    )
                }
            }
        }

        if (code == 403L) {
            val template = getTemplate(code) ?: return null
            // args must hold at least three entries, or args[2] throws and formatSafely returns
            // null.
            val args = value.toArrayArgs(user, templateOverrides).toMutableList()
            // The third argument arrives in Celsius and is shown in the user's unit
            args[2] = Temperature(
                args[2].toDouble(), TemperatureUnit.CELSIUS
            ).convertTo(user.userSettingRecord.currentTemperatureUnit).format2(0, true)

            // Appends the fixed 5.0 °C figure in the user's unit as the last format argument, as
            // buildNotificationText does.
            args.add(
                Temperature(
                    5.0, TemperatureUnit.CELSIUS,
                ).convertTo(
                    user.userSettingRecord.currentTemperatureUnit, true
                ).format2(0, true)
            )
            return String.format(template, *args.toTypedArray())
        }
        if (code == 10001L || code == 10002L) {
            val pid = value.values["PID"] as? Long
            // With no PID or no matching pet, isMale is null and the neutral text is chosen.
            val basePet = pid?.let { user.getBasePetById(pid) }
            val isMale = basePet?.isMale

            val template = getTemplate(code, isMale) ?: return null
            val args = value.toArrayArgs(user, templateOverrides)
            return String.format(template, *args)
        }
        if (code == 400L) {
            val pid = value.values["PID"] as? Long
            val typeNumberValue = value.values["TYPE_NUMBER_VALUE"] as? String
            // Unlike the gendered codes, a missing pet ends formatting with null here.
            val basePet = pid?.let { user.getBasePetById(pid) } ?: return null
            val showTR3 = basePet.isTR3OrAbove
            val template = getTemplate(code) ?: return null
            return String.format(
                template,
                basePet.name,
                typeNumberValue?.takeIf { it.isNotEmpty() } ?: if (showTR3) "20" else "15"
            )
        }
        if (code == 30004L || code == 30005L) {
            val pid = value.values["PID"] as? Long
            val typeStrValue = value.values["TYPE_STR_VALUE"] as? String
            // Looks the pet up with getPetsById, whereas the other branches use getBasePetById.
            val pet = pid?.let { user.getPetsById(pid) } ?: return null
            if (!pet.isTR3OrAbove) return null
            val typeInfo = value.values["TYPE_INFO"] as? String
            // When formatVersion returns non-empty text, the _with_info resources get it as a
            // fourth argument; otherwise the plain template gets three.
            val side = P3UpgradeSuccessManager.formatVersion(typeInfo)
            val hasSide = !side.isNullOrEmpty()
            if (hasSide) {
                val template = if (code == 30005L) {
                    getString2(R.string.content_device_upgrade_success_with_info)
                } else {
                    getString2(R.string.content_device_upgrade_fail_with_info)
                }
                return String.format(
                    template,
                    pet.name,
                    pet.identity ?: "",
                    typeStrValue,
                    side
                )
            }
            val template = getTemplate(code) ?: return null
            return String.format(template, pet.name, pet.identity ?: "", typeStrValue)
        }
        if (code == 30006L) {
            val currentPid = value.values.get("PID") as? Long
            // The pet here comes from the stored PID, whereas buildNotificationText uses msg.pid.
            val basePet = currentPid?.let { user.getBasePetById(it) } ?: return null
            val badgeId =
                (value.values["BADGE_ID"] as? Long) ?: return null
            val badge = user.badgeHolder.badgesById[badgeId]

            val badgeName = value.values["BADGE_NAME"] as? String ?: return null
            val demoTypeName = value.values["TYPE_NUMBER_VALUE"] as? String ?: return null
            val badgeSteps = (value.values["BADGE_STEPS"] as? String)?.toLongOrNull()

            val displayName = badge?.title ?: badgeName
            // The match ignores case, so a name such as "Walk badge" sets the second flag. Without
            // steps that picks the without_badge text; with steps, the first flag wins.
            val showBadge = displayName.contains("Badge", true)
            val template = getTemplate(code, badgeSteps != null, showBadge) ?: return null

            return if (badgeSteps != null) {
                String.format(
                    template,
                    basePet.name,
                    displayName,
                    demoTypeName,
                    badgeSteps,
                )
            } else {
                String.format(
                    template,
                    basePet.name,
                    displayName,
                    demoTypeName,
                )
            }
        }
        val template = getTemplate(code) ?: return null
        val args = value.toArrayArgs(user, templateOverrides)
        return String.format(template, *args)
    }

    /**
     * A null read or a non-HashMap value becomes an empty map, so an unparceled instance always
     * has non-null values. The cast is unchecked, so key and value types are not verified.
     */
    constructor(parcel: Parcel) : this(parcel.readSerializable() as? HashMap<Long, String> ?: HashMap())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only values is written. templateOverrides is rebuilt from it on read, and the lazy
        // formatters are recreated when needed.
        parcel.writeSerializable(values)
    }

    /**
     * Zero declares that the parceled contents carry no file descriptors.
     */
    override fun describeContents() = 0
}
