/*
 * Hosts one pet-profile editor, picked by the type extra: name, goal, sex, age or weight, each
 * shown as its own fragment in fl_content. initContent reuses or creates that fragment, and
 * createCurrentFragment binds the save button to a handler that reads the fragment's value and
 * passes one or two fields to the presenter's updatePetProfile. The presenter reports back through
 * showLoadingDialog, hideLoadingDialog, showSuccess and showFail, and a success with the update
 * tag closes the screen. Back and toolbar navigation both open the exit dialog instead of
 * finishing. Loading dialogs are tracked in dialogCompose so onRecycle can dismiss them along with
 * the presenter.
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
import com.rallavex.pawfit.ext.currentGoal
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.PetAgeEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetGoalEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetNameEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetSexEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetWeightEditFragment
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.WeightUnit
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

@Suppress("WeakerAccess")
class PetEditTextActivity : BaseSimpleActivity(), UnSupportLanguageChange, PetProfileEditContract.IView,
    EditerSaveableCallback {

    /**
     * Callers build the launch intent with newIntent so both extras are present; the *_KEY values
     * are the accepted values of the type extra.
     */
    companion object {

        private const val TYPE_EXTRA = "Type"
        private const val PET_ID_EXTRA = "PetId"
        const val NAME_KEY = "Name"
        const val WEIGHT_KEY = "Weight"
        const val GOAL_KEY = "Goal"
        const val SEX_KEY = "Sex"
        const val AGE_KEY = "Age"

        /**
         * Example: newIntent(ctx, 7, WEIGHT_KEY) opens the weight editor for the pet with id 7.
         */
        @JvmStatic
        fun newIntent(context: Context, petId: Long, type: String): Intent {
            return Intent(context, PetEditTextActivity::class.java)
                .putExtra(TYPE_EXTRA, type)
                .putExtra(PET_ID_EXTRA, petId)
        }
    }

    /**
     * Holds the fragment in fl_content; it is set before createCurrentFragment runs so that method
     * can reuse a restored instance.
     */
    private var currentFragment: Fragment? = null
    private lateinit var binding: ActivityPetEdittextBinding

    override fun getLayoutResId(): Int =
        R.layout.activity_pet_edittext

    /**
     * The non-null assertion makes the first access throw if the activity was started without the
     * type extra.
     */
    private val type: String by lazy {
        intent.getStringExtra(TYPE_EXTRA)!!
    }
    /**
     * Looked up once, on first use, from AppUser by the id extra; -1 is passed when the extra is
     * absent.
     */
    private val pet by lazy { AppUser.getInstance().getPetsById(intent.getLongExtra(PET_ID_EXTRA, -1)) }
    /**
     * Collects each loading dialog shown so onRecycle can dismiss any that are still open.
     */
    private val dialogCompose = DialogCompose()
    private val loadingDialog: ILoadingDialogView by lazy { LoadingDialogView(this) }
    private val exitDialogHolder by lazy { OnEditExitDialogHolder(this) }
    /**
     * Backs isSaveable and changes only through setSaveEnabled; it starts true, so save is usable
     * before a fragment reports otherwise.
     */
    private var isSaveEnabled = true
    /**
     * The activity is passed as the presenter's view, which is how the show and hide callbacks
     * below get called.
     */
    private val presenter: PetProfileEditContract.Presenter by inject { parametersOf(this) }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        // Navigation shares the back-key path, so both open the exit dialog for the current
        // fragment.
        binding.tbTitle.setNavigationOnClickListener { showExitDialog() }
    }

    override fun createView(): View {
        binding = ActivityPetEdittextBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Reapplies the dark-mode background and toolbar colors on each update pass; initContent
     * triggers the first pass with isInit true.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        // A fragment restored by the fragment manager is reused, so a second copy is not added to
        // fl_content. The title and save handler are set for both a restored and a new
        // fragment.
        currentFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        // Called even when a fragment was restored, because it also installs the save click
        // handler, which is not kept when the activity is recreated. The title falls back to empty
        // when the fragment is not a TitleProvider.
        val fragment = createCurrentFragment()
        binding.tvTitle.text = (fragment as? TitleProvider)?.title ?: ""
        if (currentFragment == null) {
            currentFragment = fragment
            addFragment(R.id.fl_content, fragment)
        }
        dispatchUpdate(true)
    }

    override fun setSaveEnabled(value: Boolean) {
        isSaveEnabled = value
        // The button state is read back through isSaveable, which just returns the stored flag.
        binding.includeSave.tvSave.isEnabled = isSaveable
    }

    override val isSaveable: Boolean
        get() = isSaveEnabled

    /** Triggers the save button as if the user had tapped it. */
    fun performSave() {
        binding.includeSave.tvSave.callOnClick()
    }

    /**
     * Each branch follows one pattern: read the current value from pet, reuse currentFragment if
     * it has the matching class or build a new fragment seeded with that value, then set a save
     * handler that captures that fragment. The handler first checks HasEditListener: when the
     * fragment reports isEditing false, save only finishes without sending an update; otherwise
     * the fragment's callback supplies the new value. Any other type throws
     * IllegalArgumentException.
     */
    private fun createCurrentFragment(): Fragment {
        return when (type) {
            NAME_KEY -> {
                val name: String = pet.name
                val fragment: PetNameEditFragment = (currentFragment as? PetNameEditFragment) ?: PetNameEditFragment.newInstance(name)
                binding.includeSave.tvSave.onClick {
                    // A null currentFragment, or one that does not implement HasEditListener,
                    // yields false here, so the update path runs.
                    val isEdit = currentFragment?.let { (it as? HasEditListener)?.isEditing?.not() ?: false } ?: false
                    if (isEdit) {
                        finish()
                        return@onClick
                    }
                    fragment.save { name ->
                        presenter.updatePetProfile(pet, hashMapOf("name" to name))
                    }
                }
                fragment
            }
            GOAL_KEY -> {
                val goalType: Int = pet.goalType
                val goal: Int = pet.currentGoal
                val petType: Int = pet.type
                val breed: String = pet.breed
                val birthday: Int = pet.birthday
                val fragment = (currentFragment as? PetGoalEditFragment) ?:
                    PetGoalEditFragment.newInstance(
                        goalType,
                        goal,
                        petType,
                        breed,
                        birthday
                    )
                binding.includeSave.tvSave.onClick {
                    val isEdit = currentFragment?.let { (it as? HasEditListener)?.isEditing?.not() ?: false } ?: false
                    if (isEdit) {
                        finish()
                        return@onClick
                    }
                    // The value's key depends on the goal type. For example, newGoalType 0 with
                    // value 500 sends goalType 0 and goal 500, while any other type sends the
                    // value under goalHour.
                    fragment.withGoal { newGoalType, newGoalValue ->
                        presenter.updatePetProfile(
                            pet, hashMapOf(
                                "goalType" to newGoalType,
                                if (newGoalType == 0) {
                                    "goal"
                                } else {
                                    "goalHour"
                                } to newGoalValue
                            )
                        )
                    }
                }
                fragment
            }
            SEX_KEY -> {
                val gender: Boolean = pet.isMale
                val fragment: PetSexEditFragment = (currentFragment as? PetSexEditFragment) ?: PetSexEditFragment.newInstance(gender)
                binding.includeSave.tvSave.onClick {
                    val isEdit = currentFragment?.let { (it as? HasEditListener)?.isEditing?.not() ?: false } ?: false
                    if (isEdit) {
                        finish()
                        return@onClick
                    }
                    fragment.invokeWithSex { gender ->
                        presenter.updatePetProfile(pet, hashMapOf("male" to gender))
                    }
                }
                fragment
            }
            AGE_KEY -> {

                val birthday: Int = pet.birthday
                val fragment = (currentFragment as? PetAgeEditFragment) ?: PetAgeEditFragment.newInstance(birthday)
                binding.includeSave.tvSave.onClick {
                    val isEdit = currentFragment?.let { (it as? HasEditListener)?.isEditing?.not() ?: false } ?: false
                    if (isEdit) {
                        finish()
                        return@onClick
                    }
                    fragment.withBirthday { birthday ->
                        presenter.updatePetProfile(pet, hashMapOf("birthday" to birthday))
                    }
                }
                fragment
            }
            WEIGHT_KEY -> {
                // The stored weight is treated as pounds when it seeds the editor.
                val weight = Weight(pet.weight, WeightUnit.LB)
                val fragment: PetWeightEditFragment = (currentFragment as? PetWeightEditFragment) ?: PetWeightEditFragment.newInstance(weight)
                binding.includeSave.tvSave.onClick {
                    val isEdit = currentFragment?.let { (it as? HasEditListener)?.isEditing?.not() ?: false } ?: false
                    if (isEdit) {
                        finish()
                        return@onClick
                    }
                    fragment.validateAndSubmit { newWeight ->
                        val targetWeightAmount = newWeight.convertTo(WeightUnit.LB).amount
                        presenter.updatePetProfile(pet, hashMapOf("weight" to targetWeightAmount))
                    }
                }
                fragment
            }
            else -> throw IllegalArgumentException("")
        }
    }

    /**
     * Removes the hidden dialog from dialogCompose so onRecycle does not try to dismiss it again.
     */
    override fun hideLoadingDialog(): Dialog? {
        val dialog = loadingDialog.hideLoadingDialog()
        dialogCompose.removeDialog(dialog)
        return dialog
    }

    /**
     * Only the update-success tag closes the screen; other tags are ignored.
     */
    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "UpdateSuccess" -> finish()
            else -> {
            }
        }
    }

    override fun showFail(tag: String, msg: String?) {
        // A failure with a null message shows nothing, and other tags are ignored.
        when (tag) {
            "UpdateFail" -> if (msg != null) {
                showToastText(msg)
            }
            else -> {
            }
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        // Each shown dialog is registered so it can be removed on hide or dismissed on recycle.
        return loadingDialog.showLoadingDialog(title, msg).apply {
            dialogCompose.addDialog(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key, so back never finishes the activity here; it only shows the exit
        // dialog for currentFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showExitDialog() {
        // Passes the current fragment, which may be null if this runs before initContent has set
        // it.
        exitDialogHolder.showExitDialogFor(currentFragment)
    }

    /**
     * Disposes the presenter and dismisses any loading dialog that is still registered.
     */
    override fun onRecycle() {
        presenter.dispose()
        dialogCompose.dismissAll()
    }

}
