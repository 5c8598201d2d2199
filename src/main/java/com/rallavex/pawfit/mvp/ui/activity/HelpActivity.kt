/*
 * Builds a help screen that shows sample battery, signal, location-status and button icons, and
 * styles them for light or dark theme. initContent sets helpTipV2 on the walk guide repository,
 * calls initView to fill the sample widgets with made-up pet records and start a coroutine that
 * animates the Bluetooth-on icon, then calls dispatchUpdate(true). onPostUpdate(isInit) applies
 * theme backgrounds to every tip group; when isInit is false it also rebinds the samples so their
 * theme-picked colors refresh. hasActivePet decides which sample tracker model is used and whether
 * the Wi-Fi, Bluetooth, nearby and at-home rows are shown. onRecycle disposes the five power
 * sample views.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.SignalDrawable
import com.rallavex.pawfit.databinding.ActivityHelpBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getQuantityString
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class HelpActivity : BaseSimpleActivity() {

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            // An explicit intent with no extras; the screen reads nothing from it.
            return Intent(context, HelpActivity::class.java)
        }

    }

    /**
     * Returned by getLayoutResId, while the shown content comes from the binding root returned by
     * createView.
     */
    private val layoutId = R.layout.activity_help

    /**
     * Inflated on first access, so createView, initView and onPostUpdate all work on the same view
     * tree.
     */
    private val binding by lazy { ActivityHelpBinding.inflate(layoutInflater) }

    /**
     * The animation loop in initView steps through this array modulo its size, so the frame count
     * can change without touching the loop.
     */
    private val p3BleOnDrawable by lazy {
        arrayOf(
            getDrawableRes(R.drawable.ic_p3_ble_scan_on_0),
            getDrawableRes(R.drawable.ic_p3_ble_scan_on_1),
            getDrawableRes(R.drawable.ic_p3_ble_scan_on_2)
        )
    }

    /**
     * Computed once when the activity object is built, from whichever user is current at that
     * moment; a null user or null pet list gives false. Pet changes made later do not affect this
     * screen while it lives.
     */
    private val hasActivePet: Boolean =
        AppUser.currentUser()?.allPets?.any { it.isTR3OrAbove() } ?: false

    private val textColorLight by lazy { getColor2(R.color.colorTextPrimaryBlack) }

    private val textColorDark by lazy { getColor2(R.color.colorTextPrimaryWhite) }

    private val colorPowerTextOnLight by lazy { Color.parseColor("#ff5d626d") }

    /**
     * Used as the dark-theme text color on the good, weak, poor and very poor chips; only the
     * nearby chip switches to white on dark.
     */
    private val textColorOnDark by lazy { getColor2(R.color.colorBackgroundBlack) }

    /**
     * Each location status has a foreground and background pair; the resolve helpers below pick
     * the light or dark entry of each pair.
     */
    private val goodColor by lazy { getColor2(R.color.locate_good) }

    private val weakColor by lazy { getColor2(R.color.locate_fair) }

    private val poorColor by lazy { getColor2(R.color.locate_poor) }

    private val veryPoorColor by lazy { getColor2(R.color.locate_very_poor) }

    private val offlineColor by lazy { getColor2(R.color.locate_offline) }

    private val nearByColor by lazy { getColor2(R.color.locate_near_by) }

    private val nearByColorOnDark by lazy { getColor2(R.color.white) }

    private val nearByBGColor by lazy { getColor2(R.color.background_locate_near_by) }

    private val nearByBGColorOnDark by lazy { getColor2(R.color.background_locate_near_by_on_dark) }

    private val goodBgColor by lazy { getColor2(R.color.background_locate_good) }

    private val goodBgColorOnDark by lazy { getColor2(R.color.background_locate_good_dark) }

    private val weakBGColor by lazy { getColor2(R.color.background_locate_fair) }

    private val weakBGColorOnDark by lazy { getColor2(R.color.background_locate_fair_dark) }

    private val poorBGColor by lazy { getColor2(R.color.background_locate_poor) }

    private val poorBGColorOnDark by lazy { getColor2(R.color.background_locate_poor_dark) }

    private val veryPoorBGColor by lazy { getColor2(R.color.background_locate_very_poor) }

    private val veryPoorBGColorOnDark by lazy { getColor2(R.color.background_locate_very_poor_dark) }

    private val offlineBGColor by lazy { getColor2(R.color.background_locate_offline) }

    /**
     * Each power row gets a made-up pet whose model and power drive how setPet draws it. The TR41
     * set uses 100, 20, -99, 20 and 0, and the TR2B set uses 3, 1, 5, 1 and 0, so the two models
     * take power on different scales. The saving row differs from the low row only by saveMode.
     */
    private fun bindPowerLevels() {
        if (hasActivePet) {
            layoutHelpInclude.vFullPower.setPet(createPetRecord(100, "TR41"), true)
            layoutHelpInclude.vLowPower.setPet(createPetRecord(20, "TR41"), true)
            layoutHelpInclude.vChargingPower.setPet(createPetRecord(-99, "TR41"), true)
            layoutHelpInclude.vSavingPower.setPet(createPetRecord(20, "TR41", true), true)
            layoutHelpInclude.vEmptyPower.setPet(createPetRecord(0, "TR41"), true)
        } else {
            layoutHelpInclude.vFullPower.setPet(createPetRecord(3, "TR2B"), true)
            layoutHelpInclude.vLowPower.setPet(createPetRecord(1, "TR2B"), true)
            layoutHelpInclude.vChargingPower.setPet(createPetRecord(5, "TR2B"), true)
            layoutHelpInclude.vSavingPower.setPet(createPetRecord(1, "TR2B", true), true)
            layoutHelpInclude.vEmptyPower.setPet(createPetRecord(0, "TR2B"), true)
        }
    }

    /**
     * Wi-Fi and Bluetooth-off icons are bound for every user, but initView hides their rows when
     * hasActivePet is false.
     */
    private fun bindSignalIcons() {
        layoutHelpInclude.vStrongSignal.setImageResource(SignalDrawable.getGsmIcon(4))
        layoutHelpInclude.vWeakSignal.setImageResource(SignalDrawable.getGsmIcon(0))
        layoutHelpInclude.vOfflineSignal.setImageResource(SignalDrawable.getGsmOfflineIcon())
        layoutHelpInclude.vWifiSignal.setImageResource(SignalDrawable.getWifiIcon(4))
        layoutHelpInclude.vBluetoothOff.setImageResource(R.drawable.ic_p3_ble_off)
    }

    /**
     * A getter, so each use reads the lazy binding; no view reference is held separately.
     */
    private val layoutHelpInclude get() = binding.layoutHelpInclude

    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        // The navigation icon closes the screen; no result is set.
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    /**
     * Power and signal samples are bound here, before the first onPostUpdate, so the theme pass
     * styles rows that already hold content.
     */
    private fun initView() {
        setupToolbar()
        bindPowerLevels()
        bindSignalIcons()
        // Captured by the coroutine below. Frame 0 is set synchronously so the icon shows before
        // the first 300 ms tick.
        var drawableIndex = 0
        layoutHelpInclude.vBluetoothOn.setImageDrawable(p3BleOnDrawable[drawableIndex])
        // cycle through the bluetooth scanning frames
        lifecycleScope.launchWhenCreated {
            while (isActive) {
                // With three frames the index runs 1, 2, 0, 1 and so on. lifecycleScope is
                // cancelled when the activity is destroyed, which ends the loop through isActive
                // and delay.
                drawableIndex = (drawableIndex + 1) % p3BleOnDrawable.size
                layoutHelpInclude.vBluetoothOn.setImageDrawable(
                    p3BleOnDrawable[drawableIndex]
                )
                delay(300)
            }
        }
        // Called again from onPostUpdate when isInit is false, because the chip colors it resolves
        // depend on the theme.
        bindLocateStatus()
        // These rows belong only to TR3-or-above trackers. onPostUpdate mirrors this check,
        // skipping their styling and giving the bottom rounding to the offline and time-ago rows
        // instead.
        if (!hasActivePet) {
            layoutHelpInclude.llWifiSignal.visibility = View.GONE
            layoutHelpInclude.llBluetoothOn.visibility = View.GONE
            layoutHelpInclude.llBluetoothOff.visibility = View.GONE
            layoutHelpInclude.llNearby.visibility = View.GONE
            layoutHelpInclude.llAtHome.visibility = View.GONE
        }
        layoutHelpInclude.fsLiveTrackerActive.time = 600L
        layoutHelpInclude.fsLiveTrackerActive.setStatus(4)
        layoutHelpInclude.fsLightWaiting.setStatus(2)

        // Hidden for every user, whatever hasActivePet is.
        binding.layoutHelpInclude.llTipMapType.visibility = View.GONE
    }

    /**
     * Builds a record that only feeds setPet. Only model, power and online are set, and every
     * sample is marked online.
     */
    private fun createPetRecord(power: Int, model: String, saveMode: Boolean = false): PetRecord {
        return PetRecord().apply {
            tracker = TrackerRecord().apply {
                trackerExtras = TrackerExtras().apply {
                    this.model = model
                    this.power = power
                    this.online = true
                }
            }
            // Set after the tracker, because the mode is kept on the tracker.
            isPowerSavingMode = saveMode
        }
    }

    /**
     * The title gets the plain theme background. The content gets a rounded top drawable, a
     * rounded bottom drawable, or a flat color for middle rows. If both flags are true, isTop
     * wins.
     */
    private fun styleTip(
        tipTitle: View,
        tipContent: TextView,
        isTop: Boolean = false,
        isBottom: Boolean = false
    ) {
        tipTitle.setBackgroundColor(getDarkUtils().getBackgroundColor())
        tipContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        when {
            isTop -> tipContent.setBackgroundResource(getDarkUtils().selectRes(
                R.drawable.bg_help_text_top, R.drawable.bg_help_text_top_dark))
            isBottom -> tipContent.setBackgroundResource(getDarkUtils().selectRes(
                R.drawable.bg_help_text_bottom, R.drawable.bg_help_text_bottom_dark))

            else -> tipContent.setBackgroundColor(getColor2(getDarkUtils().pickRes(
                R.color.color_bg_help_text, R.color.colorCardDark)))
        }
    }

    private fun resolveGoodBgColor(): Int {
        return getDarkUtils().pickColor(goodBgColor, goodBgColorOnDark)
    }

    /**
     * In dark theme the good, poor, very poor and weak foregrounds all collapse to
     * textColorOnDark. Only their backgrounds keep a per-status dark variant.
     */
    private fun resolveGoodColor(): Int {
        return getDarkUtils().pickColor(goodColor, textColorOnDark)
    }

    private fun resolveNearByBGColor(): Int {
        return getDarkUtils().pickColor(nearByBGColor, nearByBGColorOnDark)
    }

    private fun resolveNearByColor(): Int {
        return getDarkUtils().pickColor(nearByColor, nearByColorOnDark)
    }

    private fun resolvePoorBGColor(): Int {
        return getDarkUtils().pickColor(poorBGColor, poorBGColorOnDark)
    }

    private fun resolvePoorColor(): Int {
        return getDarkUtils().pickColor(poorColor, textColorOnDark)
    }

    private fun resolveVeryPoorBGColor(): Int {
        return getDarkUtils().pickColor(veryPoorBGColor, veryPoorBGColorOnDark)
    }

    private fun resolveVeryPoorColor(): Int {
        return getDarkUtils().pickColor(veryPoorColor, textColorOnDark)
    }

    private fun resolveWeakBGColor(): Int {
        return getDarkUtils().pickColor(weakBGColor, weakBGColorOnDark)
    }

    private fun resolveWeakColor(): Int {
        return getDarkUtils().pickColor(weakColor, textColorOnDark)
    }

    /**
     * Sets both the group's background and its foreground overlay for the current theme; every
     * group in onPostUpdate goes through this.
     */
    private fun setGroupBackground(container: View, containerFg: View) {
        container.setBackgroundResource(
            getDarkUtils().selectRes(R.drawable.bg_help_group, R.drawable.bg_help_group_dark)
        )
        containerFg.setBackgroundResource(
            getDarkUtils().selectRes(R.drawable.fg_help_group, R.drawable.fg_help_group_dark)
        )
    }

    /**
     * Every chip gets its own mutated drawable from createColorfulDrawable, so tinting one chip
     * does not recolor the others. The time-ago chip passes 30 both as the plural quantity and as
     * the format argument.
     */
    private fun bindLocateStatus() {
        layoutHelpInclude.tvGpsGood.apply {
            setTextColor(resolveGoodColor())
            setText(R.string.text_locate_good)
            background = createColorfulDrawable(resolveGoodBgColor())
            isSelected = true
        }

        layoutHelpInclude.tvGpsWeak.apply {
            setTextColor(resolveWeakColor())
            setText(R.string.text_locate_poor)
            background = createColorfulDrawable(resolveWeakBGColor())
            isSelected = true
        }

        layoutHelpInclude.tvTimeAgo.apply {
            setTextColor(resolveGoodColor())
            text = getQuantityString(R.plurals.intervals_in_1_min, 30, 30)
            background = createColorfulDrawable(resolveGoodBgColor())
            isSelected = true
        }

        layoutHelpInclude.tvNearby.apply {
            setTextColor(resolveNearByColor())
            setText(R.string.text_locate_near_by)
            background = createColorfulDrawable(resolveNearByBGColor())
            isSelected = true
        }

        layoutHelpInclude.tvAtHome.apply {
            setTextColor(resolveGoodColor())
            setText(R.string.at_home)
            background = createColorfulDrawable(resolveGoodBgColor())
            isSelected = true
        }
    }

    private fun createColorfulDrawable(color: Int): Drawable {
        // mutate() gives this drawable its own constant state, so setColor does not leak into
        // other drawables loaded from the same resource. The casts throw if that resource is not a
        // GradientDrawable.
        return ((getDrawableRes(R.drawable.bg_colorful_round_max) as GradientDrawable).mutate() as GradientDrawable).apply {
            setColor(color)
        }
    }

    override fun createView(): View {
        // The first access of binding here inflates the layout.
        return binding.root
    }

    /**
     * Theme-dependent colors are resolved when a view is bound, so a repeat pass (isInit false)
     * rebinds the samples and re-themes the three right-button icons. The fs buttons receive the
     * flag on every pass. Toolbar, root and scroll backgrounds are set on every call.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit) {
            bindPowerLevels()
            bindSignalIcons()
            bindLocateStatus()
            binding.layoutHelpInclude.ivShareLocation.applyTheme(isInit)
            binding.layoutHelpInclude.ivIconMap.applyTheme(isInit)
            binding.layoutHelpInclude.ivIconPosition.applyTheme(isInit)
        }
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())

        layoutHelpInclude.apply {
            svRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())

            //power card
            run {
                setGroupBackground(flPowerContainer, flPowerContainerFg)
                styleTip(flTipFullPower, tvTipFullPower, isTop = true)
                styleTip(flTipLowerPower, tvTipLowerPower)
                styleTip(flTipCharging, tvTipCharging)
                styleTip(flSavingPower, tvSavingPower)
                styleTip(flEmptyPower, tvEmptyPower, isBottom = true)
            }

            // signal card
            run {
                setGroupBackground(flSignalContainer, flSignalContainerFg)
                styleTip(flTipStrongSignal, tvTipStrongSignal, isTop = true)
                styleTip(flTipWeakSignal, tvTipWeakSignal)
                // The bottom rounding goes to the last visible row: the offline row when the
                // TR3-only rows are hidden, otherwise the Bluetooth-on row.
                styleTip(flTipOfflineSignal, tvOfflineSignal, isBottom = !hasActivePet)
                if (hasActivePet) {
                    styleTip(flTipWifiSignal, tvTipWifiSignal)
                    styleTip(flTipBluetoothOff, flTvBluetoothOff)
                    styleTip(flTipBluetoothOn, tvTipBluetoothOn, isBottom = true)
                }
            }

            // gps card
            run {
                setGroupBackground(flGpsStatusContainer, flGpsStatusContainerFg)
                styleTip(flTipGpsGood, tvTipGpsGood, isTop = true)
                styleTip(flTipGpsWeak, tvTipGpsWeak)
                // Same rule as the signal card: time-ago closes the card unless the nearby and
                // at-home rows are visible.
                styleTip(flTipTimeAgo, tvTipTimeAgo, isBottom = !hasActivePet)
                if (hasActivePet) {
                    styleTip(flTipNearby, tvTipNearby)
                    styleTip(flTipAtHome, tvTipAtHome, isBottom = true)
                }
            }

            // function button group
            run {
                setGroupBackground(flFunctionButtonContainer, flFunctionButtonContainerFg)
                styleTip(flTipFsLiveTracker, tvTipFsLiveTracker, isTop = true)
                styleTip(flTipFsLight, tvTipFsLight)
                styleTip(flTipFsSpeaker, tvTipFsSpeaker)
                styleTip(flTipFsVoice, tvTipFsVoice)
                styleTip(flTipFsLiveTrackerActive, tvTipFsLiveTrackerActive)
                styleTip(flTipFsLightWaiting, tvTipFsLightWaiting, isBottom = true)
            }

            // right button group
            run {
                setGroupBackground(flRightButtonContainer, flRightButtonContainerFg)
                styleTip(flTipShareLocation, tvTipShareLocation, isTop = true)
                styleTip(flTipSwitchMapType, tvTipSwitchMapType)
                styleTip(flTipLocation, tvTipLocation, isBottom = true)
            }

            fsLiveTracker.applyTheme(isInit)
            fsLight.applyTheme(isInit)
            fsSpeaker.applyTheme(isInit)
            fsVoice.applyTheme(isInit)
        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * initView must run before dispatchUpdate(true), so the views are filled and visible rows are
     * settled before the first theme pass.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        app.walkGuideRepository.helpTipV2 = true
        initView()
        dispatchUpdate(true)
    }

    /**
     * The five power sample views are disposed before the base class finishes recycling.
     */
    override fun onRecycle() {
        layoutHelpInclude.vFullPower.dispose()
        layoutHelpInclude.vLowPower.dispose()
        layoutHelpInclude.vChargingPower.dispose()
        layoutHelpInclude.vSavingPower.dispose()
        layoutHelpInclude.vEmptyPower.dispose()
        super.onRecycle()
    }

}
