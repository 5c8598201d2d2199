/*
 * Renders one pet's tracker state into a card view and, on a timer, hands a snapshot of that card
 * to a caller-supplied listener along with the pet's position and an anchor point.
 * setDataUpdateListener starts a loop that runs once per second on a background coroutine scope.
 * On each tick, while visible is true and the record has tracker extras, the loop may reload the
 * avatar. It then calls applyLocation, which rebinds the views through refreshCard and passes a
 * bitmap of the root view to the listener. The flags selected, expanded, visible and cornerIndex
 * are read on every tick and choose the background, its mirroring, the card size and the anchor,
 * and both the tick body and release hold the instance lock. The companion object holds the card
 * sizes, the per-corner sign tables and static bind helpers, and its rectangle methods place the
 * card around a map point.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.interfaces.FunctionValue
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewPetCardBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getQuantityString
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringForLocale
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.tint
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.view.P3PowerIcon
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Wraps one pet record for the card's lifetime; the loop started by setDataUpdateListener keeps
 * running until release or a later setDataUpdateListener call cancels its scope.
 */
class PetCardView(private val pet: BasePetRecord) {

    /**
     * Read on each tick by refreshCard to pick the selected or plain background drawable, so a
     * change shows on the next tick.
     */
    var selected = false

    /**
     * Switches refreshCard between the full status layout and the collapsed one, and also selects
     * the width in getAdjustedCardWidth and the ratios used for the anchor in applyLocation.
     */
    var expanded = false

    /**
     * Gates the whole tick body and the listener call: while false, no rebinding, avatar reload or
     * refreshCounter counting happens.
     */
    var visible = false
    /**
     * Index into expandedCornerScales, collapsedCornerScales and anchorOffsets, so it must stay
     * within CORNER_0..CORNER_3; any other value throws ArrayIndexOutOfBoundsException on the next
     * read.
     */
    var cornerIndex = CORNER_0

    private var refreshCounter = -1  //用于记录头像未加载成功后跑了多少个数据update刷新事件,达到20个额外刷新头像

    /**
     * Count of bindPowerStatus calls since the charging frame last advanced; bindPowerStatus reads
     * and writes it through a FunctionValue, so the animation state is kept per card.
     */
    private var chargendex = 0

    /**
     * Current charging animation frame kept by bindPowerStatus; -1 means no animation is running,
     * so the next charging call restarts the cycle.
     */
    private var chargeStatus = -1


    /**
     * Owns the polling coroutine; null while no loop has been started or after cancelJob.
     */
    private var scope: CoroutineScope? = null

    /**
     * Cancelling the scope stops the loop at its next suspension point; clearing the field lets
     * setDataUpdateListener start a fresh scope.
     */
    private fun cancelJob() {
        scope?.cancel()
        scope = null
    }

    /**
     * Takes the same lock as the tick body, so cancellation and avatar release cannot interleave
     * with the locked part of a tick that is rebinding views.
     */
    fun release(){
        synchronized(this) {
            cancelJob()
            viewBinding.ivPetHeader.release()
        }
    }

    /**
     * 获取实际保留尺寸
     */
    fun getCardRect(map: IMap, latlng: ILatLng): RectF {
        // The latlng's screen point is one corner of the rect, and the corner's sign pair picks
        // the direction of the opposite corner; for CORNER_2 (-1,-1), tx = sx - width and ty = sy
        // + height, so the rect extends left and down, and min/max normalise it to left<right,
        // top<bottom.
        val point = map.projection.toScreenLocation2(latlng)
        val scale = collapsedCornerScales[cornerIndex]
        val sx = point.x.toFloat()
        val tx = sx + getAdjustedCardWidth() * scale.x
        val sy = point.y.toFloat()
        val ty = sy - getAdjustedCardHeight() * scale.y
        return RectF(
            min(sx, tx),
            min(sy, ty),
            max(sx, tx),
            max(sy, ty)
        )
    }

