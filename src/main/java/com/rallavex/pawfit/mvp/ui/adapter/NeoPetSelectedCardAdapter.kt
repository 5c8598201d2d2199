/*
 * Shows the user's pets as cards in a RecyclerView and keeps each card's tracker status current.
 * setRecords picks one of four item layouts from the pet count, and convert either binds the
 * add-pet card or calls bindItem for a pet. bindItem binds the pet once, then starts a coroutine
 * on the adapter's scope that calls bindPet every 300 ms to refresh the location, update-age,
 * signal, power and BLE indicators, pausing while selecting is true. Each holder registers a
 * teardown lambda in the callback set held by ClearAdapterImpl; it cancels the refresh job and
 * releases the custom views, and it runs from onViewRecycled. The pets list is kept in the same
 * order as the adapter data, and selectedIndex points into both.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.SignalDrawable
import com.rallavex.pawfit.databinding.RvItemNeoSelectedCard0Binding
import com.rallavex.pawfit.databinding.RvItemNeoSelectedCard1Binding
import com.rallavex.pawfit.databinding.RvItemNeoSelectedCard2Binding
import com.rallavex.pawfit.databinding.RvItemNeoSelectedCard3Binding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getQuantityString
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isLatLngInside
import com.rallavex.pawfit.ext.isPetDeviceReachable
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.PetCardItemEntry
import com.rallavex.pawfit.mvp.ui.view.PetCardHeader
import com.rallavex.pawfit.mvp.ui.view.ShadowDrawable
import com.rallavex.pawfit.mvp.ui.view.TrackerFunctionListView
import com.rallavex.pawfit.mvp.ui.view.TrackerPowerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Collections
import kotlin.math.abs

/**
 * 宠物选择卡片适配器
 */
