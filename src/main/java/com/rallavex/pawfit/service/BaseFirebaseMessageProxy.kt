/*
 * Every payload ends up as a sorted map of text values that handleMessage reads by key;
 * handleMessageData first flattens parsed maps into that form. handleMessage drops messages that
 * lack a numeric code or repeat a sequence, then branches on the code. parse rebuilds typed
 * payloads from the map, updateTrackerExtras passes tracker state to TrackDataRepository,
 * MessageDataRepository stores message records, and LocalBroadcastManager carries the changes to
 * the screens. The class is open and keeps one mutable counter, messageIndex, shared by every call
 * on an instance.
 */
package com.rallavex.pawfit.service

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.AppMessageBroadcast
import com.rallavex.pawfit.broadcast.BindTrackerBroadcast
import com.rallavex.pawfit.broadcast.BindWifiBroadcast
import com.rallavex.pawfit.broadcast.BindWifiRespBroadcast
import com.rallavex.pawfit.broadcast.BluetoothResponseBroadcast
import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast
import com.rallavex.pawfit.broadcast.DisconnectionRescueBroadcast
import com.rallavex.pawfit.broadcast.FileProgressBroadcast
import com.rallavex.pawfit.broadcast.FotaUpgradeBroadcast
import com.rallavex.pawfit.broadcast.LongBatteryModeBroadcast
import com.rallavex.pawfit.broadcast.MessagePushBroadcast
import com.rallavex.pawfit.broadcast.P3UpgradeDeviceBroadcast
import com.rallavex.pawfit.broadcast.P3UpgradeDeviceFailBroadcast
import com.rallavex.pawfit.broadcast.PaceBroadcast
import com.rallavex.pawfit.broadcast.QueryPowerBroadcast
import com.rallavex.pawfit.broadcast.QueryWifiBroadcast
import com.rallavex.pawfit.broadcast.RemoteShutdownBroadcast
import com.rallavex.pawfit.broadcast.SavingModeBroadcast
import com.rallavex.pawfit.broadcast.SwitchRemoteShutdownBroadcast
import com.rallavex.pawfit.broadcast.TemperatureBroadcast
import com.rallavex.pawfit.broadcast.UpdateAudioBroadcast
import com.rallavex.pawfit.broadcast.UpdateVoiceBroadcast
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.isDuplicateSeq
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseCountResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseLocationResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseOnlineResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseSafeZoneResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseUpdateAudioResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseWarningResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LongBatteryModeResp
import com.rallavex.pawfit.mvp.model.jsonbean.P3DeviceUpgradeFailResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3DeviceUpgradeResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3DisconnectionRescueResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3RemoteShutdownResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3SwitchRemoteShutdownResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiSettingResponse
import com.rallavex.pawfit.mvp.model.jsonbean.SavingModeResp
import com.rallavex.pawfit.mvp.model.jsonbean.WifiSettingResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareResponse
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import java.lang.reflect.Type
import java.util.TreeMap

/**
 * Turns one pushed tracker message into the app's state. MqttService, AliPushHandleService and
 * the app-message services hand their payloads here as a key/value map ("MSG" is the message
 * code, "TRACKER" the tracker id, "SEQ" the sequence). Depending on the code the tracker extras
 * are updated, a message record is saved and notified, and the local broadcast the screens listen
 * to is sent.
 */