    /**
     * 根据情况微调保留矩形
     */
    fun getAdjustedCardRect(map: IMap, latlng: ILatLng): RectF {
        // Keeps the same vertical span as getCardRect, but narrows the horizontal extent to
        // badgeWidth.
        val point = map.projection.toScreenLocation2(latlng)
        val scale = collapsedCornerScales[cornerIndex]
        val sx = point.x.toFloat()
        val tx = sx + getAdjustedCardWidth() * scale.x
        val sy = point.y.toFloat()
        val ty = sy - getAdjustedCardHeight() * scale.y
        //如果实际进行了水平翻转
        if (tx > sx) {
            //偏移后的坐标点
            val x0 = sx - cardExpandWidth.value * expandedPadRatio
            return RectF(
                x0,
                min(sy, ty),
                x0 + badgeWidth,
                max(sy, ty)
            )
        }
        // For a negative x sign, tx is the left end (sx minus the adjusted width), and the strip
        // starts there.
        return RectF(
            tx,
            min(sy, ty),
            tx + badgeWidth,
            max(sy, ty)
        )
    }

    /**
     * Inflated on first access from the application context with no parent; the tick loop, release
     * and captureBitmap all share this single view tree.
     */
    private val viewBinding: ViewPetCardBinding by lazy {
        ViewPetCardBinding.inflate(
            getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        )
    }

    /**
     * Rebinds the views first so the captured bitmap reflects the current state; with no position,
     * the views are still rebound but the listener is skipped.
     */
    private fun applyLocation(extras: TrackerExtras, function: (BasePetRecord, Bitmap, ILatLng,PointF) -> Unit) {
        refreshCard()
        extras.position?.let {
            // The anchor is the corner offset shifted by the padding and height fractions, taken
            // as absolute values; for example, expanded at CORNER_0 with offset (0,-1) gives
            // (0.0395, |0.0722 - 1| = 0.9278), and at CORNER_2 with (-1,0) gives (0.9605, 0.0722).
            val point = anchorOffsets[cornerIndex]
            val anchor = if (expanded) {
                PointF(abs(expandedPadRatio + point.x), abs(heightRatio + point.y))
            } else {
                PointF(abs(collapsedPadRatio + point.x), abs(collapsedOffsetY + point.y))
            }
            if (visible) {
                function.invoke(pet, captureBitmap(), it,anchor)
            }
        }
    }

    /**
     * Replaces any running loop, then polls once per PERIOD_MS on Dispatchers.Default, so the
     * listener is invoked from that background thread with the pet, a bitmap of the card, its
     * position and the anchor.
     */
    fun setDataUpdateListener(onDataUpdateListener: ((BasePetRecord, Bitmap, ILatLng,PointF) -> Unit)) {
        cancelJob()
        scope = CoroutineScope(Job() + Dispatchers.Default)
        // These locals persist across ticks as the last seen sign key and online state; isOnline
        // starts as null, so the first comparison always differs and the avatar loads on the first
        // visible tick.
        var imgSignKey: String? = pet.imageSignKey
        var isOnline: Boolean? = null
        var needRefreshHeader = true
        scope?.launch {
            while (isActive) {
                try {
                    // The instance lock keeps release from running during this body; the delay
                    // must stay outside it because a synchronized block cannot suspend.
                    synchronized(this@PetCardView) { if (visible && isActive) {
                        pet.trackerExtras?.let {
                            //宠物图片标识或者宠物在线状态发生变化,刷新一次头像
                            if (pet.imageSignKey != imgSignKey ||
                                isOnline != it.isOnline()
                            ) {
                                needRefreshHeader = true
                                isOnline = it.isOnline()
                                imgSignKey = pet.imageSignKey
                            }
                            //头像连续20次刷新仍没加载出来,刷新一次
                            if (refreshCounter != -1) {
                                // Counts ticks only after a load has finished unsuccessfully,
                                // since the callback sets 0; at 20 it forces a reload and restarts
                                // from 0, while a successful load sets -1 and stops counting.
                                refreshCounter++
                                if (refreshCounter >= 20) {
                                    needRefreshHeader = true
                                    refreshCounter = 0
                                }
                            }
                            if (needRefreshHeader) {
                                // The completion callback checks ivPetHeader.loaded to decide
                                // whether the retry counter starts.
                                viewBinding.ivPetHeader.refreshFrom(
                                    pet,
                                    isOnline == true
                                ) {
                                    //头像加载结束,未加载成功则开始计数
                                    refreshCounter = if (viewBinding.ivPetHeader.loaded) -1 else 0
                                }
                                needRefreshHeader = false
                                // Both branches rebind and report the location; only the avatar
                                // reload differs.
                                applyLocation(it, onDataUpdateListener)
                            } else {
                                applyLocation(it, onDataUpdateListener)
                            }
                        }
                    } }
                    delay(PERIOD_MS)
                } catch (e: Throwable) {
                    // CancellationException is caught too but not logged, and the following delay
                    // in the cancelled coroutine throws again, which ends the loop; any other
                    // error is logged and the loop retries after RETRY_PERIOD_MS.
                    if (e !is CancellationException)
                        Logger.t(TAG).d(Log.getStackTraceString(e))
                    delay(RETRY_PERIOD_MS)
                }
            }
        }
    }

