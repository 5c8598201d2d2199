/*
 * Declares the Retrofit service for tracker operations such as power mode, audio, Bluetooth,
 * tracking, location, Wi-Fi, data usage, firmware and ownership. Each method returns an RxJava
 * Observable, so no request is sent until it is subscribed. Most endpoints put tenantId,
 * projectId, userId and sessionId as path segments after the endpoint name. isOnline,
 * queryWifiList, getWifiList and getWifiListByPage take only tenantId and projectId. Replies are
 * parsed into JsonResponse wrappers, except listCoordinateZip, which yields a raw String. setWifis
 * is the only form-encoded POST; every other call is a GET.
 */
package com.rallavex.pawfit.mvp.model.protocol.api;

import androidx.annotation.Nullable;

import com.rallavex.pawfit.mvp.model.jsonbean.AudioData;
import com.rallavex.pawfit.mvp.model.jsonbean.AudioQuota;
import com.rallavex.pawfit.mvp.model.jsonbean.DataUsage;
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse;
import com.rallavex.pawfit.mvp.model.jsonbean.LocationCache;
import com.rallavex.pawfit.mvp.model.jsonbean.OnlineResponse;
import com.rallavex.pawfit.mvp.model.jsonbean.TimeResp;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerId;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerOwner;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerPowerMode;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion;
import com.rallavex.pawfit.mvp.model.jsonbean.UploadAudioResp;
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The path constants have no leading slash, so each path resolves relative to the Retrofit base
 * URL; adding a slash would resolve it from the host root instead. upgradeFirmware writes its
 * endpoint as a literal rather than using a constant. Nullable boxed query parameters, such as
 * queryPower's tracker, are left out of the URL by Retrofit when null.
 */
