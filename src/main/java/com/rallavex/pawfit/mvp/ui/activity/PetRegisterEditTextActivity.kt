/*
 * Hosts one edit fragment, chosen by the PetEditType passed in the launching intent, then shows
 * its title and ties the shared save button to that fragment's commit method. On save,
 * checkCanExit first checks whether anything was edited. If nothing was, the screen just finishes;
 * otherwise the fragment hands its value to a callback, and finishWithResult returns it as
 * RESULT_OK under the same extra key used for input. The back key and toolbar navigation both go
 * through the exit dialog holder, which is given the current fragment.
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
import com.rallavex.pawfit.mvp.model.jsonbean.PetEditType
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.PetAgeEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetNameEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetSexEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetWeightEditFragment

class PetRegisterEditTextActivity: BaseSimpleActivity(){

    companion object {

        /**
         * One key carries both the incoming value and the returned result, so callers read results
         * with getEditValueFromIntent.
         */
        private const val EDIT_VALUE_KEY = "EditValue"

        fun createIntent(context: Context, editValue: PetEditType): Intent{
            val intent = Intent(context, PetRegisterEditTextActivity::class.java)
            intent.putExtra(EDIT_VALUE_KEY, editValue)
            return intent
        }

        /**
         * Yields null when the intent is null or has no value under the key, as when the screen
         * closed without a result.
         */
        fun getEditValueFromIntent(intent: Intent?): PetEditType? {
            return intent?.getParcelableExtra(EDIT_VALUE_KEY)
        }
    }

    private lateinit var binding: ActivityPetEdittextBinding
    override fun createView(): View {
        binding = ActivityPetEdittextBinding.inflate(layoutInflater)
        return binding.root
    }

    private val layoutId: Int = R.layout.activity_pet_edittext
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    override fun getLayoutResId(): Int = layoutId

    private val exitDialogHolder by lazy { OnEditExitDialogHolder(this) }
    /**
     * Read once on first access; getCurrentFragment needs it to be non-null and one of the four
     * handled subtypes.
     */
    private val lastEditValue by lazy { intent.getParcelableExtra<PetEditType>(EDIT_VALUE_KEY) }
    private var currentFragment: Fragment? = null

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        // After recreation the fragment manager has already restored the fragment in fl_content,
        // so a fragment is created only when none is present; the title and save listener are set either way.
        currentFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        // Runs even when a restored fragment exists, because this call is also what binds the save
        // listener to the current fragment.
        val fragment = getCurrentFragment()
        if (currentFragment == null) {
            addFragment(R.id.fl_content, fragment)
            currentFragment = fragment
        }
        // A fragment that does not implement TitleProvider leaves the title null.
        binding.tvTitle.text = (currentFragment as? TitleProvider)?.title
        dispatchUpdate(true)
    }

    private fun getCurrentFragment(): Fragment {
        val type = getEditValue()
        // Each branch reuses the restored fragment only if its class matches the requested type,
        // otherwise it builds a new one seeded from the intent value; e.g. a Weight request after
        // recreation keeps the restored PetWeightEditFragment and its edits.
        return when (type) {
            is PetEditType.Name -> (currentFragment as? PetNameEditFragment ?: PetNameEditFragment.newInstance(type.name)).also { fragment ->
                bindSaveListener {
                    if (checkCanExit(fragment)) {
                        fragment.save { value -> finishWithResult(PetEditType.Name(value)) }
                    }
                }
            }
            is PetEditType.Age -> (currentFragment as? PetAgeEditFragment ?: PetAgeEditFragment.newInstance(type.birthday)).also { fragment ->
                bindSaveListener {
                    if (checkCanExit(fragment)) {
                        fragment.withBirthday { value -> finishWithResult(PetEditType.Age(value)) }
                    }
                }
            }
            is PetEditType.Sex -> (currentFragment as? PetSexEditFragment ?: PetSexEditFragment.newInstance(type.isMale)).also { fragment ->
                bindSaveListener {
                    if (checkCanExit(fragment)) {
                        fragment.invokeWithSex { value -> finishWithResult(PetEditType.Sex(value)) }
                    }
                }
            }
            is PetEditType.Weight -> (currentFragment as? PetWeightEditFragment ?: PetWeightEditFragment.newInstance(type.weight)).also { fragment ->
                bindSaveListener {
                    if (checkCanExit(fragment)) {
                        fragment.validateAndSubmit { value -> finishWithResult(PetEditType.Weight(value)) }
                    }
                }
            }
            else -> throw IllegalArgumentException("not support type")
        }
    }

    /**
     * Null is possible here and falls through to the else branch in getCurrentFragment.
     */
    private fun getEditValue(): PetEditType? = lastEditValue

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener{onNavigationClick(it)}
    }

    /**
     * Only one branch of getCurrentFragment runs per start, so exactly one save action is bound
     * here.
     */
    private fun bindSaveListener(listener: (View)->Unit) {
        binding.includeSave.tvSave.onClick(listener)
    }

    private fun onNavigationClick(v: View) {
        showExitDialog()
    }

    private fun showExitDialog() {
        exitDialogHolder.showExitDialogFor(currentFragment)
    }

    // Closes the screen directly when nothing was edited; returns true when the value should be saved.
    private fun checkCanExit(target: HasEditListener): Boolean {
        return if (!target.isEditing) {
            finish()
            false
        } else {
            true
        }
    }

    /**
     * Reusing EDIT_VALUE_KEY lets the caller read the edited value with getEditValueFromIntent.
     */
    private fun finishWithResult(value: PetEditType) {
        val intent = Intent()
        intent.putExtra(EDIT_VALUE_KEY, value)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here, so the exit dialog decides whether to leave instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