    /**
     * Does nothing when the record has no tracker extras. Expanded cards show and bind every
     * status view; collapsed cards hide them and keep the mirrored background.
     */
    private fun refreshCard() {
        pet.trackerExtras?.let {
            if (expanded) {
                val online = it.isOnline()
                viewBinding.ivBg.setImageResource(
                    if (selected)
                        R.drawable.ic_pet_expand_card_selected
                    else
                        R.drawable.ic_pet_expand_card
                )
                // Mirrors the background by the corner's sign pair; for example, CORNER_1 (-1,1)
                // flips it horizontally only.
                val point = expandedCornerScales[cornerIndex]
                viewBinding.ivBg.scaleX = point.x.toFloat()
                viewBinding.ivBg.scaleY = point.y.toFloat()
                bindPetName(viewBinding.tvPetName, pet.name, it.isOnline())
                bindSignalStatus(
                    viewBinding.ivSignalStatus,
                    pet.isTR3OrAbove(),
                    it.networkType,
                    it.signalLevel,
                    it.isBluetoothLocation()
                )
                // The two FunctionValue objects give the static binder read and write access to
                // this card's chargeStatus and chargendex, so animation frames carry over between
                // ticks.
                bindPowerStatus(
                    viewBinding.ivPowerStatus,
                    viewBinding.ivP3PowerStatus,
                    pet.isTR3OrAbove(),
                    it.power,
                    pet.isPowerSavingMode(),
                    it.isOnline(),
                    object : FunctionValue<Int> {
                        override fun get(): Int {
                            return chargeStatus
                        }

                        override fun set(o: Int) {
                            chargeStatus = o
                        }

                    },
                    object : FunctionValue<Int> {
                        override fun get(): Int {
                            return chargendex
                        }

                        override fun set(o: Int) {
                            chargendex = o
                        }

                    }
                )
                bindLocateStatus(
                    viewBinding.ivIcLocateStatus,
                    viewBinding.tvLocateStatus,
                    it.isGpsLocation(),
                    it.isOnline(),
                )
                bindWaitTime(
                    viewBinding.ivIcWaitTime,
                    viewBinding.tvWaitTime,
                    it.utcDateSecond,
                    it.isOnline()
                )
            } else {
                viewBinding.ivBg.setImageResource(
                    if (selected)
                        R.drawable.ic_pet_collapse_card_selected
                    else
                        R.drawable.ic_pet_collapse_card
                )
                val point = collapsedCornerScales[cornerIndex]
                viewBinding.ivBg.scaleX = point.x.toFloat()
                viewBinding.ivBg.scaleY = point.y.toFloat()
                // GONE removes these views from layout, so they take no space in the collapsed
                // card's bitmap.
                viewBinding.tvPetName.visibility = HIDDEN_VISIBILITY
                viewBinding.ivSignalStatus.visibility = HIDDEN_VISIBILITY
                viewBinding.ivPowerStatus.visibility = HIDDEN_VISIBILITY
                viewBinding.ivP3PowerStatus.visibility = HIDDEN_VISIBILITY
                viewBinding.ivIcLocateStatus.visibility = HIDDEN_VISIBILITY
                viewBinding.tvLocateStatus.visibility = HIDDEN_VISIBILITY
                viewBinding.ivIcWaitTime.visibility = HIDDEN_VISIBILITY
                viewBinding.tvWaitTime.visibility = HIDDEN_VISIBILITY
            }
        }
    }