public interface TrackApi {
    /**
     * Used by getPowerMode, which sends only the tracker id and parses a TrackerPowerMode from the
     * reply.
     */
    String PATH_GET_POWER_MODE = "getpowermode";
    /**
     * Used by setWifis, the only POST. Its HashMap entries are form-encoded into the body rather
     * than the URL.
     */
    String PATH_SET_WIFIS = "setwifis";
    /**
     * Used by transferPawfitAudio, which sends tracker, path, id, name and millis and gets back an
     * UploadAudioResp.
     */
    String PATH_TRANSFER_PAWFIT_AUDIO = "transferpawfitaudio";
    /**
     * Used by listPawfitAudio, which takes only the tracker id and returns a List of AudioData.
     */
    String PATH_LIST_PAWFIT_AUDIO = "listpawfitaudio";
    /**
     * Used by deletePawfitAudio. The Java parameter audidId is sent as the query key "id", which
     * is the name the server sees.
     */
    String PATH_DELETE_PAWFIT_AUDIO = "deletepawfitaudio";
    /**
     * Used by playPawfitAudio with the tracker id and the audio's id.
     */
    String PATH_PLAY_PAWFIT_AUDIO = "playpawfitaudio";
    /**
     * Used by bluetoothOn, which sends a time value alongside the tracker id.
     */
    String PATH_BLUETOOTH_ON = "bluetoothon";
    /**
     * Used by bluetoothOff, which sends only the tracker id.
     */
    String PATH_BLUETOOTH_OFF = "bluetoothoff";
    /**
     * Used by getOnlineStatus, keyed by a numeric tracker id under the four-segment session path,
     * returning OnlineResponse.
     */
    String PATH_GET_ONLINE_STATUS = "getonlinestatus";
    /**
     * Used by isOnline, which has no userId or sessionId segments and looks the device up by an
     * identity string instead of a tracker id.
     */
    String PATH_IS_ONLINE = "isonline";
    /**
     * Used by startTracking. It adds its QueryMap entries after the tracker id, and Retrofit
     * rejects a null key or value in that map.
     */
    String PATH_START_TRACKING = "starttracking";
    /**
     * Used by stopTracking, which has the same parameter shape as startTracking.
     */
    String PATH_STOP_TRACKING = "stoptracking";
    /**
     * Used by queryLocation, which sends tracker and sign and expects no data in the JsonResponse.
     */
    String PATH_QUERY_LOCATION = "querylocation";
    /**
     * Used by getLocationCache, which takes a single numeric tracker and sign and parses one
     * LocationCache.
     */
    String PATH_GET_LOCATION_CACHE = "getlocationcache";
    /**
     * Used by getLocationCaches. Here the trackers value is one String rather than a long, and the
     * reply is a List of LocationCache.
     */
    String PATH_GET_LOCATION_CACHES = "getlocationcaches";
    /**
     * Used by listCoordinateZip, which sends tracker, start, end and sign. It is the one call
     * whose reply is read as a raw String, not a JsonResponse.
     */
    String PATH_LIST_COORDINATE_ZIP = "listcoordinatezip";
    /**
     * Used by queryWifiList, which takes only the two-segment path plus the tracker id and returns
     * no data.
     */
    String PATH_QUERY_WIFI_LIST = "querywifilist";
    /**
     * Shared by getWifiList and getWifiListByPage. They hit the same endpoint, and the second only
     * adds an int page query.
     */
    String PATH_GET_WIFI_LIST = "getwifilist";
    /**
     * Used by resetHomeWifi, which sends only the tracker id.
     */
    String PATH_RESET_HOME_WIFI = "resethomewifi";
    /**
     * Used by setHomeWifi, which sends wifi and ssid. lat, lng and accuracy are boxed and
     * nullable, and Retrofit drops them from the query when null.
     */
    String PATH_SET_HOME_WIFI = "sethomewifi";
    /**
     * Used by queryPower. Both tracker and identity are nullable, so a caller can pass either one
     * and Retrofit omits the null one; the reply parses as TrackerId.
     */
    String PATH_QUERY_POWER = "querypower";
    /**
     * Used by transferAudio, which sends pet and tracker ids and an optional lang, and returns a
     * TimeResp.
     */
    String PATH_TRANSFER_AUDIO = "transferaudio";
    /**
     * Used by setWarningTemperature, which sends pet, tracker and the int values up, low and
     * interval as query parameters.
     */
    String PATH_SET_WARNING_TEMPERATURE = "setwarningtemperature";
    String PATH_QUERY_WARNING_TEMPERATURE = "querywarningtemperature";
    /**
     * Used by resetUsedData, which sends only the tracker id.
     */
    String PATH_RESET_USED_DATA = "resetuseddata";
    /**
     * Used by getUsedData, which returns a DataUsage for the given tracker.
     */
    String PATH_GET_USED_DATA = "getuseddata";
    /**
     * Used by getIdAudioQuota, which sends no query parameters at all, only the four path
     * segments, and parses an AudioQuota.
     */
    String PATH_GET_ID_AUDIO_QUOTA = "getidaudioquota";
    /**
     * Used by setPaceCounterSetting. It has no separate tracker parameter, so every query value,
     * including any tracker id, must come through its HashMap.
     */
    String PATH_SET_PACE_COUNTER_SETTING = "setpacecountersetting";
    /**
     * Used by getOwner, which looks up the TrackerOwner by identity string.
     */
    String PATH_GET_OWNER = "getowner";
    /**
     * Used by getFirmwareVersion, which returns a TrackerVersion for the given tracker id.
     */
    String PATH_GET_FIRMWARE_VERSION = "getfirmwareversion";
    /**
     * Used by getFirmwareLatestVersion. Its tracker parameter is a nullable Long, so passing null
     * sends the request with no tracker query.
     */
    String PATH_GET_FIRMWARE_LATEST_VERSION = "getfirmwarelatestversion";
    /**
     * Used by fotaUpgrade, which sends the tracker id and a file string.
     */
    String PATH_FOTA_UPGRADE = "fotaupgrade";
    /**
     * Used by getTrackerType, which is keyed by identity rather than tracker id and returns a
     * TrackerType.
     */
    String PATH_GET_TRACKER_TYPE = "gettrackertype";
    /**
     * Used by setPowerMode, which sends the tracker id and the enable boolean. It is a separate
     * endpoint from the read-only PATH_GET_POWER_MODE.
     */
    String PATH_POWER_MODE = "powermode";

