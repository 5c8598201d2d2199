/*
 * Shows another user's profile (name, ID and a circular avatar) and sends that user a friend
 * request, with an optional pet-access switch and an optional friend id to merge. The profile and
 * the merge id come from intent extras that createIntent writes. Tapping send shows a loading
 * dialog and calls the view model. Its error and success LiveData, observed in initContent, hide
 * the dialog and show a toast, and success also closes the screen. onPostUpdate recolours the page
 * from darkUtils.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.ActivityAddWalkFriendBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.OtherBaseProfile
import com.rallavex.pawfit.mvp.viewmodel.AddWalkFriendViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddWalkFriendActivity:BaseSimpleActivity() {

    private lateinit var binding: ActivityAddWalkFriendBinding
    override fun getLayoutResId(): Int {
        return R.layout.activity_add_walk_friend
    }

    private val viewModel by viewModel<AddWalkFriendViewModel>()

    private val dialogHolder by lazy {
        LoadingDialogHolder(this)
    }

    private val otherBaseProfile by lazy {
        // This extra is required. Opening the screen without it throws on first access, which
        // happens in initView.
        intent.getParcelableExtra<OtherBaseProfile>(OTHER_PROFILE_EXTRA)!!
    }

    private val mergeFriendId by lazy {
        // createIntent writes this extra only when a merge id is given, so the -1 default becomes
        // null. A real id of -1 would also count as absent.
        intent.getLongExtra(MERGE_FRIEND_ID_EXTRA, -1).takeIf {//待合并 friendId
            it != -1L
        }
    }

    private fun onRequestError(e: Throwable) {
        dialogHolder.hideLoadingDialog()
        showToast(e.getErrorMessage())
    }

    /**
     * The Unit parameter only matches the success observer's signature. The dialog is hidden
     * before finish closes the screen.
     */
    private fun onRequestSuccess(unit: Unit) {
        showToast(getString2(R.string.success_request))
        dialogHolder.hideLoadingDialog()
        finish()
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(::onBackClicked)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun initView() {
        initToolbar()
        binding.tvOtherProfile.text = otherBaseProfile.name
        // A null name shows as an empty value after the label.
        binding.tvName.text = "${getString2(R.string.name)}: ${otherBaseProfile.name ?: ""}"
        binding.tvPawfitId.text = "${getString2(R.string.Pawfit_id)}: ${otherBaseProfile.pawfitId}"
        GlideImageLoader.load(
            binding.ivUserHeader,
            GlideResource(otherBaseProfile.imageUri),
            GlideImageOptions(this).apply {
                error(R.drawable.ic_default_header_with_bg)
                transform(CircleCrop(), CenterCrop())
            }
        )
        // Reads the switch state at tap time and sends the merge id, or null for a plain request.
        // The loading dialog stays up until onRequestError or onRequestSuccess hides it.
        binding.tvSendRequest.onClick {
            dialogHolder.showLoadingDialog()
            viewModel.sendFriendRequest(
                otherBaseProfile.pawfitId,
                binding.sbSwitch.isChecked,
                mergeFriendId
            )
        }
        // Tapping anywhere on the surrounding row flips the switch.
        binding.flSwitch.onClick {
            binding.sbSwitch.isChecked = binding.sbSwitch.isChecked.not()
        }
    }


    override fun createView(): View {
        binding = ActivityAddWalkFriendBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        viewModel.error.observe(this, this::onRequestError)
        viewModel.successEvent().observe(this, this::onRequestSuccess)
        dispatchUpdate(true)
    }

    /**
     * Colours are applied on every update pass, not only the first, so a theme change reaches
     * these views.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.vBgUserProfile.setBackgroundColor(darkUtils.getCardColor())
        binding.tvOtherProfile.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvPawfitId.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvName.setTextColor(darkUtils.getTextAlpha60Color())
        binding.vBgAccessPet.setBackgroundColor(darkUtils.getCardColor())
        binding.tvAllowAccessPet.setTextColor(darkUtils.getTextPrimaryColor())
    }

    companion object {

        private const val OTHER_PROFILE_EXTRA = "Other"

        private const val MERGE_FRIEND_ID_EXTRA = "MergePawfitId"

        /**
         * 添加 walk 添加 好友
         * @param mergeFriendId 填则是发送 合并好友 请求
         */
        @JvmStatic
        fun createIntent(context: Context, otherBaseProfile: OtherBaseProfile, mergeFriendId: Long? = null): Intent {
            return Intent(context,AddWalkFriendActivity::class.java)
                .also {
                    it.putExtra(OTHER_PROFILE_EXTRA, otherBaseProfile)
                    // Leaving the extra out is what makes mergeFriendId null in the activity.
                    if (mergeFriendId != null) {
                        it.putExtra(MERGE_FRIEND_ID_EXTRA,mergeFriendId)
                    }
                }
        }
    }

}
