/*
 * Searches for a user by a typed pawfit id through QueryOtherAccountViewModel. A match opens that
 * walk friend's profile, or the add-friend screen if the user is not yet a walk friend, carrying
 * an optional merge target. Typing shows a search row that mirrors the text, and pressing done or
 * tapping the row starts the query under a loading dialog. The view model answers through three
 * LiveData: error, a found flag and the profile. The dialog is hidden by an error, by a not-found
 * flag or by the profile. Light and dark colors are applied in onPostUpdate.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySearchPawfitIdBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.findWalkFriendByPawfitId
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.OtherBaseProfile
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.QueryOtherAccountViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 通过 pawfit id 搜索用户
 */
class SearchWalkFriendActivity : BaseSimpleActivity() {
    private val layoutId = R.layout.activity_search_pawfit_id
    /**
     * Created on first use and destroyed in onRecycle.
     */
    private val dialogHolder: LoadingDialogHolder by lazy {
        LoadingDialogHolder(this)
    }

    private lateinit var binding: ActivitySearchPawfitIdBinding

    private val viewModel: QueryOtherAccountViewModel by viewModel()

    //已登录用户信息
    private val currentUser by lazy {
        // Fetched on first use, when a profile arrives, to look its pawfit id up among the user's
        // walk friends.
        AppUser.getUser()
    }

    //用于合并的 目标 仅限于 pawfitId 模式下的合并
    private val mergeFriendId: Long? by lazy {
        // Absence of the extra reads as -1, and -1 is treated as "no merge target", so a friend id
        // of -1 cannot be passed through createIntent.
        val id = intent.getLongExtra(EXTRA_MERGE_PAWFIT_ID, -1L)
        if (id == -1L) null else id
    }

    override fun createView(): View {
        binding = ActivitySearchPawfitIdBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // On the first update initContent has already bound darkUtils. Later updates bind again
        // before the colors are reapplied.
        if (!isInit) {
            darkUtils.applyStatusBarDarkFont(this)
        }
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        // Light and dark tint use the same grey here, so this icon and the clear icon look the
        // same in either theme.
        darkUtils.tintImage(
            imageView = binding.viewSearchTitle.iconView,
            lightColor = getColor2(R.color.colorTextSecondlyGrey), darkColor = getColor2(R.color.colorTextSecondlyGrey)
        )
        darkUtils.tintImage(
            imageView = binding.viewSearchTitle.cleanEditIconView,
            lightColor = getColor2(R.color.colorTextSecondlyGrey), darkColor = getColor2(R.color.colorTextSecondlyGrey)
        )
        // pickRes picks white in the light theme and the dark card color in the dark theme.
        binding.viewSearchTitle.setBackgroundColorRes(
            darkUtils.pickRes(
                lightColorRes = R.color.white,
                darkColorRes = R.color.colorCardDark
            )
        )
        binding.clSearch.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.viewSearchTitle.edittext.apply {
            setTextColor(darkUtils.getTextPrimaryColor())
            setHintTextColor(
                getColor2(
                    darkUtils.pickRes(
                        lightColorRes = R.color.colorTextPrimaryEditHint,
                        darkColorRes = R.color.colorTextSecondlyGrey
                    )
                )
            )
        }
        binding.tvCancel.setTextColor(darkUtils.getTextPrimaryColor())
        binding.llSearch.setBackgroundColor(darkUtils.getCardColor())
        binding.tvSearchTitle.setTextColor(darkUtils.getTextAlpha90Color())
        binding.tvSearchTitleDot.setTextColor(darkUtils.getTextAlpha90Color())
        binding.tvUserNotFound.apply {
            setBackgroundColor(darkUtils.getCardColor())
            setTextColor(darkUtils.getTextAlpha90Color())
        }
        binding.vBgCreateFriend.setBackgroundColor(darkUtils.getCardColor())
        binding.tvCreateFriend.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContentTip.setTextColor(darkUtils.getTextPrimaryColor())
        binding.ivGoRight.setTint(darkUtils.getArrowColor())
    }

    override fun getLayoutResId(): Int = layoutId

    override fun initContent(savedInstanceState: Bundle?) {
        darkUtils.applyStatusBarDarkFont(this)
        // Lets an enter transition that was postponed start now that the content is being set up.
        supportStartPostponedEnterTransition()
        setWhiteBackground()
        initView()
        // The entry for creating a standalone friend is hidden in merge mode, since only a merge
        // target is being chosen then.
        setCreateFriendVisibility(if (mergeFriendId == null) View.VISIBLE else View.GONE)

        // The observers are bound to this activity's lifecycle, so answers arriving after it is
        // destroyed are not delivered.
        viewModel.error.observe(this) {
            onSearchError(it)
        }

        viewModel.result.observe(this) {
            onSearchResult(it)
        }

        viewModel.profile.observe(this) {
            onProfileFound(it)
        }

        // This runs after initView and the observers are set up, so the first color pass reaches
        // every view.
        dispatchUpdate(true)
    }

    private fun searchUser() {
        // The raw text is sent as is, so leading or trailing spaces and an empty field reach the
        // view model unchanged.
        val pawfitId = binding.viewSearchTitle.edittext.text.toString()
        viewModel.queryProfile(pawfitId)
        dialogHolder.showLoadingDialog()
    }

    private fun onSearchError(throwable: Throwable) {
        dialogHolder.hideLoadingDialog()
        showToast(throwable.getErrorMessage())
    }