class NeoPetSelectedCardAdapter(
    private val scope: CoroutineScope,
) : BaseMultiItemQuickAdapter<PetCardItemEntry, NeoPetSelectedCardAdapter.ViewHolder>(
    mutableListOf()
),
    IClearAdapter {

    //region 变量
    private val clearImpl = ClearAdapterImpl()
    /**
     * The user record is fetched on first use, which happens only when bindPet reaches the Wi-Fi
     * safe-zone lookup for a TR3-or-above tracker.
     */
    private val userLazy = lazy { getCurrentUserRecord() }
    private val user get() = userLazy.value
    /**
     * Positions here match data positions when there is at least one pet; with an empty list, data
     * holds one add-pet item while this list stays empty.
     */
    val pets = mutableListOf<BasePetRecord>()
    /**
     * True only when the last setRecords call received a non-null, non-empty list.
     */
    private var hasPets = false
    var onItemClick: ((petRecord: BasePetRecord, index: Int) -> Unit)? = null
    var onAppendClick: (() -> Unit)? = null
    /**
     * Starts at -1, meaning nothing is selected. getSelectedPets reads pets[selectedIndex]
     * directly once there are two or more pets, so it must then be in 0 until pets.size.
     * applyShadow compares it with each holder's adapterPosition.
     */
    var selectedIndex = -1
    /**
     * While true, each card's refresh loop keeps sleeping but skips bindPet, so cards stay frozen
     * during a selection gesture.
     */
    var selecting = false

    //endregion

    //region 构造

    init {
        // setRecords adds DataItem0 through DataItem3 depending on the pet count, and convert
        // treats type 0 as the add-pet card and every other type as a pet card.
        addItemType(0, R.layout.rv_item_neo_selected_card_0)
        addItemType(1, R.layout.rv_item_neo_selected_card_1)
        addItemType(2, R.layout.rv_item_neo_selected_card_2)
        addItemType(3, R.layout.rv_item_neo_selected_card_3)
    }

    companion object {
        const val TAG = "NeoPetSelectedCardAdapter"
    }

    //endregion

    //region 属性
    fun getSelectedPets(): List<BasePetRecord> {
        // A single pet is returned whatever selectedIndex holds. With two or more pets,
        // selectedIndex picks the one returned.
        return when (pets.size) {
            0 -> {
                emptyList()
            }

            1 -> {
                listOf(
                    pets[0]
                )
            }

            else -> {
                listOf(
                    pets[selectedIndex]
                )
            }
        }
    }

    /**
     * Holders launch their 300 ms refresh loops in this scope, so cancelling the scope stops every
     * card's loop.
     */
    fun getScope(): CoroutineScope {
        return scope
    }

    //endregion


    //region 方法
    fun swapItems(i: Int, j: Int) {
        // Both lists are swapped together so that position i still refers to the same pet in each.
        // No adapter notification is sent here.
        Collections.swap(data, i, j)
        Collections.swap(pets, i, j)
    }

    /**
     * This is the shared set that each ViewHolder adds its onRecycle lambda to in bindItem and
     * removes it from when that lambda runs.
     */
    @Suppress("UNCHECKED_CAST") override fun getCallbacks(): HashSet<Function0<Unit>> {
        return clearImpl.getCallbacks()
    }

    override fun clear() {
        clearImpl.clear()
    }

    /**
     * Item type 0 is the add-pet card and needs no record; every other type carries a petRecord.
     */
    override fun convert(helper: ViewHolder, item: PetCardItemEntry) = with(helper) {
        if (item.itemType == 0) {
            bindAppend()
        } else {
            bindItem(item.petRecord)
        }
    }

    /**
     * Each layout is inflated through its generated binding, but only the root view is kept. Pet
     * views are found later through RvItemBindViewBinding.
     */
    override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): ViewHolder {
        return when (layoutResId) {
            R.layout.rv_item_neo_selected_card_0 -> {
                ViewHolder(RvItemNeoSelectedCard0Binding.inflate(mLayoutInflater, parent, false).root)
            }

            R.layout.rv_item_neo_selected_card_1 -> {
                ViewHolder(RvItemNeoSelectedCard1Binding.inflate(mLayoutInflater, parent, false).root)
            }

            R.layout.rv_item_neo_selected_card_2 -> {
                val item = RvItemNeoSelectedCard2Binding.inflate(mLayoutInflater, parent, false).root
                // For the two-pet layout, two cards share the parent's width with a 4 dp gap. For
                // example, a 1080 px parent at density 3 gives (1080 − 12) / 2 = 534 px. If the
                // parent has not been measured yet, the result is zero or negative, and a fixed
                // 178 dp is used instead.
                val width = ((parent.measuredWidth - appDpToPx(4f)) / 2).let {
                    if (it <= 0) {
                        appDpToPx(17f + 161f)
                    } else {
                        it
                    }
                }
                val height = appDpToPx(108f)
                // Explicit layout params replace whatever size the XML root declared: the computed
                // width and a fixed 108 dp height.
                item.layoutParams = RecyclerView.LayoutParams(width, height)
                ViewHolder(item)
            }

            R.layout.rv_item_neo_selected_card_3 -> {
                ViewHolder(RvItemNeoSelectedCard3Binding.inflate(mLayoutInflater, parent, false).root)
            }

            else -> {
                // Any layout id not registered in init ends up here.
                throw IllegalStateException()
            }
        }
    }



    /**
     * @return index of [pid], null when not found or when there is only one pet
     */
    fun indexOfPid(pid: Long): Int? {
        // Returns null with zero or one pet even if that single pet's pid matches. Otherwise it
        // does a linear scan and returns the first match.
        return when (pets.size) {
            0 -> {
                null
            }

            1 -> {
                null
            }

            else -> {
                var idx = -1
                val size = pets.size
                for (i in 0 until size) {
                    if (pets[i].pid == pid) {
                        idx = i
                        break
                    }
                }
                if (idx == -1) {
                    null
                } else {
                    idx
                }
            }
        }
    }


    /**
     * Exposes the same mutable list as pets, typed read-only, not a copy.
     */
    val petRecords: List<BasePetRecord>
        get() = pets
    fun hasPets() = hasPets
    /**
     * recycle() runs the onRecycle lambda installed by bindItem, which stops that card's refresh
     * job before the holder is reused.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * clear() runs before pets and data are replaced. A null list leaves the adapter empty with no
     * items at all, while an empty list shows one add-pet card. One record uses DataItem1, two use
     * DataItem2, and three or more all use DataItem3; for example, five records give five
     * DataItem3 entries.
     */
    fun setRecords(records: List<BasePetRecord>?) {
        clear()
        hasPets = !records.isNullOrEmpty()
        pets.clear()
        if (records != null) {
            pets.addAll(records)
        }
        if (records == null) {
            super.setNewData(mutableListOf())
        } else {
            val temp = mutableListOf<PetCardItemEntry>()
            when (records.size) {
                0 -> {
                    temp.add(PetCardItemEntry.DataItem0())
                }

                1 -> {
                    temp.addAll(records.map {
                        PetCardItemEntry.DataItem1(it)
                    })
                }

                2 -> {
                    temp.addAll(records.map {
                        PetCardItemEntry.DataItem2(it)
                    })
                }

                else -> {
                    temp.addAll(records.map {
                        PetCardItemEntry.DataItem3(it)
                    })
                }
            }
            super.setNewData(temp)
        }
    }

    /**
     * A holder is used for both the add-pet card and pet cards; only bindItem touches the lazily
     * built binding.
     */
    inner class ViewHolder(val view: View) : BaseClearViewHolder(view) {
        /**
         * These persist across 300 ms ticks so the BLE scan animation advances one frame per
         * bindPet call.
         */
        private var bleScanStarted = false
        private var bleFrame = 0

        /**
         * The colors below are resolved once per holder. The themed getters further down choose
         * light or dark on every call, so a theme change shows up on the next tick.
         */
        private val textColorLight by lazy {
            getColor2(R.color.colorTextPrimaryBlack)
        }
        private val textColorDark by lazy {
            getColor2(R.color.colorTextPrimaryWhite)
        }
        private val colorPowerTextOnLight by lazy {
            Color.parseColor("#ff5d626d")
        }
        private val textColorOnDark by lazy {
            getColor2(R.color.colorBackgroundBlack)
        }
        private val goodColor by lazy {
            getColor2(R.color.locate_good)
        }
        private val weakColor by lazy {
            getColor2(R.color.locate_fair)
        }
        private val poorColor by lazy {
            getColor2(R.color.locate_poor)
        }
        private val veryPoorColor by lazy {
            getColor2(R.color.locate_very_poor)
        }
        private val offlineColor by lazy {
            getColor2(R.color.locate_offline)
        }
        private val nearByColor by lazy {
            getColor2(R.color.locate_near_by)
        }
        private val nearByColorOnDark by lazy {
            getColor2(R.color.white)
        }
        private val nearByBGColor by lazy {
            getColor2(R.color.background_locate_near_by)
        }
        private val nearByBGColorOnDark by lazy {
            getColor2(R.color.background_locate_near_by_on_dark)
        }
        private val goodBgColor by lazy {
            getColor2(R.color.background_locate_good)
        }
        private val goodBgColorOnDark by lazy {
            getColor2(R.color.background_locate_good_dark)
        }
        private val weakBGColor by lazy {
            getColor2(R.color.background_locate_fair)
        }
        private val weakBGColorOnDark by lazy {
            getColor2(R.color.background_locate_fair_dark)
        }
        private val poorBGColor by lazy {
            getColor2(R.color.background_locate_poor)
        }
        private val poorBGColorOnDark by lazy {
            getColor2(R.color.background_locate_poor_dark)
        }
        private val veryPoorBGColor by lazy {
            getColor2(R.color.background_locate_very_poor)
        }
        private val veryPoorBGColorOnDark by lazy {
            getColor2(R.color.background_locate_very_poor_dark)
        }
        private val offlineBGColor by lazy {
            getColor2(R.color.background_locate_offline)
        }
        /**
         * The binding is built on first access and looks up every pet-card id, so any layout that
         * reaches bindItem must contain all of them. bindAppend avoids it for that reason.
         */
        private val binding by lazy {
            RvItemBindViewBinding(view)
        }
        /**
         * These are the three scan frames cycled by bindPet while the device is reachable.
         */
        private val p3BleOnDrawable by lazy {
            arrayOf(
                getDrawableRes(R.drawable.ic_p3_ble_scan_on_0),
                getDrawableRes(R.drawable.ic_p3_ble_scan_on_1),
                getDrawableRes(R.drawable.ic_p3_ble_scan_on_2),
            )
        }

        // 按当前深浅色模式取色
        private val themedPoorBgColor: Int
            get() = getDarkUtils().pickColor(poorBGColor, poorBGColorOnDark)
        /**
         * In dark mode the poor, very poor, weak and good text colors all resolve to
         * textColorOnDark, so only the background separates the levels there.
         */
        private val themedPoorColor: Int
            get() = getDarkUtils().pickColor(poorColor, textColorOnDark)
        private val themedVeryPoorBgColor: Int
            get() = getDarkUtils().pickColor(veryPoorBGColor, veryPoorBGColorOnDark)
        private val themedVeryPoorColor: Int
            get() = getDarkUtils().pickColor(veryPoorColor, textColorOnDark)
        private val themedWeakBgColor: Int
            get() = getDarkUtils().pickColor(weakBGColor, weakBGColorOnDark)
        private val themedWeakColor: Int
            get() = getDarkUtils().pickColor(weakColor, textColorOnDark)
        private val themedGoodBgColor: Int
            get() = getDarkUtils().pickColor(goodBgColor, goodBgColorOnDark)
        private val themedGoodColor: Int
            get() = getDarkUtils().pickColor(goodColor, textColorOnDark)
        private val themedNearByBgColor: Int
            get() = getDarkUtils().pickColor(nearByBGColor, nearByBGColorOnDark)
        private val themedNearByColor: Int
            get() = getDarkUtils().pickColor(nearByColor, nearByColorOnDark)

        /**
         * A card is drawn as selected only when its position equals selectedIndex and the adapter
         * has more than one item, so a lone card never shows the check icon. It runs on every
         * tick, so a selection change shows within about 300 ms.
         */
        private fun applyShadow() {
            if (adapterPosition == selectedIndex && this@NeoPetSelectedCardAdapter.data.size > 1) {
                ShadowDrawable.setShadowDrawable(
                    binding.selectedView,
                    getDarkUtils().getCardColor(),
                    appDpToPx(10f),
                    getColor2(R.color.card_selected_shadow),
                    appDpToPx(4f),
                    0,
                    appDpToPx(0f),
                )
                binding.petInfoLayout.apply {
                    background = null
                }
                binding.selectedIcon.visibility = View.VISIBLE
            } else {
                ShadowDrawable.setShadowDrawable(
                    binding.selectedView,
                    getDarkUtils().getCardColor(),
                    appDpToPx(10f),
                    getColor2(R.color.text_shadow),
                    appDpToPx(4f),
                    0,
                    appDpToPx(0f),
                )
                binding.selectedIcon.visibility = View.GONE
                binding.petInfoLayout.apply {
                    background = null
                }
            }
        }

        /**
         * When needBindPetInfo is true, it is a full bind: the BLE animation resets and the
         * header, power and function views get the record. When false, the call comes from the
         * refresh loop and only the status indicators and text colors are updated.
         */
        private fun bindPet(record: BasePetRecord, needBindPetInfo: Boolean) {
            if (needBindPetInfo) {
                bleScanStarted = false
                // The BLE icon is shown only for TR3-or-above trackers.
                binding.bleIcon.visibility = if (record.isTR3OrAbove()) View.VISIBLE else View.GONE
            }
            val darkUtils = getDarkUtils()
            val isDark = darkUtils.isDark()
            applyShadow()
            if (needBindPetInfo) {
                binding.petHeader.setPet(record)
                binding.trackerPower.setPet(
                    record,
                    adapterPosition == selectedIndex
                )
                binding.trackerFunctions.setPet(record)
            }
            // Records without a tracker skip every status indicator; only the name, text colors
            // and family icon below are applied.
            if (record.hasTracker()) {
                val trackerExtras = record.notNullTrackerExtras
                val isOnline = trackerExtras.isOnline
                // P3 蓝牙状态
                if (record.isTR3OrAbove()) {
                    if (record.isPetDeviceReachable()) {
                        if (!bleScanStarted) {
                            bleScanStarted = true
                            // The animation restarts from its first frame each time the device
                            // becomes reachable again.
                            bleFrame = 0
                        }
                        // 每两帧切换一张扫描图，三张循环
                        bleFrame %= 6
                        // Frames 0–1 show image 0, frames 2–3 show image 1, and frames 4–5 show
                        // image 2. At 300 ms per tick, each image stays 600 ms and a full cycle
                        // takes 1.8 s.
                        p3BleOnDrawable.getOrNull(bleFrame / 2)?.let { binding.bleIcon.setImageDrawable(it) }
                        bleFrame++
                    } else {
                        bleScanStarted = false
                        // When the device is unreachable, the off icon replaces the animation and
                        // the next reachable state starts again from frame 0.
                        binding.bleIcon.setImageResource(R.drawable.ic_p3_ble_off)
                    }
                } else {
                    binding.bleIcon.setImageDrawable(null)
                }
                // Nearby counts only while the tracker is offline. Being nearby while online
                // instead sets needPerfectIfNotAtSafeZone.
                val isNearBy = trackerExtras.isNearBy && !isOnline
                val needPerfectIfNotAtSafeZone = trackerExtras.isNearBy && isOnline
                // A nearby tracker is never treated as having a good fix; otherwise the
                // GPS-location flag decides.
                val isPerfect = if (isNearBy) {
                    false
                } else {
                    trackerExtras.isGpsLocation
                }
                binding.gpsStatusText.apply {
                    // Selected state is what lets a TextView run a marquee when its layout asks
                    // for marquee ellipsizing.
                    isSelected = true
                }

                val gpsStatusText: String
                // Every branch assigns gpsStatusText exactly once before returning. Nearby returns
                // false with the near-by text. A tracker below TR3 or one without an SSID returns
                // false with good or poor text based on the GPS fix. Otherwise the block returns
                // true whether or not a zone matched, showing either the zone name or the SSID.
                val isAtSafeZone = run {
                    if (isNearBy) {
                        gpsStatusText = getString2(R.string.text_locate_near_by)
                        return@run false
                    }
                    val ssid = trackerExtras.wifiAccessPointSsid
                    if (!trackerExtras.isTR3OrAbove ||
                        ssid.isNullOrEmpty()
                    ) {
                        gpsStatusText = if (isPerfect) {
                            getString2(R.string.text_locate_good)
                        } else {
                            getString2(R.string.text_locate_poor)
                        }
                        return@run false
                    }
                    // 当 pet 是 inviteePet 时，需要考虑 oid
                    val safeZones = if (record is InviteePetRecord) {
                        // Invitee pets read the owner's zones through the invitee manager keyed by
                        // oid, while own pets use the user's records. Both lists are then narrowed
                        // to the zone ids linked to this pet.
                        user.getInviteeSafeZoneManager().getSafeZones(record.oid).values
                    } else {
                        user.safeZoneRecords
                    }.filter {
                        record.safeZones.contains(it.sid)
                    }
                    // A zone matches only if it is enabled, lists a Wi-Fi MAC equal to the
                    // tracker's access point ignoring case, and contains the tracker position. The
                    // first match wins.
                    val safeZone = safeZones.firstOrNull {
                        it.isEnable && it.wifis.any {
                            it.mac.equals(trackerExtras.wifiAccessPointMac, true)
                        } && it.isLatLngInside(
                            trackerExtras.position
                        )
                    }
                    gpsStatusText = if (safeZone == null) {
                        String.format(getString2(R.string.near_location_format), ssid)
                    } else {
                        String.format(getString2(R.string.at_safety_zone), safeZone.name)
                    }
                    return@run true
                }

                // Text is reassigned only when it changes, because setting it on every 300 ms tick
                // would request layout and restart any marquee scroll.
                if (gpsStatusText != binding.gpsStatusText.text) {
                    binding.gpsStatusText.text = gpsStatusText
                }

                // The cast throws if the resource is not a gradient shape.
                val gradientDrawable =
                    getDrawableRes(R.drawable.bg_colorful_round_max) as GradientDrawable

                // Color precedence is nearby, then offline, then good (GPS fix or safe zone), then
                // weak. The last condition always holds once it is reached, since isPerfect is
                // false there.
                if (isNearBy) {
                    binding.gpsStatusText.setTextColor(themedNearByColor)
                    gradientDrawable.setColor(themedNearByBgColor)
                } else if (isOnline.not()) {
                    binding.gpsStatusText.setTextColor(offlineColor)
                    gradientDrawable.setColor(offlineBGColor)
                } else if (isPerfect || isAtSafeZone) {
                    binding.gpsStatusText.setTextColor(themedGoodColor)
                    gradientDrawable.setColor(themedGoodBgColor)
                } else if (isPerfect.not() || needPerfectIfNotAtSafeZone) {
                    binding.gpsStatusText.setTextColor(themedWeakColor)
                    gradientDrawable.setColor(themedWeakBgColor)
                }
                binding.gpsStatusLayout.background = gradientDrawable
                // 绑定时间颜色、文本、背景
                val utcDateSecond = trackerExtras.utcDateSecond
                var timeTextColor: Int
                var timeBackgroundColor: Int
                // A non-positive timestamp is treated as unknown and shows N/A in very-poor
                // colors.
                if (utcDateSecond <= 0) {
                    binding.timeStatusText.text = getString2(R.string.na)
                    timeTextColor = themedVeryPoorColor
                    timeBackgroundColor = themedVeryPoorBgColor
                } else {
                    // The absolute difference is taken, so a timestamp ahead of the device clock
                    // is aged the same way as one behind it.
                    val intervalSec =
                        abs((System.currentTimeMillis() / 1000) - utcDateSecond).toInt()
                    // Traced examples: 3 s gives the within-5-seconds text in good colors, 45 s
                    // gives the plural with 45 in good colors, 90 s gives 1 minute in weak colors,
                    // and 7,200 s gives 2 hours in poor colors. Integer division keeps up to
                    // 89,999 s at hour 24, which is still poor; 90,000 s gives hour 25 and the
                    // over-24-hours text in very-poor colors.
                    when {
                        intervalSec <= 5 -> {
                            timeTextColor = themedGoodColor
                            timeBackgroundColor = themedGoodBgColor
                            binding.timeStatusText.text =
                                getString2(R.string.intervals_in_5_second)
                        }

                        intervalSec < 60 -> {
                            timeTextColor = themedGoodColor
                            timeBackgroundColor = themedGoodBgColor
                            binding.timeStatusText.text = getQuantityString(
                                R.plurals.intervals_in_1_min,
                                intervalSec,
                                intervalSec
                            )
                        }

                        else -> {
                            val intervalMin = intervalSec / 60
                            val intervalHour = intervalMin / 60
                            when {
                                intervalHour < 1 -> {
                                    timeTextColor = themedWeakColor
                                    timeBackgroundColor = themedWeakBgColor
                                    binding.timeStatusText.text = getQuantityString(
                                        R.plurals.intervals_in_1_hour,
                                        intervalMin,
                                        intervalMin
                                    )
                                }

                                intervalHour <= 24 -> {
                                    timeTextColor = themedPoorColor
                                    timeBackgroundColor = themedPoorBgColor
                                    binding.timeStatusText.text = getQuantityString(
                                        R.plurals.intervals_in_1_day,
                                        intervalHour,
                                        intervalHour
                                    )
                                }

                                else -> {
                                    timeTextColor = themedVeryPoorColor
                                    timeBackgroundColor = themedVeryPoorBgColor
                                    binding.timeStatusText.text =
                                        getString2(R.string.intervals_over_24_hour)
                                }
                            }
                        }
                    }
                }
                // Nearby and offline override only the age colors; the age text computed above is
                // kept.
                if (isNearBy) {
                    timeTextColor = themedNearByColor
                    timeBackgroundColor = themedNearByBgColor
                } else if (isOnline.not()) {
                    timeTextColor = offlineColor
                    timeBackgroundColor = offlineBGColor
                }
                val timeGradientDrawable =
                    getDrawableRes(R.drawable.bg_colorful_round_max) as GradientDrawable
                timeGradientDrawable.setColor(timeBackgroundColor)
                binding.timeStatusText.setTextColor(timeTextColor)
                binding.timeStatusLayout.background = timeGradientDrawable

                // 网络状态 和 电池
                if (trackerExtras.isWifiPasswordError &&
                    DeviceModel.isTr3(record.deviceModel())
                ) {
                    // Signal icon precedence is a Wi-Fi password error (TR3 model only), then
                    // offline, then Wi-Fi bars for TR3-or-above trackers with networkType above 0,
                    // and otherwise GSM bars. Both kinds of bars come from signalLevel.
                    binding.signalIcon.setImageResource(SignalDrawable.getWifiErrorIcon())
                } else if (isOnline.not()) {
                    binding.signalIcon.setImageResource(SignalDrawable.getGsmOfflineIcon())
                } else if (record.isTR3OrAbove() &&
                    trackerExtras.networkType > 0
                ) {
                    val drawable = getDrawableRes(
                        SignalDrawable.getWifiIcon(trackerExtras.signalLevel)
                    )
                    binding.signalIcon.setImageDrawable(drawable)
                } else {
                    val drawable = getDrawableRes(
                        SignalDrawable.getGsmIcon(trackerExtras.signalLevel)
                    )
                    binding.signalIcon.setImageDrawable(drawable)
                }
                val powerLevel = trackerExtras.powerLevel
                if (record.isTR3OrAbove() &&
                    powerLevel != -1
                ) {
                    // The %3d format pads to width three, so 5 becomes "  5%" and 100 becomes
                    // "100%". A powerLevel of -1, or a tracker below TR3, clears the text.
                    binding.powerStatusText.text = String.format("%3d%%", powerLevel)
                } else {
                    binding.powerStatusText.text = ""
                }

            }
            // These lines run for every record, with or without a tracker, on both full and tick
            // binds.
            binding.petNameText.text = record.name
            binding.petNameText.setTextColor(darkUtils.getTextPrimaryColor())
            // In light mode the power text uses the fixed grey parsed above rather than a theme
            // resource.
            binding.powerStatusText.setTextColor(if (isDark) textColorDark else colorPowerTextOnLight)
            binding.familyCareIcon.visibility =
                if (record.isInviteePet) View.VISIBLE else View.GONE
        }

        /**
         * The add-pet layout does not have the pet-card ids, so views are looked up directly here.
         * The icon and label are optional, but v_selected and ll_addpet must exist.
         */
        fun bindAppend() {
            ShadowDrawable.setShadowDrawable(
                view.findViewById(R.id.v_selected),
                getDarkUtils().getCardColor(),
                appDpToPx(10f),
                getColor2(R.color.text_shadow),
                appDpToPx(4f),
                0,
                appDpToPx(0f),
            )
            view.findViewById<ImageView>(R.id.iv_app_new_pet)?.apply {
                setTint(getDarkUtils().getArrowColor())
            }
            view.findViewById<TextView>(R.id.tv_app_new_pet)?.apply {
                setTextColor(getDarkUtils().getTextSecondaryColor())
            }
            view.findViewById<View>(R.id.ll_addpet).onClick {
                onAppendClick?.invoke()
            }
        }

        fun bindItem(pet: BasePetRecord) {
            // Running the previous teardown first means rebinding the same holder never leaves two
            // refresh loops updating one card.
            recycle()
            binding.petInfoLayout.onClick {
                // A negative position means the holder is no longer bound to an item or is
                // awaiting a layout pass, so the click is dropped rather than reporting a bad
                // index.
                if (adapterPosition < 0) {
                    return@onClick
                }
                onItemClick?.invoke(pet, adapterPosition)
            }
            val isInitBindPetInfo = true
            bindPet(pet, isInitBindPetInfo)

            // 每 300ms 刷新一次卡片状态，选择中时暂停
            val job = getScope().launch {
                while (isActive) {
                    if (selecting) {
                        delay(300L)
                        continue
                    }
                    delay(300)
                    bindPet(pet, false)
                }
            }
            // The lambda removes itself from the shared set, stops the refresh job, and releases
            // resources held by the custom views. It is replaced each time bindItem runs.
            onRecycle = {
                removeOnRecycle(this@NeoPetSelectedCardAdapter.getCallbacks(), onRecycle)
                job.cancel()
                binding.trackerPower.dispose()
                binding.trackerFunctions.dispose()
                binding.petHeader.clearPet()
            }
            // Registering the lambda in the adapter's callback set lets ClearAdapterImpl reach
            // holders that are still bound.
            addOnRecycle(this@NeoPetSelectedCardAdapter.getCallbacks(), onRecycle)
        }
    }

    //endregion

    //region 内部类
    class RvItemBindViewBinding(
        private val rootView: View,
    ) {
        /**
         * Each lookup is assigned to a non-null property, so a layout missing any of these ids
         * throws a NullPointerException when the binding is first built.
         */
        val selectedView: View = rootView.findViewById(R.id.v_selected)
        val petInfoLayout: ConstraintLayout = rootView.findViewById(R.id.cl_pet_info)
        val selectedIcon: ImageView = rootView.findViewById(R.id.iv_selected)
        val petHeader: PetCardHeader = rootView.findViewById(R.id.iv_pet_header)
        val gpsStatusText: TextView = rootView.findViewById(R.id.tv_gps_status)
        val powerStatusText: TextView = rootView.findViewById(R.id.tv_power_status)
        val timeStatusText: TextView = rootView.findViewById(R.id.tv_time_status)
        val petNameText: TextView = rootView.findViewById(R.id.tv_pet_name)
        val trackerPower: TrackerPowerView = rootView.findViewById(R.id.v_tracker_power)
        val trackerFunctions: TrackerFunctionListView = rootView.findViewById(R.id.v_tracker_function_view)
        val gpsStatusLayout: FrameLayout = rootView.findViewById(R.id.fl_gps_status)
        val timeStatusLayout: FrameLayout = rootView.findViewById(R.id.fl_time_status)
        val signalIcon: ImageView = rootView.findViewById(R.id.iv_signal_status)
        val bleIcon: ImageView = rootView.findViewById(R.id.iv_ble)
        val familyCareIcon: ImageView = rootView.findViewById(R.id.iv_family_pet_care)
    }
    //endregion


}
