/*
 * Hosts one of two profile-editing fragments, picked by the type extra, and wires the save button
 * to send that fragment's value through the injected presenter. initContent reuses a fragment that
 * the fragment manager restored, or creates a new one, and takes the screen title from it when it
 * is a TitleProvider. The fragment turns the save button on and off through setSaveEnabled. The
 * presenter reports back through showSuccess, showFail and the loading-dialog methods. The back
 * key and the toolbar navigation both open the exit dialog, and loading dialogs are tracked so
 * onRecycle can dismiss any left open.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivityPetEdittextBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.UserEditMobileFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserEditNameFragment
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class UserEditTextActivity : BaseSimpleActivity(), UserProfileUpdateContract.IView, EditerSaveableCallback,
    UnSupportLanguageChange {
    companion object {
        const val TYPE_CUSTOMER = "Customer"
        const val TYPE_MOBILE = "Mobile"
        const val EXTRA_TYPE = "Type"

        /**
         * Callers should pass TYPE_CUSTOMER or TYPE_MOBILE, because any other value makes
         * createContentFragment throw when the activity builds its content.
         */
        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            val intent = Intent(context, UserEditTextActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }

    private val layoutRes = R.layout.activity_pet_edittext
    /**
     * Read on first use, and only needed to seed a newly created fragment with the stored customer
     * or mobile value.
     */
    private val user: UserRecord by lazy { AppUser.getUser() }
    private val type: String by lazy {
        // A missing extra becomes an empty string, which matches neither type constant.
        intent.getStringExtra(EXTRA_TYPE) ?: ""
    }
    /**
     * The presenter receives this activity as its view, so its results come back through
     * showSuccess, showFail and the dialog methods.
     */
    private val presenter by inject<UserProfileUpdateContract.Presenter> {
        parametersOf(this)
    }
    private val dialogCompose = DialogCompose()
    private val dialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }
    private val exitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }
    /**
     * Backs isSaveable; it starts true and is changed only by setSaveEnabled.
     */
    private var editable = true

    private var contentFragment: Fragment? = null

    private lateinit var binding: ActivityPetEdittextBinding

    private fun showExitDialog() {
        exitDialogHolder.showExitDialogFor(contentFragment)
    }

    private fun createContentFragment(): Fragment {
        return if (type == TYPE_CUSTOMER) {
            // initContent has already set contentFragment from the fragment manager, so a restored
            // fragment of the matching class is reused with its edits intact.
            val fragment = contentFragment as? UserEditNameFragment
                ?: UserEditNameFragment.newInstance(user.userSettingRecord.customer)
            // If the current fragment reports no edit in progress, the activity finishes without
            // submitting; otherwise the checked value is sent as a one-key map under "customer".
            binding.includeSave.tvSave.onClick {
                // The local copy lets the mutable property be smart-cast in the checks below.
                val contentFragment = contentFragment
                if (contentFragment is HasEditListener && !contentFragment.isEditing) {
                    finish()
                    return@onClick
                }
                fragment.checkAndSubmit {
                    presenter.updateUserProfile(hashMapOf("customer" to it))
                }
            }
            fragment

        } else if (type == TYPE_MOBILE) {
            // The same reuse-or-create rule as the customer branch, seeded with the stored mobile
            // value.
            val fragment = contentFragment as? UserEditMobileFragment
                ?: UserEditMobileFragment.createFragment(user.userSettingRecord.mobile)
            binding.includeSave.tvSave.onClick {
                val contentFragment = contentFragment
                if (contentFragment is HasEditListener && !contentFragment.isEditing) {
                    finish()
                    return@onClick
                }
                fragment.validateContact {
                    presenter.updateUserProfile(hashMapOf("mobile" to it))
                }
            }
            fragment
        } else {
            // Reached for any type outside the two constants, including the empty string from a
            // missing extra.
            throw IndexOutOfBoundsException("")
        }
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
    }

    /**
     * Runs the same listener as a tap on save, so the no-edit finish and the fragment's validation
     * still apply.
     */
    fun triggerSave() {
        binding.includeSave.tvSave.callOnClick()
    }

    override val isSaveable: Boolean
        get() = editable

    override fun createView(): View {
        binding = ActivityPetEdittextBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        contentFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        val restored = contentFragment != null
        // contentFragment must be assigned first so a restored fragment is reused, and it is added
        // only when nothing was restored, which avoids a second copy in fl_content.
        val fragment = createContentFragment()
        val title = (fragment as? TitleProvider)
            ?.title
            ?: ""
        binding.tvTitle.text = title
        contentFragment = fragment
        if (!restored) {
            addFragment(R.id.fl_content, fragment)
        }
        dispatchUpdate(true)
    }

    /**
     * Called by the fragment as its input changes; the button's enabled state follows isSaveable.
     */
    override fun setSaveEnabled(value: Boolean) {
        editable = value
        binding.includeSave.tvSave.isEnabled = isSaveable
    }

    /**
     * Only "updateSuccess" closes the screen, and all other tags are ignored.
     */
    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "updateSuccess" -> {
                finish()
            }

            else -> {

            }
        }
    }

    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "updateFail" -> {
                // A fail with no message shows no toast.
                msg ?: return
                this.showToast(msg)
            }


            else -> {

            }
        }
    }

    /**
     * Each shown dialog is recorded so that hideLoadingDialog can remove it and onRecycle can
     * dismiss any still open.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = dialogView.showLoadingDialog(title, msg)
        dialogCompose.addDialog(dialog)
        return dialog
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Consuming back stops the activity closing at once and leaves that choice to the exit
            // dialog.
            KeyEvent.KEYCODE_BACK -> {
                showExitDialog()
                return true
            }

            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onRecycle() {
        dialogCompose.dismissAll()
        super.onRecycle()
    }

    override fun hideLoadingDialog(): Dialog? {
        val dialog = dialogView.hideLoadingDialog()
        dialogCompose.removeDialog(dialog)
        return dialog
    }
}
