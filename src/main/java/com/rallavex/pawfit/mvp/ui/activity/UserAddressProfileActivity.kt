/*
 * Lets the user edit the three address fields of their settings record and saves them through the
 * UserProfileUpdateContract presenter. The hosted UserAddressEditFragment is kept in
 * contentFragment, either reused from the fragment manager after recreation or created from
 * address1, address2 and postcode with null fields as empty strings. Save closes at once when
 * nothing was edited, and otherwise lets the fragment submit its address, which goes out as one
 * update map; the screen closes only on updateSuccess. Back and the toolbar arrow both go to
 * exitDialogHolder, and each loading dialog the presenter shows is tracked by dialogCompose so
 * onRecycle can dismiss any still open.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivityPetEdittextBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.jsonbean.UserEditType
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.UserAddressEditFragment
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Edits the user's postal address (UserAddressEditFragment) and sends it to the presenter on
 * save, like UserEditTextActivity does for the other user fields.
 */
class UserAddressProfileActivity : BaseSimpleActivity(), UserProfileUpdateContract.IView,
    EditerSaveableCallback, UnSupportLanguageChange {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, UserAddressProfileActivity::class.java)
        }
    }

    /**
     * Read once on first use, so a newly created fragment is seeded from the record as it was when
     * the screen opened.
     */
    private val user: UserRecord by lazy { AppUser.getUser() }
    private val presenter by inject<UserProfileUpdateContract.Presenter> {
        parametersOf(this)
    }
    /**
     * Holds each loading dialog from showLoadingDialog until hideLoadingDialog removes it;
     * dismissAll in onRecycle closes whatever is left.
     */
    private val dialogCompose = DialogCompose()
    private val dialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }
    private val exitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }
    /**
     * Last value passed to setSaveEnabled, backing isSaveable; it starts true, so saving is
     * allowed until the fragment turns it off.
     */
    private var editable = true

    /**
     * Null only until initContent assigns it; the save click, the title and the exit dialog all
     * read it.
     */
    private var contentFragment: UserAddressEditFragment? = null

    private lateinit var binding: ActivityPetEdittextBinding

    override fun createView(): View {
        binding = ActivityPetEdittextBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int = R.layout.activity_pet_edittext

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Background and toolbar colours come from getDarkUtils each time the base class runs this
        // update hook.
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener {
            // The arrow takes the same path as the back key in onKeyDown, so both exits behave
            // alike.
            exitDialogHolder.showExitDialogFor(contentFragment)
        }
        // A fragment restored after recreation is reused rather than replaced by a fresh copy of
        // the stored address.
        contentFragment = supportFragmentManager.findFragmentById(R.id.fl_content) as? UserAddressEditFragment
        if (contentFragment == null) {
            val setting = user.userSettingRecord
            val fragment = UserAddressEditFragment.newInstance(
                UserEditType.Address(
                    setting.address1 ?: "", setting.address2 ?: "", setting.postcode ?: ""
                )
            )
            contentFragment = fragment
            addFragment(R.id.fl_content, fragment)
        }
        // The title comes from the fragment rather than a fixed string.
        binding.tvTitle.text = contentFragment?.title
        binding.includeSave.tvSave.onClick {
            val fragment = contentFragment ?: return@onClick
            // Nothing was changed, so close without sending a request.
            if (!fragment.isEditing) {
                finish()
                return@onClick
            }
            // The request is built in the fragment's callback from the address it hands over,
            // under the keys address1, address2 and postcode; if the fragment never calls back,
            // nothing is sent.
            fragment.submit { address ->
                presenter.updateUserProfile(
                    hashMapOf(
                        "address1" to address.address1,
                        "address2" to address.address2,
                        "postcode" to address.postCode
                    )
                )
            }
        }
        dispatchUpdate(true)
    }

    override fun setSaveEnabled(value: Boolean) {
        editable = value
        // The button reads isSaveable rather than the argument, so the two cannot disagree.
        binding.includeSave.tvSave.isEnabled = isSaveable
    }

    override val isSaveable: Boolean
        get() = editable

    override fun showSuccess(tag: String, msg: String?) {
        // Plain string tags are compared here; any other success tag leaves the screen open.
        if (tag == "updateSuccess") {
            finish()
        }
    }

    override fun showFail(tag: String, msg: String?) {
        if (tag == "updateFail") {
            // A failure without a message shows nothing.
            msg ?: return
            this.showToast(msg)
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = dialogView.showLoadingDialog(title, msg)
        // Tracking the dialog lets onRecycle close it even if hideLoadingDialog is never called.
        dialogCompose.addDialog(dialog)
        return dialog
    }

    override fun hideLoadingDialog(): Dialog? {
        val dialog = dialogView.hideLoadingDialog()
        dialogCompose.removeDialog(dialog)
        return dialog
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialogHolder.showExitDialogFor(contentFragment)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        // Closes every tracked loading dialog before the base cleanup.
        dialogCompose.dismissAll()
        super.onRecycle()
    }
}