    /**
     * 设置超低功耗模式
     */
    @GET(PATH_POWER_MODE + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> setPowerMode(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("enable") boolean enable
    );

    /**
     * 查询超低功耗模式状态
     *
     */
    @GET(PATH_GET_POWER_MODE + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<TrackerPowerMode>> getPowerMode(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 设置 WiFi 配置
     *
     */
    @FormUrlEncoded
    @POST(PATH_SET_WIFIS + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> setWifis(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @FieldMap HashMap<String, String> hashMap
    );

    /**
     * 下发音频
     */
    @GET(PATH_TRANSFER_PAWFIT_AUDIO + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<UploadAudioResp>> transferPawfitAudio(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("path") String path,
            @Query("id") long id,
            @Query("name") String name,
            @Query("millis") long millis
    );

    /**
     * 删除指定的音频
     */
    @GET(PATH_DELETE_PAWFIT_AUDIO + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> deletePawfitAudio(
        @Path("tenantId") String tenantId,
        @Path("projectId") String projectId,
        @Path("userId") String userId,
        @Path("sessionId") String sessionId,
        @Query("tracker") long tracker,
        @Query("id") long audidId
    );


    /**
     * 升级指定tracker的固件模块
     *
     */
    @GET("upgradefirmware/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> upgradeFirmware(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("path") String path,
            @Query("module") String module,
            @Query("ver") String version,
            @Query("host") String host
    );

    /**
     * 获取音频
     */
    @GET(PATH_LIST_PAWFIT_AUDIO + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<List<AudioData>>> listPawfitAudio(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 下发音频
     */
    @GET(PATH_TRANSFER_AUDIO + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<TimeResp>> transferAudio(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("pet") long pet,
            @Query("tracker") long tracker,
            @Query("lang") @Nullable String language
    );

    /**
     * 播放音频
     */
    @GET(PATH_PLAY_PAWFIT_AUDIO + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> playPawfitAudio(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("id") long id
    );

    /**
     * 启动蓝牙
     */
    @GET(PATH_BLUETOOTH_ON + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> bluetoothOn(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("time") long time
    );

    /**
     * 关闭蓝牙
     */
    @GET(PATH_BLUETOOTH_OFF + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> bluetoothOff(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 获取在线状态
     */
    @GET(PATH_GET_ONLINE_STATUS + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<OnlineResponse>> getOnlineStatus(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 查询设备在线状态
     */
    @GET(PATH_IS_ONLINE + "/{tenantId}/{projectId}")
    Observable<JsonResponse<OnlineResponse>> isOnline(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Query("identity") String identity
    );

    /**
     * 启动追踪
     */
    @GET(PATH_START_TRACKING + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> startTracking(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @QueryMap Map<String, Object> paramMap
    );

    /**
     * 停止追踪
     */
    @GET(PATH_STOP_TRACKING + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> stopTracking(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @QueryMap Map<String, Object> paramMap
    );

    /**
     * 查询当前设备位置
     */
    @GET(PATH_QUERY_LOCATION + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> queryLocation(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("sign") String sign
    );

    /**
     * 获取指定设备的位置缓存
     */
    @GET(PATH_GET_LOCATION_CACHE + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<LocationCache>> getLocationCache(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("sign") String sign
    );

    /**
     * 获取多个设备的位置缓存
     */
    @GET(PATH_GET_LOCATION_CACHES + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<List<LocationCache>>> getLocationCaches(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("trackers") String trackers,
            @Query("sign") String sign
    );

    /**
     * 获取指定时间段的坐标压缩数据
     */
    @GET(PATH_LIST_COORDINATE_ZIP + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<String> listCoordinateZip(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("start") long startTime,
            @Query("end") long endTime,
            @Query("sign") String sign
    );

    /**
     * 查询 Wi-Fi 列表
     */
    @GET(PATH_QUERY_WIFI_LIST + "/{tenantId}/{projectId}")
    Observable<JsonResponse<Void>> queryWifiList(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Query("tracker") long tracker
    );

    /**
     * 获取 Wi-Fi列表
     */
    @GET(PATH_GET_WIFI_LIST + "/{tenantId}/{projectId}")
    Observable<JsonResponse<List<WifiData>>> getWifiList(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Query("tracker") long tracker
    );

    /**
     * 分页获取 Wi-Fi列表
     */
    @GET(PATH_GET_WIFI_LIST + "/{tenantId}/{projectId}")
    Observable<JsonResponse<List<WifiData>>> getWifiListByPage(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Query("tracker") long tracker,
            @Query("page") int page
    );
    /**
     * 设置Wi-Fi位置
     */
    @GET(PATH_SET_HOME_WIFI + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> setHomeWifi(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("wifi") String wifi,
            @Query("ssid") String ssid,
            @Query("lat") @Nullable Double latitude,
            @Query("lng") @Nullable Double longitude,
            @Query("accuracy") @Nullable Float accuracy
    );

    /**
     * 重置Wi-Fi位置
     */
    @GET(PATH_RESET_HOME_WIFI + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> resetHomeWifi(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 查询设备电量
     */
    @GET(PATH_QUERY_POWER + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<TrackerId>> queryPower(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") @Nullable Long tracker,
            @Query("identity") @Nullable String identity
    );

    /**
     * 设备温度警报设定
     * up：最高温度
     * low：最低温度
     * interval：间隔
     */
    @GET(PATH_SET_WARNING_TEMPERATURE + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> setWarningTemperature(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("pet") long pet,
            @Query("tracker") long tracker,
            @Query("up") int up,
            @Query("low") int low,
            @Query("interval") int interval
    );

    /**
     * 流量清零
     */
    @GET(PATH_RESET_USED_DATA + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> resetUsedData(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 查询设备流量
     */
    @GET(PATH_GET_USED_DATA + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<DataUsage>> getUsedData(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 获取音频配额
     */
    @GET(PATH_GET_ID_AUDIO_QUOTA + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<AudioQuota>> getIdAudioQuota(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId
    );

    /**
     * 设备计步设置
     */
    @GET(PATH_SET_PACE_COUNTER_SETTING + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> setPaceCounterSetting(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @QueryMap HashMap<String, Object> paramMap
    );

    /**
     * 获取当前 Tracker 绑定的用户
     *
     */
    @GET(PATH_GET_OWNER + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<TrackerOwner>> getOwner(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("identity") String identity
    );

    /**
     * 获取指定tracker固件版本
     */
    @GET(PATH_GET_FIRMWARE_VERSION + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<TrackerVersion>> getFirmwareVersion(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker
    );

    /**
     * 获取远程设备类型
     *
     */
    @GET(PATH_GET_TRACKER_TYPE + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<TrackerType>> getTrackerType(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("identity") String identity
    );

    /**
     * 获取指定或默认的tracker固件最新版本
     */
    @GET(PATH_GET_FIRMWARE_LATEST_VERSION + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<TrackerVersion>> getFirmwareLatestVersion(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") @Nullable Long tracker
    );

    /**
     * 升级指定tracker的固件
     */
    @GET(PATH_FOTA_UPGRADE + "/{tenantId}/{projectId}/{userId}/{sessionId}")
    Observable<JsonResponse<Void>> fotaUpgrade(
            @Path("tenantId") String tenantId,
            @Path("projectId") String projectId,
            @Path("userId") String userId,
            @Path("sessionId") String sessionId,
            @Query("tracker") long tracker,
            @Query("file") String file
    );
}
