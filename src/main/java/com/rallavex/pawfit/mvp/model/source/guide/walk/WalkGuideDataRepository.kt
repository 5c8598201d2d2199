/*
 * Remembers a set of one-time tip flags and a few usage counters as properties whose setters write
 * straight through to the guide data holder. Construction loads every property from the holder,
 * with false, 0 or 0L as the default, so a new instance reflects whatever earlier instances
 * stored. reset() returns most entries to those defaults, and the firstBindEnterAppCount pair uses
 * Long.MAX_VALUE as a latch that blocks later updates. Reads return only the in-memory field and
 * nothing re-reads the holder after construction, so two live instances can hold different values
 * until one is rebuilt.
 */
package com.rallavex.pawfit.mvp.model.source.guide.walk

import com.rallavex.pawfit.common.util.SecurelyDataHolder

//持久化已展示过的指引
class WalkGuideDataRepository {
    /**
     * Every setter below persists through this holder at once. There is no separate save step, and
     * each assignment makes its own write.
     */
    private val dataHolder = SecurelyDataHolder.forGuide()

    /**
     * Boolean properties like this one start as false in the field and are overwritten from
     * storage in init. Each later assignment stores the value under the matching companion key.
     */
    var startWalkTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(START_WALK_TIP, value)
        }

    var addFriendTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(ADD_FRIEND_TIP, value)
        }
    var addWalkPetTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(ADD_WALK_PET_TIP, value)
        }
    var heatMapTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(HEAT_MAP_TIP, value)
        }
    var chooseTrackerTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(CHOOSE_TRACKER_TIP, value)
        }
    var scanCodeTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(SCAN_CODE_TIP, value)
        }
    var pawfitIdTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(PAWFIT_ID_TIP, value)
        }
    var sharePetTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(SHARE_PET_TIP, value)
        }
    var shareReportClick = false
        set(value) {
            field = value
            dataHolder.putBoolean(SHARE_REPORT_CLICK, value)
        }
    /**
     * Holds a number rather than a flag. The setter persists whatever value it receives, with no
     * clamping or range check.
     */
    var viewReportTipCount: Int = 0
        set(value) {
            field = value
            dataHolder.putInt(VIEW_REPORT_TIP_COUNT, value)
        }
    var switchWalkReportPets = false
        set(value) {
            field = value
            dataHolder.putBoolean(SWITCH_WALK_REPORT_PETS, value)
        }
    /**
     * Counters change only by assignment. An increment such as enterWalkCount++ reads the field,
     * adds one and calls the setter, so a loaded 4 ends up stored as 5.
     */
    var enterWalkCount = 0
        set(value) {
            field = value
            dataHolder.putInt(ENTER_WALK_COUNT, value)
        }
    var enterTripCount = 0
        set(value) {
            field = value
            dataHolder.putInt(ENTER_TRIP_COUNT, value)
        }
    var friendListTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(FRIEND_LIST_TIP, value)
        }
    var finishWalkCount = 0
        set(value) {
            field = value
            dataHolder.putInt(FINISH_WALK_COUNT, value)
        }
    /**
     * Kept separately from finishWalkCount. Nothing here links the two, so any relationship
     * between them is left to callers.
     */
    var startWalkCount = 0
        set(value) {
            field = value
            dataHolder.putInt(START_WALK_COUNT, value)
        }
    var clickWalkReport = false
        set(value) {
            field = value
            dataHolder.putBoolean(CLICK_WALK_REPORT, value)
        }
    var clickLiveShare = false
        set(value) {
            field = value
            dataHolder.putBoolean(CLICK_LIVE_SHARE, value)
        }
    var clickLockScreen = false
        set(value) {
            field = value
            dataHolder.putBoolean(CLICK_LOCK_SCREEN, value)
        }
    var clickAppendPet = false
        set(value) {
            field = value
            dataHolder.putBoolean(CLICK_APPEND_PET, value)
        }
    var clickTakePhoto = false
        set(value) {
            field = value
            dataHolder.putBoolean(CLICK_TAKE_PHOTO, value)
        }
    var takePhotoTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(TAKE_PHOTO_TIP, value)
        }
    var activityMarkerTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(ACTIVITY_MARKER_TIP, value)
        }
    var reactionMarkerTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(REACTION_MARKER_TIP, value)
        }
    var mediaMarkerTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(MEDIA_MARKER_TIP, value)
        }

    var switchPet = false
        set(value) {
            field = value
            dataHolder.putBoolean(SWITCH_PET, value)
        }
    var gpsFoundV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(GPS_FOUND_V2, value)
        }
    var gpsWeakV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(GPS_WEAK_V2, value)
        }
    var lowPowerTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(LOW_POWER_TIP, value)
        }

    var chargingTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(CHARGING_TIP, value)
        }
    /**
     * Deprecation only produces compile-time warnings for callers. This flag is still loaded in
     * init, persisted on assignment and cleared by reset like the other flags.
     */
    @Deprecated("use signal poor")
    var offlineTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(OFFLINE_TIP, value)
        }
    var liveCheckTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(LIVE_CHECK_TIP_V2, value)
        }
    /**
     * Unlike liveCheckTipV2 above it, this flag is loaded in init but not cleared by reset(), so
     * it keeps its stored value across a reset.
     */
    var liveCheckTipIdleOnMap = false
        set(value) {
            field = value
            dataHolder.putBoolean(LIVE_CHECK_TIP_IDLE_ON_MAP, value)
        }
    /**
     * An Int counter that reset() sets back to 0 and persists.
     */
    var enterMapCount = 0
        set(value) {
            field = value
            dataHolder.putInt(ENTER_MAP_COUNT, value)
        }

    var gpsTimeTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(GPS_TIME_TIP, value)
        }
    var addPawfitVoiceTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(ADD_PAWFIT_VOICE_TIP, value)
        }

    var voiceCheckTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(VOICE_CHECK_TIP_V2, value)
        }
    var audioCheckTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(AUDIO_CHECK_TIP_V2, value)
        }
    var lightCheckTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(LIGHT_CHECK_TIP_V2, value)
        }
    var liveCheckCount = 0
        set(value) {
            field = value
            dataHolder.putInt(LIVE_CHECK_COUNT, value)
        }
    var p3WifiTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(P3_WIFI_TIP_V2, value)
        }
    var nearByV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(NEAR_BY_V2, value)
        }
    var cardTimeTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(CARD_TIME_TIP_V2, value)
        }
    var liveShareTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(LIVE_SHARE_TIP, value)
        }
    var powerTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(POWER_TIP_V2, value)
        }

    var signalTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(SIGNAL_TIP_V2, value)
        }

    /**
     * This is the flag that the deprecation note on offlineTip points to. The two use separate
     * keys, so setting one never changes the other.
     */
    var signalPoorTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(SIGNAL_POOR_TIP, value)
        }
    var shareLocationTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(SHARE_LOCATION_TIP_V2, value)
        }
    var shareLocationInvisible = false
        set(value) {
            field = value
            dataHolder.putBoolean(SHARE_LOCATION_INVISIBLE, value)
        }
    var shareLocationWaiting = false
        set(value) {
            field = value
            dataHolder.putBoolean(SHARE_LOCATION_WAITING, value)
        }
    /**
     * Holds an Int rather than a Boolean. It is loaded with a default of 0, set back to 0 by
     * reset, and otherwise stored exactly as given.
     */
    var walksStartTip: Int = 0
        set(value) {
            field = value
            dataHolder.putInt(WALKS_START_TIP, value)
        }
    /**
     * reset() does not list this flag, so once stored it survives a reset in both the field and
     * the holder.
     */
    var premiumWalkTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(PREMIUM_WALK_TIP, value)
        }
    var switchMapTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(SWITCH_MAP_TIP_V2, value)
        }
    var helpTipV2 = false
        set(value) {
            field = value
            dataHolder.putBoolean(HELP_TIP_V2, value)
        }
    /**
     * The only Long property here. Besides 0L (nothing stored yet, or a stored zero) and ordinary
     * counts, it can hold Long.MAX_VALUE as a latch. This setter does not check the latch itself,
     * so only updateFirstBindEnterAppCount respects it. reset() leaves this value untouched, so a
     * set latch survives a reset.
     */
    var firstBindEnterAppCount = 0L
        set(value) {
            field = value
            dataHolder.putLong(FIRST_BIND_ENTER_APP_COUNT, value)
        }

    var petLocationCardTip = false
        set(value) {
            field = value
            dataHolder.putBoolean(PET_LOCATION_CARD_TIP,value)
        }

    /**
     * Runs after the property initialisers, so each assignment here goes through its setter, and
     * the value read from the holder is written straight back under the same key. The defaults
     * passed here match each field's initial value, so whenever the holder falls back to them, the
     * property looks as if it had never been set. Statement order does not matter because every
     * property reads and writes only its own key.
     */
    init {
        startWalkTip = dataHolder.getBoolean(START_WALK_TIP, false)
        addFriendTip = dataHolder.getBoolean(ADD_FRIEND_TIP, false)
        addWalkPetTip = dataHolder.getBoolean(ADD_WALK_PET_TIP, false)
        chooseTrackerTip = dataHolder.getBoolean(CHOOSE_TRACKER_TIP, false)
        scanCodeTip = dataHolder.getBoolean(SCAN_CODE_TIP, false)
        pawfitIdTip = dataHolder.getBoolean(PAWFIT_ID_TIP, false)
        sharePetTip = dataHolder.getBoolean(SHARE_PET_TIP, false)
        shareReportClick = dataHolder.getBoolean(SHARE_REPORT_CLICK, false)
        viewReportTipCount = dataHolder.getInt(VIEW_REPORT_TIP_COUNT, 0)
        switchWalkReportPets = dataHolder.getBoolean(SWITCH_WALK_REPORT_PETS, false)
        enterWalkCount = dataHolder.getInt(ENTER_WALK_COUNT, 0)
        enterTripCount = dataHolder.getInt(ENTER_TRIP_COUNT, 0)
        friendListTip = dataHolder.getBoolean(FRIEND_LIST_TIP, false)
        finishWalkCount = dataHolder.getInt(FINISH_WALK_COUNT, 0)
        startWalkCount = dataHolder.getInt(START_WALK_COUNT, 0)
        clickWalkReport = dataHolder.getBoolean(CLICK_WALK_REPORT, false)
        clickLiveShare = dataHolder.getBoolean(CLICK_LIVE_SHARE, false)
        clickLockScreen = dataHolder.getBoolean(CLICK_LOCK_SCREEN, false)
        clickAppendPet = dataHolder.getBoolean(CLICK_APPEND_PET, false)
        clickTakePhoto = dataHolder.getBoolean(CLICK_TAKE_PHOTO, false)
        takePhotoTip = dataHolder.getBoolean(TAKE_PHOTO_TIP, false)
        activityMarkerTip = dataHolder.getBoolean(ACTIVITY_MARKER_TIP,false)
        reactionMarkerTip = dataHolder.getBoolean(REACTION_MARKER_TIP,false)
        mediaMarkerTip = dataHolder.getBoolean(MEDIA_MARKER_TIP,false)
        switchPet = dataHolder.getBoolean(SWITCH_PET,false)
        gpsWeakV2 = dataHolder.getBoolean(GPS_WEAK_V2,false)
        gpsFoundV2 = dataHolder.getBoolean(GPS_FOUND_V2,false)
        lowPowerTip = dataHolder.getBoolean(LOW_POWER_TIP,false)
        chargingTip = dataHolder.getBoolean(CHARGING_TIP,false)
        offlineTip = dataHolder.getBoolean(OFFLINE_TIP,false)
        enterMapCount = dataHolder.getInt(ENTER_MAP_COUNT,0)
        liveCheckTipV2 = dataHolder.getBoolean(LIVE_CHECK_TIP_V2,false)
        gpsTimeTip = dataHolder.getBoolean(GPS_TIME_TIP,false)
        addPawfitVoiceTip = dataHolder.getBoolean(ADD_PAWFIT_VOICE_TIP,false)
        audioCheckTipV2 = dataHolder.getBoolean(AUDIO_CHECK_TIP_V2,false)
        lightCheckTipV2 = dataHolder.getBoolean(LIGHT_CHECK_TIP_V2,false)
        voiceCheckTipV2 = dataHolder.getBoolean(VOICE_CHECK_TIP_V2,false)
        liveCheckCount = dataHolder.getInt(LIVE_CHECK_COUNT,0)
        cardTimeTipV2 = dataHolder.getBoolean(CARD_TIME_TIP_V2,false)
        liveShareTip = dataHolder.getBoolean(LIVE_SHARE_TIP,false)
        signalTipV2 = dataHolder.getBoolean(SIGNAL_TIP_V2,false)
        signalPoorTip = dataHolder.getBoolean(SIGNAL_POOR_TIP,false)
        heatMapTip = dataHolder.getBoolean(HEAT_MAP_TIP,false)
        shareLocationTipV2 = dataHolder.getBoolean(SHARE_LOCATION_TIP_V2,false)
        shareLocationInvisible = dataHolder.getBoolean(SHARE_LOCATION_INVISIBLE,false)
        shareLocationWaiting = dataHolder.getBoolean(SHARE_LOCATION_WAITING,false)
        walksStartTip = dataHolder.getInt(WALKS_START_TIP,0)
        premiumWalkTip = dataHolder.getBoolean(PREMIUM_WALK_TIP,false)
        powerTipV2 = dataHolder.getBoolean(POWER_TIP_V2,false)
        switchMapTipV2 = dataHolder.getBoolean(SWITCH_MAP_TIP_V2,false)
        helpTipV2 = dataHolder.getBoolean(HELP_TIP_V2,false)
        nearByV2 = dataHolder.getBoolean(NEAR_BY_V2,false)
        p3WifiTipV2 = dataHolder.getBoolean(P3_WIFI_TIP_V2,false)
        liveCheckTipIdleOnMap = dataHolder.getBoolean(LIVE_CHECK_TIP_IDLE_ON_MAP,false)
        firstBindEnterAppCount = dataHolder.getLong(FIRST_BIND_ENTER_APP_COUNT,0L)
        petLocationCardTip = dataHolder.getBoolean(PET_LOCATION_CARD_TIP,false)
    }

    /**
     * Sets flags back to false and counters back to 0 through their setters, so the stored values
     * are overwritten as well as the fields. premiumWalkTip, liveCheckTipIdleOnMap and
     * firstBindEnterAppCount are not listed and keep both their in-memory and stored values. Each
     * line writes an independent key, so the order of the statements has no effect.
     */
    fun reset() {
        p3WifiTipV2 = false
        nearByV2 = false
        shareLocationTipV2 = false

        startWalkTip = false
        addFriendTip = false
        addWalkPetTip = false
        heatMapTip = false
        chooseTrackerTip = false
        scanCodeTip = false
        pawfitIdTip = false
        sharePetTip = false
        shareReportClick = false
        viewReportTipCount = 0
        switchWalkReportPets = false
        enterWalkCount = 0
        enterTripCount = 0
        friendListTip = false
        finishWalkCount = 0
        startWalkCount = 0
        clickWalkReport = false
        clickLiveShare = false
        clickLockScreen = false
        clickAppendPet = false
        clickTakePhoto = false
        takePhotoTip = false
        activityMarkerTip = false
        reactionMarkerTip = false
        mediaMarkerTip = false
        switchPet = false
        gpsWeakV2 = false
        gpsFoundV2 = false
        lowPowerTip = false
        chargingTip = false
        offlineTip = false
        enterMapCount = 0
        liveCheckTipV2 = false
        gpsTimeTip = false
        addPawfitVoiceTip = false
        audioCheckTipV2 = false
        voiceCheckTipV2 = false
        lightCheckTipV2 = false
        liveCheckCount = 0
        cardTimeTipV2 = false
        liveShareTip = false
        signalTipV2 = false
        signalPoorTip = false
        shareLocationInvisible = false
        shareLocationWaiting = false
        walksStartTip = 0
        switchMapTipV2 = false
        helpTipV2 = false
        powerTipV2 = false
        petLocationCardTip = false
    }

    // Long.MAX_VALUE marks the count as fixed so later updates are ignored
    fun initFirstBindEnterAppCount() {
        // Acts only while the value is still 0L. For example, a loaded 0 becomes Long.MAX_VALUE
        // and is persisted, while a loaded 3 is left alone and later updates still apply. A second
        // call finds the latch already set and does nothing.
        if (firstBindEnterAppCount == 0L) firstBindEnterAppCount = Long.MAX_VALUE
    }

    fun updateFirstBindEnterAppCount(count: Long) {
        // Replaces the count only until the latch is set. With the value at 7, passing 9 stores 9;
        // once 0 has been turned into Long.MAX_VALUE, passing 9 changes nothing. Passing 0 while
        // unlatched puts the value back to 0L, which lets a later initFirstBindEnterAppCount set
        // the latch.
        if (firstBindEnterAppCount != Long.MAX_VALUE) firstBindEnterAppCount = count
    }

    /**
     * Storage keys for the properties above. The strings are case-sensitive and mix lower-case and
     * upper-case first letters, so the holder is read and written with exactly these values. If a
     * string changed, init would look up a different key, and a value saved under the old one
     * would no longer be loaded.
     */
    companion object {
        const val CLICK_TAKE_PHOTO = "clickTakePhoto"
        const val TAKE_PHOTO_TIP = "takePhotoTip"
        const val ACTIVITY_MARKER_TIP = "activityMarkerTip"
        const val REACTION_MARKER_TIP = "reactionMarkerTip"
        const val MEDIA_MARKER_TIP = "mediaMarkerTip"
        const val SWITCH_PET = "switchPet"
        const val GPS_WEAK_V2 = "gpsWeakV2"
        const val GPS_FOUND_V2 = "gpsFoundV2"
        const val LOW_POWER_TIP = "lowPowerTip"
        const val CHARGING_TIP = "chargingTip"
        const val OFFLINE_TIP = "offlineTip"
        const val LIVE_CHECK_TIP_V2 = "liveCheckTipV2"
        const val LIVE_CHECK_TIP_IDLE_ON_MAP = "liveCheckTipIdleOnMap"
        const val LIVE_CHECK_COUNT = "liveCheckCount"
        const val LIGHT_CHECK_TIP_V2 = "lightCheckTipV2"
        const val AUDIO_CHECK_TIP_V2 = "audioCheckTipV2"
        const val VOICE_CHECK_TIP_V2 = "voiceCheckTipV2"
        const val ENTER_MAP_COUNT = "enterMapCount"
        const val GPS_TIME_TIP = "gpsTimeTip"
        const val ADD_PAWFIT_VOICE_TIP = "addPawfitVoiceTip"
        const val NEAR_BY_V2 = "nearByV2"
        const val P3_WIFI_TIP_V2 = "p3WifiTipV2"
        const val CARD_TIME_TIP_V2 = "cardTimeTipV2"
        const val LIVE_SHARE_TIP = "LiveShareTip"
        const val SIGNAL_TIP_V2 = "SignalTipV2"

        const val SIGNAL_POOR_TIP = "SignalPoorTip"
        const val HEAT_MAP_TIP = "HeatMapTip"
        const val PREMIUM_WALK_TIP = "PremiumWalkTip"
        const val SHARE_LOCATION_TIP_V2 = "ShareLocationTipV2"
        const val SHARE_LOCATION_INVISIBLE = "ShareLocationInvisible"
        const val SHARE_LOCATION_WAITING = "ShareLocationWaiting"
        const val WALKS_START_TIP = "WalksStartTip"
        const val POWER_TIP_V2 = "PowerTipV2"
        const val START_WALK_TIP = "startWalkTip"
        const val SWITCH_MAP_TIP_V2 = "SwitchMapTipV2"
        const val ADD_FRIEND_TIP = "addFriendTip"
        const val HELP_TIP_V2 = "HelpTipV2"
        const val ADD_WALK_PET_TIP = "addWalkPetTip"
        const val FIRST_BIND_ENTER_APP_COUNT = "firstBindEnterAppCount"

        const val CHOOSE_TRACKER_TIP = "chooseTrackerTip"

        const val PET_LOCATION_CARD_TIP = "PetLocationCardTip"
        const val SCAN_CODE_TIP = "scanCodeTip"
        const val PAWFIT_ID_TIP = "pawfitIdTip"
        const val SHARE_PET_TIP = "sharePetTip"
        const val SHARE_REPORT_CLICK = "shareReportClick"
        const val VIEW_REPORT_TIP_COUNT = "viewReportTipCount"
        const val SWITCH_WALK_REPORT_PETS = "switchWalkReportPets"
        const val ENTER_WALK_COUNT = "enterWalkCount"
        const val ENTER_TRIP_COUNT = "enterTripCount"
        const val FRIEND_LIST_TIP = "friendListTip"
        const val FINISH_WALK_COUNT = "finishWalkCount"
        const val START_WALK_COUNT = "startWalkCount"
        const val CLICK_WALK_REPORT = "clickWalkReport"
        const val CLICK_LIVE_SHARE = "clickLiveShare"
        const val CLICK_LOCK_SCREEN = "clickLockScreen"
        const val CLICK_APPEND_PET = "clickAppendPet"
    }
}
