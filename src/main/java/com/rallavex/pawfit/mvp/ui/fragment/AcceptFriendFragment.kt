/*
 * Shows an incoming friend request and lets the user accept it. newInstance puts the request in
 * the fragment arguments, and initView reads it back. If it is missing, the host is closed;
 * otherwise the profile is filled in and the agree button is wired to the view model along with
 * the switch state. Two observed view model streams end the flow: an error hides the loading
 * dialog and shows a toast, while success posts a FriendAgreeMessage with the friend id on the
 * EventBus, hides the dialog and closes the host. onInit paints page, card, toolbar and text
 * colours from getDarkUtils.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.ActivityAddWalkFriendBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.ui.activity.FriendRequestActivity
import com.rallavex.pawfit.mvp.ui.messenger.message.FriendAgreeMessage
import com.rallavex.pawfit.mvp.viewmodel.AcceptWalkFriendViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class AcceptFriendFragment: BaseSimpleFragment() {
    override fun getLayoutId(): Int = R.layout.activity_add_walk_friend
    private lateinit var binding: ActivityAddWalkFriendBinding
    /**
     * Lazy, so the holder is only built on first use: a tap on agree or an error or success
     * result.
     */
    private val dialogHolder by lazy { LoadingDialogHolder(act2) }
    /**
     * Null when the fragment was not built through newInstance or the bundle lacks the key;
     * initView then closes the host instead of binding.
     */
    private val friendRequestMessage by lazy {
        arguments?.getParcelable<FriendRequestMessage>(friendMessageKey)
    }

    private val viewModel: AcceptWalkFriendViewModel by viewModel()

    /**
     * Does nothing once the fragment is detached, or when the host is not a FriendRequestActivity.
     */
    private fun finishHost() {
        if (isAdded) {
            (act2 as? FriendRequestActivity)?.handleBackPress()
        }
    }

    private fun initToolbar(
    ) {
        binding.tbTitle.initStyle()
        resetToolbar()
        binding.tbTitle.setNavigationOnClickListener {
            finishHost()
        }
        binding.tvTitle.text = getString2(R.string.message_title_friend_request)
    }

    private fun bindMessage(msg: FriendRequestMessage) {
        initToolbar()
        binding.tvSendRequest.setText(R.string.choice_agree)
        binding.tvOtherProfile.text = msg.name
        // The name is placed into the content_name template; the id line below uses notNullId, not
        // friendId.
        binding.tvName.text = String.format(getString2(R.string.content_name), msg.name)
        binding.tvPawfitId.text = String.format(getString2(R.string.content_pawfit_id), msg.notNullId)
        GlideImageLoader.load(
            binding.ivUserHeader,
            GlideResource(msg.imageUri),
            GlideImageOptions(this@AcceptFriendFragment).apply {
                placeholder(R.drawable.ic_default_header_with_bg)
                transform(CircleCrop(), CenterCrop())
            }
        )
        // The loading dialog stays up until error or agreeSuccess fires. The switch is read at tap
        // time, so the latest toggle is what gets sent.
        binding.tvSendRequest.onClick {
            dialogHolder.showLoadingDialog()
            viewModel.agree(msg, binding.sbSwitch.isChecked)
        }
        // Tapping anywhere on the row flips the switch, which changes the flag that agree sends.
        binding.flSwitch.onClick {
            binding.sbSwitch.isChecked = !binding.sbSwitch.isChecked
        }
    }

    private fun resetToolbar() {
        binding.tbTitle.initStyle()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = ActivityAddWalkFriendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        val msg = friendRequestMessage
        if (msg == null) {
            finishHost()
            return
        }

        bindMessage(msg)

        // Both observers are tied to this fragment's lifecycle through observe(this).
        viewModel.error.observe(this) {
            dialogHolder.hideLoadingDialog()
            act2.showToast(it.getErrorMessage())
        }

        // msg is the request captured in initView, so the posted id is the friendId of the bundled
        // request.
        viewModel.agreeSuccess.observe(this) {
            EventBus.getDefault().post(FriendAgreeMessage(msg.friendId))
            dialogHolder.hideLoadingDialog()
            finishHost()
        }
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // A call with false re-applies the toolbar style before the colours are set again.
        if (!isInit) {
            resetToolbar()
        }
        // Colours are fetched from getDarkUtils on every call, so each call repaints with whatever
        // it currently returns.
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.vBgUserProfile.setBackgroundColor(getDarkUtils().getCardColor())
        binding.tvOtherProfile.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvPawfitId.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvName.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvAllowAccessPet.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.vBgAccessPet.setBackgroundColor(getDarkUtils().getCardColor())
    }

    companion object {
        /**
         * Shared by newInstance and the lazy friendRequestMessage read; the two must use the same
         * key or the request comes back null.
         */
        private const val friendMessageKey = "FriendMessage"

        @JvmStatic
        fun newInstance(friendRequestMessage: FriendRequestMessage): AcceptFriendFragment {
            return AcceptFriendFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(friendMessageKey, friendRequestMessage)
                }
            }
        }
    }
}