open class BaseFirebaseMessageProxy(
    val context: Context,
    private val trackDataRepository: TrackDataRepository,
    private val messageDataRepository: MessageDataRepository,
    private val pawfitWalkDataRepository: PawfitWalkDataRepository,
) {

    /**
     * TAG labels this class's debug log lines. KEY_MSG and KEY_SEQ name the map entries that
     * handleMessage reads first.
     */
    companion object {
        const val TAG = "FirebaseMessageProxy"

        const val KEY_MSG = "MSG"
        const val KEY_SEQ = "SEQ"

        // Codes the tracker messages carry in "MSG".
        const val MSG_APP_MESSAGE = 1
        const val MSG_LOCATION = 2
        const val MSG_TRACKER_NOTIFIED = 3
        const val MSG_WARNING = 4
        const val MSG_POWER = 5
        const val MSG_COUNT = 6
        const val MSG_SAFE_ZONE = 7
        const val MSG_ONLINE = 8
        const val MSG_BINDING = 9
        const val MSG_PACE = 10
        const val MSG_UPGRADE = 11
        const val MSG_WIFI_ENSURE = 12
        const val MSG_UPDATE_AUDIO = 13
        const val MSG_FILE_PROGRESS = 14
        const val MSG_BLUETOOTH = 15
        const val MSG_TEMPERATURE_ACK = 16
        const val MSG_WIFI_SETTING = 17
        const val MSG_P3_WIFI_SETTING = 18
        const val MSG_P3_DEVICE_UPGRADE = 20
        const val MSG_P3_DEVICE_UPGRADE_FAIL = 21
        const val MSG_P3_DISCONNECTION_RESCUE = 22
        const val MSG_P3_REMOTE_SHUTDOWN = 23
        const val MSG_P3_SWITCH_REMOTE_SHUTDOWN = 24
        const val MSG_LONG_BATTERY_MODE = 25
        const val MSG_SAVING_MODE = 26
        /**
         * None of the codes above the 1 to 26 range is parsed into a typed response here; all of
         * them except MSG_WALK_SHARE are passed on as raw JSON.
         */
        const val MSG_SWITCH_TYPE_2 = 102
        const val MSG_SWITCH_START_DEFAULT = 103
        const val MSG_SWITCH_LIVE = 104
        const val MSG_WALK_SHARE = 113
        const val MSG_VOICE = 119
    }

    /**
     * Created on first use and kept for the proxy's lifetime; it builds both the JSON text sent
     * with broadcasts and the typed responses made by parse.
     */
    private val convertor by lazy { GsonsHolder.getConvertor() }

    /**
     * Looked up from context on every access rather than stored.
     */
    private val broadcastManager: LocalBroadcastManager
        get() = LocalBroadcastManager.getInstance(context)

    /**
     * Read through context on every access; it serves the duplicate and order checks and starts
     * services.
     */
    private val app: App
        get() = context.applicationContext as App

    /**
     * Values of a parsed JSON payload may be numbers or nested objects: each becomes the text the
     * string maps of the other paths carry (2.0 becomes "2").
     */
    @JvmOverloads
    fun handleMessageData(
        data: Map<out String?, Any?>?,
        fromAppMessage: Boolean = false,
        isLast: Boolean = true,
    ) {
        // A null payload is ignored without any logging.
        if (data == null) {
            return
        }
        // A TreeMap keeps the keys sorted, so the JSON later built from the map lists them in the
        // same order for the same payload.
        val map = TreeMap<String, String>()
        for ((key, value) in data) {
            // Entries with a null key or a null value are dropped, so every later lookup finds
            // either text or no entry.
            if (key != null && value != null) {
                map[key] = toMessageValue(value)
            }
        }
        // A payload arriving through this path is never treated as an activity-done message.
        handleMessage(map, fromAppMessage, isLast, false)
    }

    /**
     * [fromAppMessage] marks messages pulled from the server's message list, [isLast] the last
     * of a group of one tracker and code: only that one is notified. [isActivityDone] is set for
     * code 134, which carries no tracker state and is only recorded as seen.
     */
    fun handleMessage(
        map: Map<String, String>,
        fromAppMessage: Boolean,
        isLast: Boolean,
        isActivityDone: Boolean,
    ) {
        // A missing or non-numeric MSG ends handling before anything is logged or checked; "02"
        // still parses as 2.
        val msg = map[KEY_MSG]?.toIntOrNull() ?: return
        val seq = map[KEY_SEQ]
        AppLog.debugWithTag(TAG, "handleMessage $msg fromAppMessage = $fromAppMessage")
        // A sequence already handled (the same message by MQTT and by push) is dropped.
        if (seq != null && app.isDuplicateSeq(seq, msg, System.currentTimeMillis())) {
            return
        }
        // This return comes after the duplicate check, so an activity-done message still goes
        // through isDuplicateSeq with its sequence before it is left.
        if (isActivityDone) {
            return
        }
        // The whole map as JSON text, built once per message for the branches that forward it
        // unparsed.
        val json = convertor.toJson(map)
        // Pushed messages pass null; pulled ones pass isLast, so in a group of three only the
        // third is handed true. Only the warning and safe-zone branches use this value.
        val notifyEnabled: Boolean? = if (fromAppMessage) isLast else null
        when (msg) {
            // The app-message code alerts the screens and starts BaseAppMessageService through the
            // App.
            MSG_APP_MESSAGE -> {
                broadcastManager.sendBroadcast(AppMessageBroadcast.createIntent())
                app.startService(BaseAppMessageService.createIntent(context))
            }

            MSG_LOCATION -> {
                val response = parse<FireBaseLocationResponse>(map, FireBaseLocationResponseTypeToken().type)
                // A report no newer than the last one of this tracker is dropped.
                if (!app.isNewMessage(response.trackId, msg, response.time)) {
                    // isNewMessage gets the tracker, the code and the report time; a rejected
                    // report changes nothing and sends nothing.
                    return
                }
                // When no pet of this user wears the tracker, only the extras are skipped; the
                // broadcast below is sent anyway. The lambda sets the position with its accuracy
                // and time, and marks the tracker online.
                updateTrackerExtras(response) {
                    it.setLocation(ILatLng(response.lat, response.lng), response.accuracy, response.time)
                    it.isOnline = true
                }
                broadcastManager.sendBroadcast(
                    MessagePushBroadcast.buildParcelIntent(response.trackId, response, msg)
                )
            }

            MSG_TRACKER_NOTIFIED, MSG_SWITCH_TYPE_2, MSG_SWITCH_START_DEFAULT, MSG_SWITCH_LIVE, MSG_VOICE -> {
                // A missing or non-numeric TRACKER is sent as -1. These codes are forwarded as raw
                // JSON for the screens to parse.
                val trackId = map["TRACKER"]?.toLongOrNull() ?: -1L
                broadcastManager.sendBroadcast(MessagePushBroadcast.buildDataIntent(trackId, json, msg))
            }

            MSG_WARNING -> {
                val response = parse<FireBaseWarningResponse>(map, object : TypeToken<FireBaseWarningResponse>() {}.type)
                // The update goes through MessageDataRepository, keyed by the tracker.
                // ApplyWarningLambda receives a non-null sequence, this proxy, a fresh index and
                // notifyEnabled.
                messageDataRepository.updateMessage(
                    response.trackId,
                    ApplyWarningLambda(seq.orEmpty(), response, this, nextIndex(), notifyEnabled)
                )
            }

            MSG_SAFE_ZONE -> {
                val response = parse<FireBaseSafeZoneResponse>(map, FireBaseSafeZoneResponseTypeToken().type)
                // Takes the same path as warnings, with ApplySafeZoneLambda.
                messageDataRepository.updateMessage(
                    response.trackId,
                    ApplySafeZoneLambda(seq.orEmpty(), response, this, nextIndex(), notifyEnabled)
                )
            }

            MSG_POWER -> {
                val response = parse<FireBasePowerResponse>(map, FireBasePowerResponseTypeToken().type)
                // The extras and the broadcast are independent: QueryPowerBroadcast goes out even
                // when no pet of this user wears the tracker.
                updateTrackerExtras(response, ApplyPowerLambda(response))
                broadcastManager.sendBroadcast(QueryPowerBroadcast.createIntent(response))
            }

            MSG_COUNT -> {
                val response = parse<FireBaseCountResponse>(map, FireBaseCountResponseTypeToken().type)
                // Counts only change the extras; no broadcast follows.
                updateTrackerExtras(response, ApplyCountLambda(response))
            }

            MSG_ONLINE -> {
                val response = parse<FireBaseOnlineResponse>(map, FireBaseOnlineResponseTypeToken().type)
                // A location report always marks the tracker online, but this sets whatever the
                // payload reports, offline included.
                updateTrackerExtras(response) {
                    it.isOnline = response.isOnline
                }
                broadcastManager.sendBroadcast(DeviceOnlineBroadcast.createIntent(response))
            }

            // In these forwarding branches the payload type is inferred from each createIntent
            // parameter, and nothing is stored.
            MSG_BINDING -> broadcastManager.sendBroadcast(
                BindTrackerBroadcast.createIntent(
                    parse(map, FireBaseBindingtResponseTypeToken().type)
                )
            )

            MSG_PACE -> broadcastManager.sendBroadcast(
                PaceBroadcast.createIntent(parse(map, FireBasePaceResponseTypeToken().type))
            )

            MSG_UPGRADE -> broadcastManager.sendBroadcast(
                FotaUpgradeBroadcast.createIntent(parse(map, FireBaseUpgradeResponseTypeToken().type))
            )

            MSG_WIFI_ENSURE -> broadcastManager.sendBroadcast(
                QueryWifiBroadcast.createIntent(parse(map, FirebaseWifiEnsureResponseTypeToken().type))
            )

            MSG_UPDATE_AUDIO -> {
                // Each message sends two broadcasts: first the raw JSON, then the parsed tracker
                // id and success flag.
                broadcastManager.sendBroadcast(UpdateAudioBroadcast.createDataIntent(json))
                // the voice clip recording screen waits on this one
                val response = parse<FireBaseUpdateAudioResponse>(map, FireBaseUpdateAudioResponseTypeToken().type)
                broadcastManager.sendBroadcast(UpdateVoiceBroadcast.createIntent(response.trackId, response.isSuccess))
            }

            MSG_FILE_PROGRESS -> broadcastManager.sendBroadcast(
                FileProgressBroadcast.createIntent(parse(map, FileProgressResponseTypeToken().type))
            )

            MSG_BLUETOOTH -> broadcastManager.sendBroadcast(
                BluetoothResponseBroadcast.createIntent(parse(map, BluetoothResponseTypeToken().type))
            )

            MSG_TEMPERATURE_ACK -> broadcastManager.sendBroadcast(
                TemperatureBroadcast.createIntent(parse(map, TemperatureAckResponseTypeToken().type))
            )

            MSG_WIFI_SETTING -> {
                val response = parse<WifiSettingResponse>(map, WifiSettingResponseTypeToken().type)
                broadcastManager.sendBroadcast(
                    BindWifiRespBroadcast.createIntent(response.trackId, response.isSuccess)
                )
                // the Wi-Fi setting holders and BindWifiService wait on this one
                broadcastManager.sendBroadcast(BindWifiBroadcast.createIntent(response.trackId, response.isSuccess))
            }

            // Sends the same pair of broadcasts as MSG_WIFI_SETTING, parsed from the P3 response
            // type.
            MSG_P3_WIFI_SETTING -> {
                val response = parse<P3WifiSettingResponse>(map, P3WifiSettingResponseTypeToken().type)
                broadcastManager.sendBroadcast(
                    BindWifiRespBroadcast.createIntent(response.trackId, response.isSuccess)
                )
                // the Wi-Fi setting holders and BindWifiService wait on this one
                broadcastManager.sendBroadcast(BindWifiBroadcast.createIntent(response.trackId, response.isSuccess))
            }

            // Each P3 branch parses its own response type and sends one broadcast with the tracker
            // id and, where the response has one, its flag.
            MSG_P3_DEVICE_UPGRADE -> {
                val response = parse<P3DeviceUpgradeResponse>(map, P3DeviceUpgradeResponseTypeToken().type)
                broadcastManager.sendBroadcast(P3UpgradeDeviceBroadcast.createIntent(response.trackId))
            }

            MSG_P3_DEVICE_UPGRADE_FAIL -> {
                val response =
                    parse<P3DeviceUpgradeFailResponse>(map, P3DeviceUpgradeFailResponseTypeToken().type)
                broadcastManager.sendBroadcast(P3UpgradeDeviceFailBroadcast.createIntent(response.trackId))
            }

            MSG_P3_DISCONNECTION_RESCUE -> {
                val response =
                    parse<P3DisconnectionRescueResponse>(map, P3DisconnectionRescueResponseTypeToken().type)
                broadcastManager.sendBroadcast(
                    DisconnectionRescueBroadcast.createIntent(response.trackId, response.isSuccess)
                )
            }

            MSG_P3_REMOTE_SHUTDOWN -> {
                val response = parse<P3RemoteShutdownResponse>(map, P3RemoteShutdownResponseTypeToken().type)
                broadcastManager.sendBroadcast(
                    RemoteShutdownBroadcast.createIntent(response.trackId, response.isSuccess)
                )
            }

            MSG_P3_SWITCH_REMOTE_SHUTDOWN -> {
                val response =
                    parse<P3SwitchRemoteShutdownResponse>(map, P3SwitchRemoteShutdownResponseTypeToken().type)
                broadcastManager.sendBroadcast(
                    SwitchRemoteShutdownBroadcast.createIntent(response.trackId, response.isEnable)
                )
            }

            // Both mode codes forward only trackId and isEnable.
            MSG_LONG_BATTERY_MODE -> {
                val response = parse<LongBatteryModeResp>(map, LongBatteryModeRespTypeToken().type)
                broadcastManager.sendBroadcast(
                    LongBatteryModeBroadcast.createIntent(response.trackId, response.isEnable)
                )
            }

            MSG_SAVING_MODE -> {
                val response = parse<SavingModeResp>(map, SavingModeRespTypeToken().type)
                broadcastManager.sendBroadcast(
                    SavingModeBroadcast.createIntent(response.trackId, response.isEnable)
                )
            }

            MSG_WALK_SHARE -> {
                // Without a logged-in user the share is not kept at all.
                val user = AppUser.currentUser() ?: return
                val response = parse<WalkShareResponse>(map, object : TypeToken<WalkShareResponse>() {}.type)
                // The receive time is taken when the message is handled, offset by a fresh index,
                // and the same time goes into the template values.
                val time = defaultReceiveTime(nextIndex(), seq.orEmpty())
                // A friend's live walk share is kept as a message of type 30002, which carries no
                // pet of this user.
                val record = MessageRecord().apply {
                    uid = user.id
                    pid = Long.MIN_VALUE
                    msgTypeId = 30002L
                    templateId = 30002L
                    receiveTime = time
                    // TemplateValues gets the walk, the sharing friend, whether sharing is on and
                    // the time, each under a fixed key.
                    values = TemplateValues(
                        "WALK_ID" to response.walk,
                        "FRIEND_ID" to response.byUser,
                        "WALK_SHARING" to response.isSharing,
                        "TIME" to time
                    )
                }
                // HandleLiveShareLambda tells the screens about the new record itself.
                messageDataRepository.insertMessage(user, record) { false }
                // Runs right after the insert call, with the same record instance.
                HandleLiveShareLambda(app, response, user, this).invoke(record)
            }

            else -> AppLog.debugWithTag(TAG, "unhandled message $msg")
        }
    }

    /**
     * A message without its own time is placed at the moment it is handled; [index] keeps the
     * messages handled in one go in their order.
     */
    internal fun defaultReceiveTime(index: Int, seq: String): Long {
        // seq appears only in this log line.
        AppLog.debugWithTag(TAG, "defaultReceiveTime $seq")
        // Example: two messages handled in the same millisecond 1000 with indexes 7 and 8 get 1007
        // and 1008, so the later one sorts after the earlier.
        return System.currentTimeMillis() + index
    }

    /**
     * Grows by one for each walk share, warning or safe-zone message over the life of this proxy
     * and is never reset; it is not tied to any one batch.
     */
    private var messageIndex = 0

    /**
     * Post-increment: the first call returns 0.
     */
    private fun nextIndex(): Int = messageIndex++

    /**
     * Updates the extras of the current user's pet that wears the tracker; a tracker no pet of
     * this user wears is left alone.
     */
    private fun updateTrackerExtras(response: FireBaseResponse, update: (TrackerExtras) -> Unit) {
        // A missing user or a missing matching pet ends here without an error, so callers can't
        // tell whether the extras were touched.
        val user = AppUser.currentUser() ?: return
        val pet = user.getPetByTid(response.trackId) ?: return
        // observeTrackerExtras applies the change with the given lambda.
        trackDataRepository.observeTrackerExtras(user, pet, update)
    }

    /**
     * Converts the map to a JSON tree and then to the target type, so every field is read from
     * text; a payload key the type lacks is left out.
     */
    private fun <T> parse(map: Map<String, String>, type: Type): T =
        convertor.fromJson(convertor.toJsonTree(map), type)

    /**
     * Example: Int 3 gives "3", Double 2.5 gives "2.5", and a nested map or list becomes its JSON
     * text.
     */
    private fun toMessageValue(value: Any): String = when (value) {
        is String -> value
        is Number -> if (value.toDouble() == Math.floor(value.toDouble())) {
            // Without this, 2.0 would reach handleMessage as "2.0" and toIntOrNull would reject
            // the code.
            value.toLong().toString()
        } else {
            value.toString()
        }

        else -> convertor.toJson(value)
    }
}
