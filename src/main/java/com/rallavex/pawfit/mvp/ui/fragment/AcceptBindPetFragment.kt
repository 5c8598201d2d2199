/*
 * Shows another account's request for access to one of the current user's pets, and lets the user
 * accept or reject it. The BindPetMessage given to newInstance supplies the tracker id, the
 * requester's uid and name, and the time window. onPrepareView turns that window into a
 * day/hour/minute duration. initView checks that the pet still exists, wires the views and queries
 * the requester's profile. Accepting either sends the accept-permission request directly or, when
 * the pet already has a valid authorization, asks for confirmation, revokes that authorization and
 * chains the request through revokeCallback.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.BindPetMessage
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.activity.AcceptBindPetActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.view.ShadowDrawable
import com.rallavex.pawfit.mvp.viewmodel.AcceptTrackerPermissionViewModel
import com.rallavex.pawfit.mvp.viewmodel.AuthInfoViewModel
import com.rallavex.pawfit.mvp.viewmodel.QueryOtherAccountViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.max

class AcceptBindPetFragment : BaseAuthPetFragment() {

    companion object {
        private const val BIND_PET_INFO_KEY = "BindPetInfo"

        /**
         * Duration units in milliseconds; HALF_HOUR_MILLIS is both the minimum duration and the
         * step that minutes are rounded down to.
         */
        const val DAY_MILLIS: Long = 24 * 3600 * 1000
        const val HOUR_MILLIS: Long = 3600 * 1000
        const val HALF_HOUR_MILLIS: Long = 1800 * 1000

        @JvmStatic
        fun newInstance(message: BindPetMessage): AcceptBindPetFragment {
            val result = AcceptBindPetFragment()
            val args = Bundle()
            args.putParcelable(BIND_PET_INFO_KEY, message)
            result.arguments = args
            return result
        }
    }

    /**
     * Throws if the fragment was created without newInstance, because the argument is asserted
     * non-null.
     */
    private val bindPetMessage: BindPetMessage by lazy {
        arguments?.getParcelable<BindPetMessage>(BIND_PET_INFO_KEY)!!
    }

    private val userRecord: UserRecord by lazy {
        getCurrentUserRecord()
    }

    /**
     * Throws if the tid is not among the user's pets; initView checks this first, and only the
     * views and actions set up after that check read it.
     */
    private val pet: PetRecord by lazy {
        userRecord.getPetByTid(bindPetMessage.tid)!!
    }

    private val acceptTrackerPermissionViewModel: AcceptTrackerPermissionViewModel by viewModel()

    private val queryOtherAccountViewModel: QueryOtherAccountViewModel by viewModel()

    private val authInfoViewModel: AuthInfoViewModel by viewModel()

    /**
     * The requester as sent in the accept request: uid and name come from the message, then name
     * and image are replaced by the queried profile when it arrives.
     */
    private val walkFriend: WalkFriendRecord = WalkFriendRecord()

    private val loadingDialogHolder: LifeCycleLoadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }

    /**
     * Holds the accept request that must run after a revoke succeeds; it is cleared on both revoke
     * success and revoke error, so a stale callback never fires later.
     */
    private var revokeCallback: (() -> Unit)? = null

    override val showReject: Boolean = true

    override fun onPrepareView() {
        super.onPrepareView()
        startTime = bindPetMessage.startTime
        endTime = bindPetMessage.endTime
        // Worked example: a window of 1 d 2 h 45 m is 96,300,000 ms, giving day 1; the remainder
        // 9,900,000 gives hour 2; the leftover 2,700,000 holds one half hour, giving 30 minutes.
        // Windows under 30 minutes, including negative ones, are shown as 0 d 0 h 30 m.
        val difference = max(endTime - startTime, HALF_HOUR_MILLIS)
        val day = difference / DAY_MILLIS
        val pastDaysMillis = difference % DAY_MILLIS
        val hour = pastDaysMillis / HOUR_MILLIS
        // HALF_HOUR_MILLIS / 60 / 1000 is 30, so the minute value is only ever 0 or 30.
        val minute = pastDaysMillis % HOUR_MILLIS / HALF_HOUR_MILLIS * (HALF_HOUR_MILLIS / 60 / 1000)
        duration.first = day.toInt()
        duration.second = hour.toInt()
        duration.third = minute.toInt()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        //检查宠物有效性
        if (userRecord.getPetByTid(bindPetMessage.tid) != null) {
            // Observers are registered before the profile query is sent; either the profile
            // observer or the error observer hides the loading dialog shown here.
            initView()
            observeViewModels()
            loadingDialogHolder.showLoadingDialog()
            walkFriend.uid = bindPetMessage.uid
            walkFriend.name = bindPetMessage.name
            // A null requester name is queried as an empty string.
            queryOtherAccountViewModel.queryProfile(bindPetMessage.name.orEmpty())
            dispatchInit(true)
        } else {
            // The pet is gone from the user's records, so the screen closes without being shown.
            finishAcceptActivity()
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // With false, only the theme-dependent parts are redrawn: the card shadow colour and the
        // toolbar style.
        if (!isInit){
            //更新深色模式
            ShadowDrawable.setShadowDrawable(
                binding.clUserInfo,
                getDarkUtils().getCardColor(), appDpToPx(15f),
                getColor2(R.color.text_shadow_alpha10),
                appDpToPx(8.0f), 0, appDpToPx(0f)
            )
            refreshTitleTheme()
        }
    }

    private fun refreshViews() {
        //用户信息
        val name = walkFriend.name
        // On the error path this is still the name carried in the message, because only the
        // profile observer replaces it.
        binding.tvUserName.text = name
        binding.tvTrackerId.text = getString2(R.string.Tracker_ID) + ": " + pet.identity
        binding.tvPetName.text = getString2(R.string.Pet) + ": " + pet.name
        binding.ivUserHeader.refreshFrom(walkFriend)
        binding.tvTipInfo.visibility = View.VISIBLE
        binding.tvTipInfo.text = String.format(
            getString2(R.string.tip_requesting_access),
            walkFriend.name,
            pet.name
        )
    }

    private fun finishAcceptActivity() {
        // Without this guard, act2 would be read after the fragment has left its activity.
        if (!isAdded) {
            return
        }
        val act = act2
        // Closing only works inside AcceptBindPetActivity; in any other host this does nothing.
        if (act is AcceptBindPetActivity) {
            act.handleBack()
        }
    }

    private fun observeViewModels() {
        queryOtherAccountViewModel.profile.observe(this) {
            binding.vLoading.visibility = View.GONE
            walkFriend.name = it.name
            walkFriend.image = it.image
            refreshViews()
            loadingDialogHolder.hideLoadingDialog()
        }
        queryOtherAccountViewModel.error.observe(this) {
            binding.vLoading.visibility = View.GONE
            refreshViews()
            loadingDialogHolder.hideLoadingDialog()
        }
        acceptTrackerPermissionViewModel.tagSuccess.observe(this) {
            // The tag filters which result this screen reacts to, because the view model reports
            // results through shared tagged streams.
            if (it.tag == "acceptTrackerPermissionSuccess") {
                loadingDialogHolder.hideLoadingDialog()
                finishAcceptActivity()
            }
        }
        acceptTrackerPermissionViewModel.tagError.observe(this) {
            if (it.tag == "acceptTrackerPermissionError") {
                loadingDialogHolder.hideLoadingDialog()
                // On failure the screen stays open, so the user can try to accept again.
                act2.showToastText(it.throwable.getErrorMessage())
            }
        }
        authInfoViewModel.tagSuccess.observe(this) {
            if (it.tag == "RevokeAuthSuccess") {
                // The loading dialog is left up here; the chained accept request shows it again,
                // and the accept observers hide it.
                revokeCallback?.invoke()
                revokeCallback = null
            }
        }
        authInfoViewModel.tagError.observe(this) {
            if (it.tag == "RevokeAuthError") {
                act2.showToastText(it.throwable.getErrorMessage())
                revokeCallback = null
                loadingDialogHolder.hideLoadingDialog()
            }
        }
    }

    private fun requestTrackerPermission(start: Long, end: Long) {
        loadingDialogHolder.showLoadingDialog()
        // The request always covers just this one pet, together with the chosen start and end.
        acceptTrackerPermissionViewModel.acceptTrackerPermission(
            walkFriend,
            listOf(pet),
            start,
            end
        )
    }

    private fun initView() {
        binding.tbTitle.setupNavigation()
        refreshTitleTheme()
        binding.tbTitle.setNavigationOnClickListener {
            finishAcceptActivity()
        }
        //用户信息背景阴影
        ShadowDrawable.setShadowDrawable(
            binding.clUserInfo,
            getDarkUtils().getCardColor(), appDpToPx(15f),
            getColor2(R.color.text_shadow_alpha10),
            appDpToPx(8.0f), 0, appDpToPx(0f)
        )
        binding.tvAgree.onClick {
            validateTimeRange { start, end ->
                val history = userRecord.authPetInfoHolder.findHistory(pet.pid)
                // A conflict exists only if an authorization history for this pet is still valid
                // at the current time.
                if (history != null && history.isValid(System.currentTimeMillis())) {
                    val uid = history.authorizedUid
                    val otherWalkFriend = userRecord.findWalkFriendByUid(uid)
                    val otherName = otherWalkFriend?.name ?: ""
                    // If the current holder's name is unknown or blank, the dialog shows the
                    // pawfit_pro string in its place.
                    val name = if (otherName.isBlank()) {
                        getString2(R.string.pawfit_pro)
                    } else {
                        otherName
                    }
                    //id已授权
                    val content = String.format(
                        getString2(R.string.error_authorization_conflict),
                        walkFriend.name,
                        name
                    )
                    AppInfoDialogFragment.Builder()
                        .setContent(content)
                        .setPositiveRes(R.string.choice_yes)
                        .setPositiveListener {
                            loadingDialogHolder.showLoadingDialog()
                            // The callback is stored before revokeAuth is called, so the success
                            // observer finds it when the revoke completes.
                            revokeCallback = { requestTrackerPermission(start, end) }
                            authInfoViewModel.revokeAuth(history)
                        }
                        .setNegativeRes(R.string.choice_no)
                        .build2()
                        .showDialog(childFragmentManager)
                } else {
                    // The pet has no active authorization, so the request is sent without revoking
                    // anything.
                    requestTrackerPermission(start, end)
                }
            }
        }

        // Rejecting sends nothing; it only closes the screen.
        binding.tvReject.onClick {
            finishAcceptActivity()
        }
    }

    private fun refreshTitleTheme() {
        // Applies the toolbar style to match the current dark or light mode.
        if (getDarkUtils().isDark()) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }
}
