/*
 * Asks the user whether to open a live walk that a friend has shared. The shared response travels
 * through the arguments and is read lazily. Agreeing starts the live walk screen for its walk and
 * then closes the host, while disagreeing just closes it. initView ends with dispatchInit(true),
 * which leads to onInit applying the dark-mode background and text colours.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentLiveShareByFriendBinding
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareResponse
import com.rallavex.pawfit.mvp.ui.activity.LiveShareByFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitWalkLiveActivity

class LiveShareByFriendFragment : BaseSimpleFragment() {
    /**
     * Assigned in createContentView, which must run before initView touches any view.
     */
    private lateinit var binding: FragmentLiveShareByFriendBinding

    companion object {
        private const val WALK_SHARE_ARG = "WalkShare"

        @JvmStatic
        fun newInstance(response: WalkShareResponse): LiveShareByFriendFragment {
            return LiveShareByFriendFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(WALK_SHARE_ARG, response)
                }
            }
        }
    }

    private val walkShare: WalkShareResponse by lazy {
        // Requires the argument set by newInstance; without it the !! throws on first access.
        arguments?.getParcelable<WalkShareResponse>(WALK_SHARE_ARG)!!
    }

    private fun closeActivity() {
        // Does nothing once detached or when the host is not a LiveShareByFriendActivity.
        if (isAdded) {
            (act2 as? LiveShareByFriendActivity)?.handleBack()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_share_by_friend
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentLiveShareByFriendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.btnAgree.setOnMultiClick {
            startActivity(
                PawfitWalkLiveActivity.createIntent(act2, walkShare.walk)
            )
            closeActivity()
        }
        binding.btnDisagree.setOnMultiClick {
            closeActivity()
        }
        // The name is the friend's name from the current user's walk friends, else the sharer's
        // own name, else the generic Friend string; for example, an unknown uid with a null byName
        // shows Friend.
        binding.tvSharePetText.text = String.format(
            getString2(R.string.content_live_share_by_friend),
            // 此处展示当前用户好友列表名称，如果获取不到则展示分享者名称
            (getCurrentUserRecord().findWalkFriendByUid(
                this.walkShare.byUser
            )?.name ?: this.walkShare.byName)
                ?: getString2(R.string.Friend),
            this.walkShare.petName
        )
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.flRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvSharePetText.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvSharePetTip.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

}
