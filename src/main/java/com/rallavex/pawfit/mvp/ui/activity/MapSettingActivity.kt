/*
 * Runs a settings screen for map accuracy, set in metres on a slider, and for the trip drawing
 * style, picked from two named options. Edits are held in pendingMapAccuracy and selectedTripMode
 * until Save is tapped. Save sends only the changed keys to the profile update presenter, which
 * reports back through showLoadingDialog, showSuccess and showFail. On success, a changed trip
 * mode is recorded and announced with a TripModeMessage before the screen closes. The back key and
 * the toolbar arrow both go through the exit dialog holder, which reads isEditing to decide
 * whether edits are unsaved.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivityMapSettingBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.tripMode
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.messenger.message.TripModeMessage
import com.rallavex.pawfit.mvp.ui.translate.unit.IUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.point.recordPoint
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.lang.reflect.Field
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class MapSettingActivity : BaseSimpleActivity(), UserProfileUpdateContract.IView,
    HasEditListener {
    private val layoutId: Int = R.layout.activity_map_setting

    private lateinit var binding: ActivityMapSettingBinding

    private val user by lazy {
        AppUser.getUser()
    }

    private val tripStyle by lazy {
        listOf(getString2(R.string.Line), getString2(R.string.Paw))
    }

    private val userProfileUpdatePresenter: UserProfileUpdateContract.Presenter by inject { parametersOf(this) }

    /**
     * Stays null until the slider reports a value; Save and isEditing both treat null as no
     * accuracy change.
     */
    private var pendingMapAccuracy : Int? = null

    private val loadingDialog : LoadingDialogView by lazy {
        LoadingDialogView(this)
    }

    private val dialogCompose = DialogCompose()

    /**
     * Lazy, so it keeps the trip mode read on first access in initSetting; showSuccess compares it
     * with user.tripMode after saving to tell whether the mode changed.
     */
    private val lastTripMode: Int by lazy {
        user.tripMode
    }

    /**
     * Reading this before initSetting assigns it throws IllegalStateException; its values are
     * indexes into tripStyle (0 for Line, 1 for Paw).
     */
    private var selectedTripMode: Int by Delegates.notNull()

    private val unitHolder: IUnit by lazy {
        UnitHolder.getUnit()
    }

    private val onExitExitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    // True while the floating label is being dragged and touches go to the seek bar
    var floatDragging = false

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, MapSettingActivity::class.java)
        }
    }

    override fun createView(): View {
        binding = ActivityMapSettingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initTitle()
        initSetting()
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.tvTitleTripStyle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.ppivTripStyle.applyTheme(isInit)
        binding.flBg.setBackgroundColor(getDarkUtils().getCardColor())
        getDarkUtils().tintImage(binding.imageView2, darkColor = getDarkUtils().getImageTint())
        binding.tvWarningTitle.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvLocationTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    private fun initSetting() {

        selectedTripMode = lastTripMode

        // Expects the stored trip mode to be 0 or 1, because it indexes the two-item tripStyle
        // list.
        binding.ppivTripStyle.setContent(tripStyle[selectedTripMode])
        binding.ppivTripStyle.onClick {
            BottomSheetItemDialog.newInstance(
                items = tripStyle
            ).apply {
                // The position comes from the same tripStyle list, so it is always a valid index
                // for it.
                setOnItemClickListener { position, model ->
                    selectedTripMode = position
                    binding.ppivTripStyle.setContent(tripStyle[selectedTripMode])
                }
            }.showDialog(supportFragmentManager)
        }

        binding.seekbar.setIndicatorText("")
        val mapAccuracy = user.userSettingRecord.mapAccuracy

        binding.tvFloat.text = String.format(getString2(R.string.unit_distance_int_m), user.userSettingRecord.mapAccuracy)

        // Rounds the stored accuracy down to a multiple of 10 and clamps it to 10..500. For
        // example, 237 becomes 230, 5 becomes 0 and then 10, and 800 becomes 500.
        val float = min(
            max(
                user.userSettingRecord.mapAccuracy / 10 * 10,
                10
            ), 500
        )
        binding.seekbar.setValue(
            float.toFloat()
        )

        updateFloatLabel(float)


        var dragField : Field? = null

        // Touches on the label strip are copied with the same x but a y at the seek bar's vertical
        // middle, so the seek bar sees them as touches on its track.
        binding.flFloat.setOnTouchListener { v, event ->
            val seekEvent = MotionEvent.obtain(
                event.downTime,
                event.eventTime,
                event.action,
                event.getX(),
                (binding.seekbar.height / 2).toFloat(),
                event.metaState
            )
            var handle = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A drag starts only when the press lands within the label's horizontal
                    // bounds; presses elsewhere on the strip never move the slider.
                    if (event.x >= binding.tvFloat.x && event.x <= binding.tvFloat.x + binding.tvFloat.width) {
                        if (dragField != null){
                            dragField!!.set(binding.seekbar,binding.seekbar.leftSeekBar)
                        }
                        floatDragging = true
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    //取消拖动
                    floatDragging = false
                }
            }
            // Touches are forwarded only while dragging; otherwise handle stays true and the strip
            // consumes the touch without moving the slider.
            if (floatDragging) {
                try {
                    handle = binding.seekbar.onTouchEvent(seekEvent)
                } catch (e: Exception) {
                    // If forwarding throws, the drag ends instead of the exception escaping the
                    // listener, and the touch is still reported as handled.
                    floatDragging = false
                }
            }
            handle
        }

        binding.seekbar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Rounds the float to the nearest whole metre, so 234.6 becomes 235. The label and
                // the pending value follow every change without checking isFromUser.
                val value = (leftValue + 0.5f).toInt()
                updateFloatLabel(value)
                pendingMapAccuracy = value
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }
        })

        // The end labels show the same 10 m and 500 m bounds that the initial value is clamped to,
        // formatted in the user's length unit.
        binding.tvMaxDist.text = unitHolder.formatLength(Length(500.0, LengthUnit.M),0,true)
        binding.tvMinDist.text = unitHolder.formatLength(Length(10.0, LengthUnit.M),0,true)
    }

    private fun initTitle() {
        binding.tbTitle.setupTitle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
        binding.includeSave.tvSave.onClick {
            val hashMap = HashMap<String, Any>()
            val accuracy = pendingMapAccuracy
            // Only an accuracy that differs from the stored one is sent, so moving the slider back
            // to its starting value saves nothing.
            if (accuracy != null && accuracy != user.userSettingRecord.mapAccuracy){
                hashMap["mapAccuracy"] = accuracy
            }
            if (lastTripMode != selectedTripMode){
                hashMap["tripMode"] = selectedTripMode
            }
            // With nothing changed the screen closes without a request; otherwise it stays open
            // until the presenter calls showSuccess or showFail.
            if (hashMap.isEmpty()){
                finish()
            }else{
                userProfileUpdatePresenter.updateUserProfile(hashMap)
            }

        }
    }

    private fun showExitDialog() {
        onExitExitDialogHolder.exitAfterEditCheckFor(this)
    }

    private fun updateFloatLabel(value: Int) {
        binding.tvFloat.text = unitHolder.formatLength(Length(value.toDouble(), LengthUnit.M), 0, true)
        // Maps 10..500 m onto steps 0..49 across the screen width minus 63dp. For 250 m, (25 - 1)
        // / 49 ≈ 0.49 of that width. The integer division makes 255 land on the same spot as 250.
        binding.tvFloat.translationX =
            (this.deviceWidth - appDpToPx(63f)) * ((value / 10) - 1) / 49f
    }

    override fun showFail(tag: String, msg: String?) {
        // Only the "updateFail" tag is handled, and a null message shows no toast.
        when (tag) {
            "updateFail" -> {
                if (msg != null) {
                    showToast(msg)
                }
            }
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = loadingDialog.showLoadingDialog(title,msg)
        if (dialog != null) {
            // Each shown loading dialog is tracked here, and hideLoadingDialog removes it again.
            dialogCompose.addDialog(dialog)
        }
        return dialog
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "updateSuccess" -> {
                // Only a trip mode change triggers the analytics point and the TripModeMessage
                // event; an accuracy-only change just closes the screen.
                if (lastTripMode != user.tripMode){
                    recordPoint("clk_profile_track_style", mapOf("type" to user.tripMode))
                    EventBus.getDefault().post(TripModeMessage())
                }
                finish()
            }
        }
    }

    /**
     * Returning true consumes the back key, so leaving by the back key always goes through the
     * exit check.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    override fun onRecycle() {
        // The presenter is disposed before the base class recycles the screen.
        userProfileUpdatePresenter.dispose()
        super.onRecycle()
    }

    override fun hideLoadingDialog(): Dialog? {
        val dialog = loadingDialog.hideLoadingDialog()
        if (dialog != null) {
            dialogCompose.removeDialog(dialog)
        }
        return dialog
    }

    /**
     * Uses the same comparisons as Save, so the exit check sees unsaved edits in exactly the cases
     * where Save would send a request.
     */
    override val isEditing: Boolean get() {
        val accuracyChanged = pendingMapAccuracy != null && pendingMapAccuracy != user.userSettingRecord.mapAccuracy
        return accuracyChanged || lastTripMode != selectedTripMode
    }
}