    /**
     * Only the not-found case is handled here. When a user is found, the loading dialog stays up
     * until onProfileFound hides it.
     */
    private fun onSearchResult(found: Boolean) {
        //未找到对应用户
        if (!found) {
            dialogHolder.hideLoadingDialog()
            showSearchFail()
        }
    }

    private fun onProfileFound(it: OtherBaseProfile) {
        // The dialog is hidden before navigating, since a found profile is the last answer of a
        // successful search.
        dialogHolder.hideLoadingDialog()
        //根据#id在walk friend列表找用户
        val walkFriend = currentUser.findWalkFriendByPawfitId(it.pawfitId)
        // A user already among the walk friends opens their profile. Anyone else opens the add
        // screen with mergeFriendId, which is null outside merge mode.
        if (walkFriend != null) {
            runOnce {
                val intent = WalkFriendProfileActivity.createIntentWithMerge(
                    context = this,
                    friendId = walkFriend.id
                )
                startActivity(intent)
            }
        } else
        //非walk friend
        {
            runOnce {
                val intent = AddWalkFriendActivity.createIntent(
                    context = this@SearchWalkFriendActivity,
                    otherBaseProfile = it,
                    mergeFriendId = mergeFriendId
                )
                startActivity(intent)
            }
        }
    }


    //初始化视图
    private fun initView() {
        binding.viewSearchTitle.edittext.apply {
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onSearchFocusChanged(
                    v,
                    hasFocus
                )
            }
            //限制50个字符
            setMaxLength(50)
            //监听完成
            setOnDoneListener { searchUser(); return@setOnDoneListener true }
            //监听输入
            addTextChangedCallback { s, _, _, _ ->
                if (!s.isNullOrBlank()) {
                    // Blank text, such as spaces only, hides the row. Any other text shows the row
                    // and hides the failure view, so a new search can start after a miss.
                    showSearchPanel()
                } else {
                    binding.llSearch.visibility = View.GONE
                }
                // The search row mirrors the typed text exactly, without trimming.
                binding.tvSearch.text = s
            }
            //初始化文本
            binding.tvSearch.text.let {
                // tvSearch starts with whatever text the layout gives it, and that text decides
                // the row's visibility here. It is overridden at the end of initView.
                if (!it.isNullOrBlank()) {
                    showSearchPanel()
                } else {
                    binding.llSearch.visibility = View.GONE
                }
            }
            //开始显示时就显示软键盘
            postDelayed({
                // The keyboard is requested 500 ms after setup. The delayed call checks
                // isDestroyed because the screen may have closed by then.
                showKeyboardIfAlive(this)
            }, 500)
        }

        //搜索确认 点击
        binding.llSearch.onClick {
            searchUser()
        }
        //取消 点击
        binding.tvCancel.onClick {
            // Cancel finishes with the reverse shared-element transition rather than a plain
            // finish.
            supportFinishAfterTransition()
        }
        //创建一个独立的好友
        binding.vBgCreateFriend.onClick {
            runOnce {
                val intent =
                    CreateWalkFriendActivity.newIntent(this@SearchWalkFriendActivity)
                startActivity(intent)
            }
        }
        // showSearchPanel hides the failure view. llSearch is then hidden again, so both start out
        // gone.
        showSearchPanel()
        binding.llSearch.visibility = View.GONE
    }

    //监听焦点变化
    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
    }

    /**
     * Does nothing once the activity is destroyed, since the delayed post can run after it has
     * closed.
     */
    private fun showKeyboardIfAlive(editText: EditText) {
        if (!isDestroyed) {
            editText.showKeyboardAndFocus()
        }
    }

    //设置添加好友入口visibility
    private fun setCreateFriendVisibility(visibility: Int) {
        binding.apply {
            vBgCreateFriend.visibility = visibility
            ivCreateFriend.visibility = visibility
            tvCreateFriend.visibility = visibility
            tvContentTip.visibility = visibility
            ivGoRight.visibility = visibility
        }
    }

    //显示搜索面板
    private fun showSearchPanel() {
        // Showing the row always hides the failure view, so the two are never visible together
        // through this path.
        binding.llSearch.visibility = View.VISIBLE
        binding.llSearchFail.visibility = View.GONE
    }

    //显示搜索失败
    private fun showSearchFail() {
        // The failure view replaces the search row. Typing new non-blank text brings the row back
        // through showSearchPanel.
        binding.llSearch.visibility = View.GONE
        binding.llSearchFail.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        supportFinishAfterTransition()
        super.onBackPressed()
    }

    override fun onRecycle() {
        // The loading dialog is released here so it does not outlive the activity.
        dialogHolder.destroy()
        // Sets the splash background before the base cleanup runs.
        setSplashBackground()
        super.onRecycle()
    }

    companion object {
        private const val EXTRA_MERGE_PAWFIT_ID = "MergePawfitId"

        /**
         * A non-null friendId turns on merge mode. The create-friend entry is then hidden and the
         * id goes on to AddWalkFriendActivity.
         */
        @JvmStatic
        fun createIntent(context: Context, friendId: Long? = null): Intent {
            val intent = Intent(context, SearchWalkFriendActivity::class.java)
            // The extra is only written for a non-null id, which pairs with the -1 default read
            // back in mergeFriendId.
            if (friendId != null) intent.putExtra(EXTRA_MERGE_PAWFIT_ID, friendId)
            return intent
        }
    }

}