    private fun captureBitmap(): Bitmap {
        return viewBinding.root.toBitmap()
    }

    /**
     * Card height minus the heightRatio fraction; an 87.67 dp card loses about 6.33 dp and counts
     * as about 81.33 dp.
     */
    fun getAdjustedCardHeight(): Float {
        return cardHeight.value * (1 - heightRatio)
    }

    /**
     * Card width for the current state minus its pad fraction: expanded 177 dp × (1 - 0.0395) ≈
     * 170 dp, and collapsed 88.67 dp × (1 - 0.0789) ≈ 81.67 dp, so 7 dp is trimmed in both cases.
     */
    fun getAdjustedCardWidth(): Float {
        return (if (expanded) {
            cardExpandWidth.value
        } else {
            cardCollapseWidth.value
        }) * (1 -
                if (expanded) {
                    expandedPadRatio
                } else {
                    collapsedPadRatio
                })
    }

    companion object {
        /**
         * MIN_STEP and UNIT_STEP are getters without backing fields, so they return 1000 and 1
         * even though these initialisers run before their declarations; both periods come to 1000
         * ms.
         */
        private val PERIOD_MS = MIN_STEP * UNIT_STEP
        private val RETRY_PERIOD_MS = MIN_STEP * UNIT_STEP
        private val MIN_STEP get() = 1000L
        private val UNIT_STEP get() = 1L
        const val TAG = "PetCardView"
        //右下角
        const val CORNER_0 = 0
        //左下角
        const val CORNER_1 = 1
        //左上角
        const val CORNER_2 = 2
        //右上角
        const val CORNER_3 = 3
        private const val HIDDEN_VISIBILITY = View.GONE

        /**
         * Sign pairs per corner, applied as scaleX/scaleY to mirror the background and as
         * width/height directions in getCardRect; the array order must match the CORNER_
         * constants.
         */
        private val expandedCornerScales =
            arrayOf(
                Point(1, 1), //右下角
                Point(-1, 1), //左下角
                Point(-1, -1), //左上角
                Point(1, -1), //右上角
            )
        val collapsedCornerScales =
            arrayOf(
                Point(1, 1), //右下角
                Point(-1, 1), //左下角
                Point(-1, -1), //左上角
                Point(1, -1), //右上角
            )
        /**
         * Per-corner offsets added to the pad and height fractions in applyLocation before taking
         * absolute values.
         */
        val anchorOffsets =
            arrayOf(
                Point(0, -1), //右下角
                Point(-1, -1), //左下角
                Point(-1, 0), //左上角
                Point(0, 0), //右上角
            )

        /**
         * Fractions of card width or height: 7 dp of the 177 dp expanded width, 7 dp of the 88.67
         * dp collapsed width, and about 6.33 dp of the 87.67 dp height.
         */
        private const val expandedPadRatio = 0.03954802f // padding/width
        private const val heightRatio = 0.07224335f
        const val collapsedPadRatio = 0.07894736842105263f
        const val collapsedOffsetY = 0.07224335f


        /**
         * Converted to pixels on first use and cached; appDpToPx yields an Int, so every size is a
         * whole number of pixels.
         */
        private val cardHeight = lazy { appDpToPx(87.666664f) }
        private val cardCollapseWidth = lazy { appDpToPx(88.666664f) }
        private val cardExpandWidth = lazy { appDpToPx(177f) }

        fun getCardExpandWidth(): Float = cardExpandWidth.value.toFloat()
        /**
         * Unlike the lazy sizes, this value is recomputed on every read.
         */
        private val badgeWidth get() = appDpToPx(73f)
        private val cardPadding = lazy { appDpToPx(9f) }

        fun cardHeight(): Int = cardHeight.value

        /**
         * The card's inset on each side, the cardPadding that lays out its content.
         */
        fun cardMargin(): Int = cardPadding.value
        /**
         * Offline colour shared by the name, locate, wait-time and power binders.
         */
        private val offLineColor = lazy {
            getColor2(R.color.colorIconDisable)
        }


        //缓存资源
        private val powerIcons = arrayOf(
            R.drawable.ic_power_0,
            R.drawable.ic_power_1,
            R.drawable.ic_power_2,
            R.drawable.ic_power_3,
        )
        /**
         * Indexed directly by power level 0..3 or by charging frame 1..3; both this array and
         * powerIcons use the same level-0 icon.
         */
        private val powerSaveIcons = arrayOf(
            R.drawable.ic_power_0,
            R.drawable.ic_power_save_1,
            R.drawable.ic_power_save_2,
            R.drawable.ic_power_save_3,
        )
        /**
         * Indexed by signal level, so levels must be 0..4.
         */
        private val gsmSignalIcons = arrayOf(
            R.drawable.ic_gsm_0,
            R.drawable.ic_gsm_1,
            R.drawable.ic_gsm_2,
            R.drawable.ic_gsm_3,
            R.drawable.ic_gsm_4,
        )
        private val wifiSignalIcons = arrayOf(
            R.drawable.ic_wifi_0,
            R.drawable.ic_wifi_1,
            R.drawable.ic_wifi_2,
            R.drawable.ic_wifi_3,
            R.drawable.ic_wifi_4,
        )

        /**
         * 原始尺寸
         */
        @JvmStatic
        fun getCornerRects(positon: PointF, expand: Boolean): LinkedHashMap<Int, RectF> {
            //原始尺寸
            val w = (if (expand) cardExpandWidth.value else cardCollapseWidth.value)
            // Uses the raw card size with no padding trimmed; the four rects sit right-above,
            // left-above, left-below and right-below of the position, in that insertion order. For
            // example, position (100, 500) with width W and height H gives CORNER_0 = (100, 500-H,
            // 100+W, 500).
            val width = w.toFloat()
            val sX = positon.x
            val tX = width + sX
            val sY = positon.y
            val tY = sY - cardHeight.value
            return linkedMapOf(
                CORNER_0 to RectF(sX, tY, tX, sY),
                CORNER_1 to RectF(sX - width, tY, sX, sY),
                CORNER_2 to RectF(sX - width, sY, sX, sY + cardHeight.value),
                CORNER_3 to RectF(sX, sY, tX, sY + cardHeight.value)
            )
        }

        /**
         * Shows both views and colours them good when the location came from GPS and fair
         * otherwise; an offline pet gets the offline colour for text and badge alike, and debug
         * builds show the English string.
         */
        @JvmStatic
        fun bindLocateStatus(
            gpsView: ImageView,
            gpsTextView: TextView,
            isGpsLocation: Boolean,
            online: Boolean
        ) {
            gpsView.visibility = View.VISIBLE
            gpsTextView.visibility = View.VISIBLE
            // The resource must be a GradientDrawable or the cast throws ClassCastException;
            // setColor below changes the colour of the returned instance.
            val drawable = (getDrawableRes(R.drawable.bg_card_locate) as GradientDrawable)
            val color: Int
            if (isGpsLocation) {
                color = getColor2(R.color.locate_good)
                gpsTextView.text =
                    if (isDebugBuild())
                        getStringForLocale(R.string.text_locate_good, Locale.ENGLISH) else
                        getString2(R.string.text_locate_good)
            } else {
                color = getColor2(R.color.locate_fair)
                gpsTextView.text =
                    if (isDebugBuild())
                        getStringForLocale(R.string.text_locate_poor, Locale.ENGLISH) else
                        getString2(R.string.text_locate_poor)
            }
            val textColor = if (online) color else offLineColor.value
            gpsTextView.setTextColor(textColor)
            drawable.setColor(textColor)
            gpsView.background = drawable
        }

        @JvmStatic
        fun bindPetName(petNameView: TextView, name: String, online: Boolean) {
            petNameView.visibility = View.VISIBLE
            petNameView.text = name
            if (online) {
                petNameView.setTextColor(getColor2(R.color.colorTextPrimaryBlack))
            } else {
                petNameView.setTextColor(offLineColor.value)
            }
        }

        /**
         * Keeps a small animation state machine in the two FunctionValue cells across calls.
         * TR3-or-above devices use P3PowerIcon and treat power -1 as charging, while older devices
         * take an icon from the arrays and treat power 5 as charging; a non-charging level other
         * than 0 resets chargeStatus to -1.
         */
        @JvmStatic
        fun bindPowerStatus(
            powerView: ImageView,
            p3powerView: P3PowerIcon,
            isTR3OrAbove: Boolean,
            power: Int,
            saveMode: Boolean,
            online: Boolean,
            chargeStatus: FunctionValue<Int>,
            chargendex: FunctionValue<Int>
        ) {
            if (isTR3OrAbove) {
                powerView.visibility = View.INVISIBLE
                p3powerView.visibility = View.VISIBLE
                // Charging starts from -1, sets the frame to 1 and advances it at once, so
                // successive calls give 2, 3, …, 100, then 1 again.
                if (power == -1) {
                    if (chargeStatus.get() == -1) {
                        chargendex.set(0)
                        chargeStatus.set(1)
                    }
                    // With UNIT_STEP of 1, this test is true on every call, so the frame advances
                    // once per tick and chargendex ends each call at 1.
                    if (chargendex.get().toLong() % UNIT_STEP == 0L) {
                        chargendex.set(0)
                        chargeStatus.set(chargeStatus.get() % 100 + 1)
                    }
                    chargendex.set(chargendex.get() + 1)
                    // power is -1 here, so the last argument is always true.
                    p3powerView.updatePower(chargeStatus.get(), online, saveMode, true, power != 0 || chargeStatus.get() % 2 == 0)
                } else {
                    if (power != 0) {
                        chargeStatus.set(-1)
                    } else {
                        // At power 0 the frame alternates 1, 2, 1, 2…, so the last argument passed
                        // below is true on every other call.
                        if (chargeStatus.get() == -1) {
                            chargendex.set(0)
                            chargeStatus.set(0)
                        }
                        if (chargendex.get().toLong() % UNIT_STEP == 0L) {
                            chargendex.set(0)
                            chargeStatus.set(chargeStatus.get() % 2 + 1)
                        }
                        chargendex.set(chargendex.get() + 1)
                    }
                    p3powerView.updatePower(power, online, saveMode, false, power != 0 || chargeStatus.get() % 2 == 0)
                }
            } else {
                p3powerView.visibility = View.INVISIBLE
                powerView.visibility = View.VISIBLE

                val isPowerSaveMode by lazy { saveMode }

                // Levels 0..3 map straight to an icon, 5 steps through charging frames, and any
                // other value clears the image.
                val drawable = when (power) {
                    0, 1, 2, 3 -> {
                        if (power != 0) {
                            chargeStatus.set(-1)
                        }
                        getDrawableRes(
                            if (isPowerSaveMode)
                                powerSaveIcons[power]
                            else
                                powerIcons[power]
                        )
                    }
                    // The frame starts at 1, advances at once to 2, then cycles 3, 1, 2, 3…, so it
                    // indexes icons 1..3 and the level-0 icon is not used while charging.
                    5 -> {
                        if (chargeStatus.get() == -1) {
                            chargendex.set(0)
                            chargeStatus.set(1)
                        }
                        if (chargendex.get().toLong() % UNIT_STEP == 0L) {
                            chargendex.set(0)
                            chargeStatus.set(chargeStatus.get() % 3 + 1)
                        }
                        getDrawableRes(
                            if (isPowerSaveMode)
                                powerSaveIcons[chargeStatus.get()]
                            else
                                powerIcons[chargeStatus.get()]
                        ).also { chargendex.set(chargendex.get() + 1) }
                    }
                    else -> null
                }
                // Offline icons are passed through tint with the offline colour; a null drawable
                // stays null and clears the view.
                powerView.setImageDrawable(
                    if (online)
                        drawable
                    else
                        drawable?.tint(offLineColor.value)
                )
            }
        }

        @JvmStatic
        fun bindSignalStatus(
            signalView: ImageView,
            isTR3OrAbove: Boolean,
            networkStatus: Int,
            signalevel: Int,
            isBluetooth: Boolean
        ) {
            signalView.visibility = View.VISIBLE
            //Wifi 定位的时候显示Wifi
            if (isTR3OrAbove && networkStatus > 0
            ) {
                // TR3-or-above devices with a positive network type show the wifi set, and all
                // others show the GSM set; the signal level indexes the chosen array directly.
                signalView.setImageDrawable(
                    getDrawableRes(
                        wifiSignalIcons[signalevel]
                    )
                )
            } else {
                signalView.setImageDrawable(
                    getDrawableRes(
                        gsmSignalIcons[signalevel]
                    )
                )
            }
        }

        /**
         * Colours the badge by how long ago utcDateSecond was, measured against the device clock;
         * because the difference is absolute, a future timestamp is bucketed like a past one.
         */
        fun bindWaitTime(
            timeView: View,
            timeTextView: TextView,
            utcDateSecond: Long,
            online: Boolean,
        ) {
            timeView.visibility = View.VISIBLE
            timeTextView.visibility = View.VISIBLE
            val drawable = (getDrawableRes(R.drawable.bg_card_locate) as GradientDrawable)
            val color: Int
            // Zero or negative timestamps mean there is no fix, so the N/A string is shown in the
            // very poor colour.
            if (utcDateSecond <= 0) {
                timeTextView.text = getString2(R.string.na)
                color = getColor2(R.color.locate_very_poor)
            } else {
                val seconds =
                    abs(System.currentTimeMillis() / 1000 - utcDateSecond).toInt()
                val minutes = seconds / 60
                val hours = minutes / 60
                // Buckets: 30 s gives the 1-minute plural with count 30, 150 s gives minutes 2 in
                // the fair colour, 7200 s gives hours 2 in the poor colour, and 90000 s gives
                // hours 25, past the 24-hour limit, in the very poor colour.
                when {
                    seconds <= 5 -> {
                        color = getColor2(R.color.locate_good)
                        timeTextView.text = getString2(R.string.intervals_in_5_second)
                    }
                    seconds < 60 -> {
                        color = getColor2(R.color.locate_good)
                        timeTextView.text = getQuantityString(
                            R.plurals.intervals_in_1_min,
                            seconds,
                            seconds
                        )
                    }
                    hours < 1 -> {
                        color = getColor2(R.color.locate_fair)
                        timeTextView.text = getQuantityString(
                            R.plurals.intervals_in_1_hour,
                            minutes,
                            minutes
                        )
                    }
                    hours <= 24 -> {
                        color = getColor2(R.color.locate_poor)
                        timeTextView.text =
                            getQuantityString(R.plurals.intervals_in_1_day, hours, hours)
                    }
                    else -> {
                        color = getColor2(R.color.locate_very_poor)
                        timeTextView.text = getString2(R.string.intervals_over_24_hour)
                    }
                }
            }
            // When offline, the offline colour replaces the freshness colour for both the text and
            // the badge.
            val textColor = if (online) color else offLineColor.value
            drawable.setColor(textColor)
            timeTextView.setTextColor(textColor)
            timeView.background = drawable
        }

    }
}
