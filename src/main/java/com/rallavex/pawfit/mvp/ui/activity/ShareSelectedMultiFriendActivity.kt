/*
 * Lets the user choose walk friends in an embedded WalkFriendsListFragment and share the selected
 * pet's walk report with them. initContent finishes when there is no selected pet. Otherwise it
 * attaches the list through initFragment, which also wires the toolbar and buttons, then
 * subscribes to the view model and dispatches the first update. The OK button shows a loading
 * dialog and calls shareReport. The tagged success and error observers hide that dialog and then
 * either show a success dialog or a toast. Back presses and toolbar navigation both go through the
 * exit dialog holder, which receives this activity as its HasEditListener.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityShareSelectedWalkFriendsBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.WalkFriendsListFragment
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkReportViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@StabilityInferred(parameters = 0)
class ShareSelectedMultiFriendActivity : BaseSimpleActivity() , HasEditListener {

    private lateinit var binding: ActivityShareSelectedWalkFriendsBinding
    /**
     * Read once on first access, so a pet that changes in the user record later is not seen by
     * this screen.
     */
    private val pet by lazy {
        getCurrentUserRecord()
            .pawfitWalkStatus
            .selectedPet
    }
    private val viewModel by viewModel<ShareWalkReportViewModel>()
    var walkFriendsFragment : WalkFriendsListFragment? = null //有setter getter方法,所以必须加var
    private val loadingDialogHolder by lazy { LoadingDialogHolder(this) }
    private val exitDialogHolder by lazy { OnEditExitDialogHolder(this)  }

    override fun getLayoutResId(): Int {
        return R.layout.activity_share_selected_walk_friends
    }

    override fun initContent(savedInstanceState: Bundle?) {
        if (pet == null) {
            finish()
            return
        }
        initFragment()
        observeViewModel()
        dispatchUpdate(true)
    }

    override fun createView(): View {
        binding = ActivityShareSelectedWalkFriendsBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Runs on every dispatched update, including the initial one, so the page background and
     * toolbar follow the current dark mode settings.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    /**
     * Returning true consumes the back key; leaving is decided by the exit dialog.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    /**
     * The loading dialog is destroyed before the base class recycles the activity.
     */
    override fun onRecycle() {
        loadingDialogHolder.destroy()
        super.onRecycle()
    }

    /**
     * A missing fragment or an empty selection both count as not editing.
     */
    override val isEditing: Boolean get() {
        return walkFriendsFragment
            ?.getSelectedFriends()
            ?.isNotEmpty() == true
    }

    private fun initTitle(){
        binding.tbTitle.run {
            setupNavigation()
            setupTitle()
            setNavigationOnClickListener {
                showExitDialog()
            }
        }
        binding.btnOk.onClick {
            val selectedFriends = walkFriendsFragment?.getSelectedFriends()
            // With nothing selected the screen closes without sending a request or setting a
            // result.
            if (selectedFriends.isNullOrEmpty()){
                finish()
                return@onClick
            }
            loadingDialogHolder.showLoadingDialog()
            // pet was already checked to be non-null in initContent, before this listener was
            // attached.
            viewModel.shareReport(checkNotNull(pet), selectedFriends.toList())
        }
        binding.ivAddWalkFriend.onClick {
            runOnce {
                startActivity(SearchWalkFriendActivity.createIntent(this))
            }
        }
    }

    private fun initFragment(){
        initTitle()
        // The as? cast yields null for an absent or foreign fragment, and in both cases a new list
        // is created and added.
        walkFriendsFragment = supportFragmentManager.findFragmentById(R.id.fl_content) as? WalkFriendsListFragment
        if (walkFriendsFragment == null) {
            val fragment = WalkFriendsListFragment.newInstance(true, 1)
            walkFriendsFragment = fragment
            addFragment(R.id.fl_content, fragment)
        }
    }

    private fun observeViewModel(){
        viewModel.tagSuccess.observe(this) {
            // Events with other tags are ignored; RESULT_OK is set before the dialog, so the
            // caller receives it when the OK button finishes the activity.
            if (it.tag == "ShareReportSuccess") {
                setResult(Activity.RESULT_OK)
                loadingDialogHolder.hideLoadingDialog()
                showSuccessDialog()
            }
        }
        viewModel.tagError.observe(this) {
            // Only the share failure is handled here; the toast text comes from the carried
            // throwable.
            if (it.tag == "ShareReportError") {
                loadingDialogHolder.hideLoadingDialog()
                showToastText(it.throwable.getErrorMessage())
            }
        }
    }

    private fun showSuccessDialog(){
        // The success text is formatted with the pet name, or with an empty string if pet is null.
        AppInfoDialogFragment.Builder()
            .setContent(getString2(R.string.share_pet_walk_report_successfully).format(pet?.name ?: ""))
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .setPositiveListener {
                finish()
            }
            .build2()
            .showDialog(supportFragmentManager)
    }

    private fun showExitDialog(){
        exitDialogHolder.exitAfterEditCheckFor(this)
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context) = Intent(context, ShareSelectedMultiFriendActivity::class.java)

    }
}
