/*
 * Hosts one editing fragment for a single profile field: a name, email, phone or address. The
 * field is chosen by the UserEditType parcelable that createIntent puts in the launch intent. The
 * save button asks that fragment to validate and submit. On success, the edited value goes back as
 * RESULT_OK under the same extra key, which callers read with getEditValue. If the fragment
 * reports it is not editing, save simply finishes. Both the back key and toolbar navigation open
 * the exit dialog instead of closing.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetEdittextBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.UserEditType
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.UserAddressEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserEditEmailFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserEditMobileFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserEditNameFragment

class CreateFriendProfileEditActivity : BaseSimpleActivity() {

    private lateinit var binding: ActivityPetEdittextBinding

    companion object {
        /**
         * Holds the input value in the launch intent and the edited value in the result intent.
         */
        private const val EXTRA_EDIT_VALUE = "EditValue"

        /**
         * @return the [UserEditType] carried by [intent], or null
         */
        @JvmStatic
        fun getEditValue(intent: Intent?): UserEditType? {
            return intent?.getParcelableExtra(EXTRA_EDIT_VALUE)
        }

        @JvmStatic
        fun createIntent(context: Context, editType: UserEditType): Intent {
            return Intent(context, CreateFriendProfileEditActivity::class.java).apply {
                putExtra(EXTRA_EDIT_VALUE, editType)
            }
        }
    }


    private val layoutId = R.layout.activity_pet_edittext

    override fun getLayoutResId(): Int {
            return layoutId
        }

    override fun createView(): View {
        binding = ActivityPetEdittextBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    /**
     * Read on first use in createFragment. A missing extra gives null, and createFragment turns
     * that into an IllegalArgumentException.
     */
    private val lastEditValueLazy = lazy {
        intent.getParcelableExtra<UserEditType>(EXTRA_EDIT_VALUE)
    }

    private val lastEditValue by lastEditValueLazy

    /**
     * The dialog holder is built only when the exit dialog is first requested.
     */
    private val exitDialogHolderLazy = lazy {
        OnEditExitDialogHolder(this)
    }

    private val exitDialogHolder by exitDialogHolderLazy

    override fun initContent(savedInstanceState: Bundle?) {
        initViews()
        // After recreation the fragment manager has already restored the content fragment, so that
        // one is reused and a new one is added only when none is found.
        currentFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        // This runs even after recreation because createFragment also binds the save button. It
        // reuses the restored currentFragment when the type matches, so the listener points at the
        // fragment on screen. It therefore has to run after currentFragment is assigned.
        val fragment = createFragment()
        if (currentFragment == null) {
            addFragment(R.id.fl_content, fragment)
            currentFragment = fragment
        }
        // The title stays null if the hosted fragment is not a TitleProvider.
        binding.tvTitle.text = (currentFragment as? TitleProvider)?.title
        dispatchUpdate(true)

    }

    private fun initViews() {
        initToolbar()
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { showExitDialog() }
    }

    /**
     * Set in initContent and passed to the exit dialog, so it must refer to the fragment actually
     * shown.
     */
    private var currentFragment: Fragment? = null

    /**
     * For each supported type, this returns the matching restored fragment or a new one seeded
     * with the incoming value. It then binds the save button to that same instance. Any other
     * type, including null, throws.
     */
    private fun createFragment(): Fragment {
        return when (val value = lastEditValue) {
            is UserEditType.Name -> {
                val nameFragment = (currentFragment as? UserEditNameFragment)
                    ?: UserEditNameFragment.newInstance(value.name)
                setSaveListener {
                    if (checkEditable(nameFragment)) {
                        nameFragment.checkAndSubmit {
                            // Wraps the submitted string back into the same variant, so the caller
                            // receives the type it sent.
                            finishWithResult(UserEditType.Name(it))
                        }
                    }
                }
                nameFragment
            }
            is UserEditType.Email -> {
                val emailFragment = (currentFragment as? UserEditEmailFragment)
                    ?: UserEditEmailFragment.newInstance(value.email)
                setSaveListener {
                    if (checkEditable(emailFragment)) {
                        emailFragment.submit {
                            finishWithResult(UserEditType.Email(it))
                        }
                    }
                }
                return emailFragment
            }
            is UserEditType.Phone -> {
                val mobileFragment = (currentFragment as? UserEditMobileFragment)
                    ?: UserEditMobileFragment.createFragment(value.phone)
                setSaveListener {
                    if (checkEditable(mobileFragment)) {
                        mobileFragment.validateContact {
                            finishWithResult(UserEditType.Phone(it))
                        }
                    }
                }
                return mobileFragment
            }
            is UserEditType.Address -> {
                val addressFragment = (currentFragment as? UserAddressEditFragment)
                    ?: UserAddressEditFragment.newInstance(value)
                setSaveListener {
                    if (checkEditable(addressFragment)) {
                        addressFragment.submit {
                            // The address fragment already returns a full UserEditType, so it is
                            // passed through unchanged.
                            finishWithResult(it)
                        }
                    }
                }
                addressFragment
            }
            else -> {
                throw IllegalArgumentException("not support type")
            }
        }
    }

    private fun setSaveListener(listener: (View) -> Unit) {
        binding.includeSave.tvSave.onClick(listener)
    }


    /**
     * Writes the value under EXTRA_EDIT_VALUE so getEditValue on the returned intent reads it
     * back.
     */
    private fun finishWithResult(value: UserEditType) {
        val result = Intent().also {
            it.putExtra(EXTRA_EDIT_VALUE, value)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * When the fragment is not editing, this finishes without setResult, so the caller gets the
     * platform default result, RESULT_CANCELED, with no data.
     */
    private fun checkEditable(target: HasEditListener): Boolean {
        if (!target.isEditing) {
            finish()
            return false
        }
        return true
    }

    /**
     * Returning true consumes the back key so the activity does not close by default. Only the
     * exit dialog path handles leaving; all other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                showExitDialog()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    private fun showExitDialog() {
        exitDialogHolder.showExitDialogFor(currentFragment)
    }


}
