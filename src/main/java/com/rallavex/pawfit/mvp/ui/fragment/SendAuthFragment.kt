/*
 * Shows the account a tracker permission is being granted to, and sends that grant for the chosen
 * pets. The arguments from create supply the pet ids and the BusinessInfo, and initView closes the
 * host when either is missing. Otherwise initView fills walkFriendRecord and binds it from the
 * user's local walk friends, or from a profile query when there is no local match.
 * observeViewModels runs before that query is issued. The send button validates a time range and
 * passes the record, the resolved pets and the range to the permission view model; a tagged
 * success closes the host and a tagged error shows a toast.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.BusinessInfo
import com.rallavex.pawfit.mvp.model.jsonbean.OtherBaseProfile
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.view.ShadowDrawable
import com.rallavex.pawfit.mvp.viewmodel.AcceptTrackerPermissionViewModel
import com.rallavex.pawfit.mvp.viewmodel.QueryOtherAccountViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendAuthFragment : BaseAuthPetFragment() {

    companion object {
        const val SEND_AUTH_PETS_KEY = "SendAuthPets"
        const val BUSINESS_INFO_KEY = "BusinessInfo"

        /**
         * Puts the pet ids and the BusinessInfo into the arguments bundle under the two keys
         * above, where the lazy properties below read them back. A fragment built without these
         * arguments sees an empty id array and a null businessInfo, so initView finishes at once.
         */
        @JvmStatic
        fun create(businessInfo: BusinessInfo, sendAuthPets: LongArray): SendAuthFragment {
            val fragment = SendAuthFragment()
            val bundle = Bundle()
            bundle.putLongArray(SEND_AUTH_PETS_KEY, sendAuthPets)
            bundle.putParcelable(BUSINESS_INFO_KEY, businessInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Backing value for showReject; it starts false and no code in this class changes it.
     */
    private var rejectShown: Boolean = false

    private val sendAuthsPets: LongArray by lazy {
        arguments?.getLongArray(SEND_AUTH_PETS_KEY) ?: LongArray(0)
    }
    private val businessInfo: BusinessInfo? by lazy {
        arguments?.getParcelable(BUSINESS_INFO_KEY)
    }
    private val loadingDialogHolder: LifeCycleLoadingDialogHolder by lazy { LifeCycleLoadingDialogHolder(this) }
    private val queryAccountViewModel: QueryOtherAccountViewModel by viewModel()
    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }
    private val acceptPermissionViewModel: AcceptTrackerPermissionViewModel by viewModel()

    /**
     * Starts empty, gets uid, pawfitId and name from BusinessInfo in initView, then takes a new
     * name and image from the local record or the loaded profile; the send button submits this
     * same instance.
     */
    private val walkFriendRecord = WalkFriendRecord()

    override val showReject: Boolean get() {
        return rejectShown
    }

    private fun initView() {
        binding.tbTitle.setupNavigation()
        applyToolbarTheme()
        binding.tbTitle.setNavigationOnClickListener {
            this.onBackClicked(it)
        }
        ShadowDrawable.setShadowDrawable(
            binding.clUserInfo,
            getDarkUtils().getCardColor(),
            appDpToPx(15f),
            getColor2(R.color.text_shadow_alpha10),
            appDpToPx(8f),
            0,
            appDpToPx(0f)
        )
        binding.tvSendRequest.setOnMultiClick {
            validateTimeRange { startTime, endTime ->
                loadingDialogHolder.showLoadingDialog()
                acceptPermissionViewModel.acceptTrackerPermission(
                    walkFriendRecord,
                    sendAuthsPets.toList().mapNotNull { pid -> user.getPetsById(pid) },
                    startTime,
                    endTime
                )
            }
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // When isInit is false, the card shadow and the toolbar style are rebuilt from
        // getDarkUtils, so they follow the current dark or light colors.
        if (!isInit) {
            ShadowDrawable.setShadowDrawable(
                binding.clUserInfo,
                getDarkUtils().getCardColor(),
                appDpToPx(15f),
                getColor2(R.color.text_shadow_alpha10),
                appDpToPx(8f),
                0,
                appDpToPx(0f)
            )
            applyToolbarTheme()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val tempSendAuthPets = sendAuthsPets
        val tempBusinessInfo = businessInfo
        // The guard runs before super.initView, so none of the base setup, observers or queries
        // happen when the host is being finished.
        if (tempSendAuthPets.isEmpty() || tempBusinessInfo == null || !tempBusinessInfo.isValid) {
            act2.finish()
            return
        }
        super.initView(view, savedInstanceState)
        initView()
        observeViewModels()
        walkFriendRecord.uid = tempBusinessInfo.businessUserId
        walkFriendRecord.pawfitId = tempBusinessInfo.pawfitId
        walkFriendRecord.name = tempBusinessInfo.name
        // try local
        val record = user.findWalkFriendByUid(tempBusinessInfo.businessUserId)
        // A local match supplies the saved name and image with no network call. Only this branch
        // hides vLoading directly; in the other branch the profile callbacks hide it.
        if (record != null) {
            walkFriendRecord.name = record.name
            walkFriendRecord.image = record.image
            binding.vLoading.visibility = View.GONE
            bindUserInfo()
        } else {
            // query the account profile
            loadingDialogHolder.showLoadingDialog()
            queryAccountViewModel.queryProfile(tempBusinessInfo.pawfitId)
        }
        // Runs in both branches, so in the query branch init is dispatched before the profile
        // arrives.
        dispatchInit(true)
    }

    private fun observeViewModels() {
        queryAccountViewModel.profile.observe(this) { otherBaseProfile -> onProfileLoaded(otherBaseProfile) }
        queryAccountViewModel.error.observe(this) { e -> onProfileError(e) }

        acceptPermissionViewModel.tagSuccess.observe(this) { tagSuccess -> onPermissionAccepted(tagSuccess) }
        acceptPermissionViewModel.tagError.observe(this) { tagThrowable -> onPermissionError(tagThrowable) }
    }

    private fun onProfileLoaded(otherBaseProfile: OtherBaseProfile) {
        binding.vLoading.visibility = View.GONE
        walkFriendRecord.name = otherBaseProfile.name
        walkFriendRecord.image = otherBaseProfile.image
        bindUserInfo()
        loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * The name taken from BusinessInfo stays in walkFriendRecord, so the card still shows it; the
     * throwable itself is not shown.
     */
    private fun onProfileError(e: Throwable) {
        binding.vLoading.visibility = View.GONE
        bindUserInfo()
        loadingDialogHolder.hideLoadingDialog()
    }

    private fun onPermissionAccepted(tagSuccess: TagSuccess) {
        // Only this tag is handled; a success with any other tag leaves the loading dialog
        // visible.
        if (tagSuccess.tag == "acceptTrackerPermissionSuccess") {
            loadingDialogHolder.hideLoadingDialog()
            act2.finish()
        }
    }

    private fun onPermissionError(tagThrowable: TagThrowable) {
        val tag = tagThrowable.tag
        val throwable = tagThrowable.throwable
        if (tag == "acceptTrackerPermissionError") {
            loadingDialogHolder.hideLoadingDialog()
            act2.showToastText(throwable.getErrorMessage())
        }
    }

    private fun applyToolbarTheme() {
        if (getDarkUtils().isDark()) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    private fun bindUserInfo() {
        // When name is null the text is set to an empty string; the tracker id and pet name rows
        // are always hidden on this screen.
        binding.tvUserName.text = walkFriendRecord.name.orEmpty()
        binding.ivUserHeader.refreshFrom(walkFriendRecord)
        binding.tvTrackerId.visibility = View.GONE
        binding.tvPetName.visibility = View.GONE
    }

    private fun onBackClicked(view: View) {
        // The isAdded check keeps a click that arrives after the fragment is detached from
        // reaching act2.
        if (isAdded) {
            act2.finish()
        }
    }
}
