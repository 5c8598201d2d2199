/*
 * Shows the user's push-notification alert switches, seeds them from the current user's stored
 * settings and sends each toggle to the profile presenter as a one- or two-key update map. Each
 * switch listener stores a completion callback in pendingCallback before calling
 * updateUserProfile. The presenter's showSuccess or showFail, matched by tag, then invokes that
 * callback with true or false and clears it. Only one callback is held at a time, so a second
 * toggle before the first reply replaces the earlier one. Loading dialogs are tracked in a
 * DialogCompose so onRecycle can dismiss them along with disposing the presenter.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivityPushNotificationBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.supportsRemovalAlert
import com.rallavex.pawfit.ext.supportsTemperature
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.SwitchExpandProfileItemView
import com.rallavex.pawfit.mvp.ui.view.SwitchProfileItemView
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PushNotificationActivity : BaseSimpleActivity(),
    UserProfileUpdateContract.IView, UiPointor {

    companion object {

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, PushNotificationActivity::class.java)
        }
    }


    private val layoutId = R.layout.activity_push_notification

    /**
     * Resolved on first access, so the switches show whichever user is current when initProfile
     * runs, and the refresh callbacks below read userSettingRecord from this same object after a
     * reply.
     */
    private val user: UserRecord by lazy {
        AppUser.currentUser()
    }

    private val dialogCompose = DialogCompose()

    /**
     * Koin passes this activity as the parameter for the presenter definition.
     */
    private val presenter: UserProfileUpdateContract.Presenter by inject { parametersOf(this) }

    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }

    private lateinit var binding: ActivityPushNotificationBinding

    /**
     * Completion for the update in flight; set by a switch listener just before updateUserProfile
     * and cleared after use in showSuccess or showFail.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null

    /**
     * Only the "updateFail" tag is handled and other tags are ignored; the callback gets false and
     * is nulled so a later reply cannot fire it again.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "updateFail" -> {
                msg?.let { showToast(it) }
                pendingCallback?.invoke(false)
                pendingCallback = null
            }
        }
    }

    /**
     * Success mirrors failure: the callback gets true, then is cleared.
     */
    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "updateSuccess" -> {
                pendingCallback?.invoke(true)
                pendingCallback = null
            }
        }
    }

    private fun initProfile() {
        binding.spivSafeZoneAlert.setChecked(user.userSettingRecord.isSafezoneAlert)
        binding.spivRemovalAlert.setChecked(user.userSettingRecord.isRemovalAlert)
        binding.spivTemperatureAlert.setChecked(user.userSettingRecord.isTempAlert)
        binding.spivActivityGoalAlert.setChecked(user.userSettingRecord.isGoalAlert)
        // Each switch listener receives the new state and an onUploadFinish callback from the
        // switch view.
        binding.spivSafeZoneAlert.onCheckChangeListener = { isChecked, onUploadFinish ->
            recordPoint(
                "clk_user_pro_safty_zone_alert",
                hashMapOf("isOpen" to isChecked)
            )
            if (isChecked) {
                // Turning on sends only safezoneAlert, and the switch's own completion handles the
                // result.
                pendingCallback = onUploadFinish
                presenter.updateUserProfile(hashMapOf("safezoneAlert" to isChecked))
            } else {
                // Turning the safe zone alert off also turns the walk alert off, so both switches are refreshed
                pendingCallback = {
                    binding.spivSafeZoneAlert.setChecked(user.userSettingRecord.isSafezoneAlert)
                    binding.spivSafeZoneWalkAlert.setChecked(user.userSettingRecord.isWalkAlert)
                }
                // Example: switching off sends {safezoneAlert=false, walkAlert=false}; on success
                // or failure alike, the callback ignores its Boolean and resets both switches from
                // userSettingRecord.
                presenter.updateUserProfile(hashMapOf("safezoneAlert" to isChecked, "walkAlert" to isChecked))
            }
        }

        binding.spivSafeZoneWalkAlert.visibility = View.GONE
        // The badge switch gets no listener and is only themed in onPostUpdate.
        binding.spivBadgeAlert.visibility = View.GONE

        binding.spivSafeZoneWalkAlert.visibility = View.VISIBLE
        binding.spivSafeZoneWalkAlert.setChecked(user.userSettingRecord.isWalkAlert)
        binding.spivSafeZoneWalkAlert.onCheckChangeListener = { isChecked, onUploadFinish ->
            if (isChecked) {
                // Turning the walk alert on also turns the safe zone alert on, so both switches are refreshed
                pendingCallback = {
                    binding.spivSafeZoneAlert.setChecked(user.userSettingRecord.isSafezoneAlert)
                    binding.spivSafeZoneWalkAlert.setChecked(user.userSettingRecord.isWalkAlert)
                }
                presenter.updateUserProfile(hashMapOf("safezoneAlert" to isChecked, "walkAlert" to isChecked))
            } else {
                // Turning the walk alert off sends only walkAlert, leaving the safe zone alert
                // unchanged.
                pendingCallback = onUploadFinish
                presenter.updateUserProfile(hashMapOf("walkAlert" to isChecked))
            }
        }

        // Only pets with a tracker decide which optional switches appear.
        val trackers = user.allPets.filter { it.hasTracker() }
        // Shown when no pet has a tracker or at least one tracker supports temperature; for
        // example, two trackers with one supporting it gives visible, and two with neither gives
        // hidden with no listener attached.
        if (
            trackers.isEmpty()
            ||
            trackers.any { it.supportsTemperature() }
        ) {
            binding.spivTemperatureAlert.visibility = View.VISIBLE
            binding.spivTemperatureAlert.onCheckChangeListener = { isChecked, onUploadFinish ->
                recordPoint(
                    "clk_user_pro_temperature_alert",
                    hashMapOf("isOpen" to isChecked)
                )
                pendingCallback = onUploadFinish
                presenter.updateUserProfile(hashMapOf("tempAlert" to isChecked))
            }
        } else {
            binding.spivTemperatureAlert.visibility = View.GONE
        }

        // The removal alert switch follows the same visibility rule, using supportsRemovalAlert.
        if (
            trackers.isEmpty()
            ||
            trackers.any { it.supportsRemovalAlert() }
        ) {
            binding.spivRemovalAlert.visibility = View.VISIBLE
            binding.spivRemovalAlert.onCheckChangeListener = { isChecked, onUploadFinish ->
                recordPoint(
                    "clk_user_pro_removal_alert",
                    hashMapOf("isOpen" to isChecked)
                )
                pendingCallback = onUploadFinish
                presenter.updateUserProfile(hashMapOf("removalAlert" to isChecked))
            }
        } else {
            binding.spivRemovalAlert.visibility = View.GONE
        }


        // The goal alert switch is always shown and, unlike the safe zone, temperature and removal
        // switches, records no analytics point.
        binding.spivActivityGoalAlert.onCheckChangeListener = { isChecked, onUploadFinish ->
            pendingCallback = onUploadFinish
            presenter.updateUserProfile(hashMapOf("goalAlert" to isChecked))
        }

        // The ringtone item stays hidden, although onPostUpdate still themes it.
        binding.spivSafeZoneRingtone.visibility = View.GONE
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * binding is lateinit, so it must be assigned here before initContent or onPostUpdate touch
     * it.
     */
    override fun createView(): View {
        binding = ActivityPushNotificationBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Colors come from getDarkUtils and are applied to the toolbar, the page background and every
     * item, including the hidden ones.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        //设置主题色
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        applySwitchItemTheme(binding.spivSafeZoneAlert)
        applySwitchItemTheme(binding.spivRemovalAlert)
        applySwitchItemTheme(binding.spivTemperatureAlert)
        applySwitchItemTheme(binding.spivActivityGoalAlert)
        applySwitchItemTheme(binding.spivBadgeAlert)
        applyExpandItemTheme(binding.spivSafeZoneWalkAlert)
        applyExpandItemTheme(binding.spivSafeZoneRingtone)
        binding.spivSafeZoneRingtone.setArrowTint(getDarkUtils().getArrowColor())
    }

    /**
     * Expand items also get an expand icon tint, which plain switch items lack.
     */
    private fun applyExpandItemTheme(item: SwitchExpandProfileItemView) {
        item.setItemBackground(getDarkUtils().getRippleBackground())
        item.setItemTextColor(getDarkUtils().getTextPrimaryColor())
        item.setDecLineColor(getDarkUtils().getDecLineColor())
        item.setExpandIconTint(getDarkUtils().getArrowColor())
    }

    private fun applySwitchItemTheme(item: SwitchProfileItemView) {
        item.setItemBackground(getDarkUtils().getRippleBackground())
        item.setItemTextColor(getDarkUtils().getTextPrimaryColor())
        item.setDecLineColor(getDarkUtils().getDecLineColor())
    }

    /**
     * Disposes the presenter and dismisses any loading dialogs still tracked.
     */
    override fun onRecycle() {
        presenter.dispose()
        dialogCompose.dismissAll()
    }

    override fun getPageName(): String = "profile_user_push_notification"

    override fun getLayoutResId(): Int = layoutId

    /**
     * The toolbar and switch listeners are set up before dispatchUpdate(true) runs.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initProfile()
        dispatchUpdate(true)
    }

    /**
     * Each shown dialog is registered with dialogCompose so onRecycle can close it.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialogView.showLoadingDialog(title, msg).also {
            dialogCompose.addDialog(it)
        }
    }

    /**
     * The hidden dialog is removed from tracking so onRecycle does not dismiss it again.
     */
    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogView.hideLoadingDialog().also { dialogCompose.removeDialog(it) }
    }
}
