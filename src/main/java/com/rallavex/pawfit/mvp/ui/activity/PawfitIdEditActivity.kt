/*
 * Lets the current user edit their pawfit ID. The field is filled from saved state or the stored
 * ID, checked locally on save, and sent through PawfitIdViewModel only when it differs from the
 * stored ID, ignoring case. Results arrive as tagged LiveData events: the success tag closes the
 * screen, while the error tag shows a warning and stops loading. PawfitIdEditUIViewModel holds the
 * loading and warning state, and its observers render it as a dialog and a warning row. Back and
 * navigation both open the exit dialog.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.databinding.ActivityPawfitIdBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogWithResultApiHolder
import com.rallavex.pawfit.mvp.uiviewmodel.PawfitIdEditUIViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitIdViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class PawfitIdEditActivity :BaseSimpleActivity(), HasEditListener {

    companion object{
        @JvmStatic
        fun createIntent(context: Context):Intent = Intent(context, PawfitIdEditActivity::class.java)

        /**
         * Bundle key for the unsaved field text, written in onSaveInstanceState and read back in
         * initInput.
         */
        const val EDIT_VALUE_KEY = "EditValue"
    }

    private lateinit var binding : ActivityPawfitIdBinding
    private val layoutId = R.layout.activity_pawfit_id

    private val pawfitIdViewModel : PawfitIdViewModel by viewModel()
    private val editUiViewModel : PawfitIdEditUIViewModel by viewModel()

    private val loadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }

    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    /**
     * Read once from the user record and never refreshed; it is the baseline for both isEditing
     * and submitNewPawfitId.
     */
    private val lastPawfitId by lazy {
        user.pawfitId
    }

    private val userProfileChecker by lazy {
        UserProfileChecker()
    }

    /**
     * Used twice: as the EditText length limit and as the truncation bound in save.
     */
    private val maxPawfitIdLength = 50

    private val exitDialogHolder by lazy {
        OnEditExitDialogWithResultApiHolder(this)
    }

    override fun createView(): View {
        binding = ActivityPawfitIdBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit){
            loadingDialogHolder.setInit(isInit)
        }
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.etPawfitId.applyTheme(isInit)
    }

    override fun getLayoutResId(): Int = layoutId

    override fun initContent(savedInstanceState: Bundle?) {
        // Reading the lazy value creates the exit dialog holder during setup instead of on the
        // first back press.
        exitDialogHolder
        initInput(savedInstanceState)
        observeResults()
        observeUiViewModel()
        dispatchUpdate(true)
    }

    private fun initTitleBar(){
        binding.tbTitle.initStyle()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
        binding.includeSave.tvSave.onClick {
            save()
        }
    }

    private fun observeUiViewModel(){
        editUiViewModel.loading.observe(this){
            if (it){
                loadingDialogHolder.showLoadingDialog()
            }else {
                loadingDialogHolder.hideLoadingDialog()
            }
        }

        editUiViewModel.pawfitId.observe(this){
            showWarning(warning = it)
        }

    }

    private fun initInput(savedInstanceState: Bundle?){
        initTitleBar()
        // Restored text wins over the stored ID, so edits survive recreation.
        binding.etPawfitId.setContent(savedInstanceState?.getString(EDIT_VALUE_KEY) ?: lastPawfitId)
        binding.etPawfitId.editText.moveCursorToEnd()
        binding.etPawfitId.editText.setMaxLength(maxPawfitIdLength)
        // The keyboard opens after a 300 ms delay; the isDestroyed check skips view access if the
        // activity is gone by then.
        binding.etPawfitId.editText.postDelayed({
            if (!isDestroyed){
                binding.etPawfitId.editText.showKeyboardAndFocus()
            }
        }, 300)
    }

    private fun observeResults(){
        pawfitIdViewModel.successData.observe(this){
            // Tags are plain strings and must match the ones PawfitIdViewModel emits.
            if (it.tag == "UpdatePawfitIdSuccess"){
                finish()
            }
        }

        pawfitIdViewModel.throwableData.observe(this) { info ->
            val tag = info.tag
            val throwable = info.throwable

            // Only this tag clears loading, and error code 101 gets the "ID used" message instead
            // of the default one.
            if (tag == "UpdatePawfitIdError"){
                editUiViewModel.setPawfitId(
                    throwable.getErrorMessage(
                        overrideMsgMap = hashMapOf(
                            101 to getString2(R.string.error_pawfit_id_used)
                        )
                    )
                )
                editUiViewModel.setLoading(false)
            }

        }
    }

    private fun save() {
        val trimPawfitId = binding.etPawfitId.getContent().trim()

        // For example, 60 trimmed characters are cut to the first 50; validation below still
        // checks the untruncated trimmed text.
        val finalId = if (trimPawfitId.length > maxPawfitIdLength){
            trimPawfitId.substring(0, maxPawfitIdLength)
        }else {
            trimPawfitId
        }

        // An email that fails isValidEmail is passed to the checker as null.
        val email = user.email?.takeIf { UserProfileChecker.isValidEmail(it) }
        val errorMsg = userProfileChecker.checkPawfitId(trimPawfitId, user.account, email)
        // A null result clears the warning through the pawfitId observer; a message shows it and
        // blocks submission.
        editUiViewModel.setPawfitId(errorMsg)

        if (null == errorMsg){
            submitNewPawfitId(finalId)
        }
    }

    private fun submitNewPawfitId(newPawfitId: String) {
        // An empty ID does nothing, leaving the screen open.
        if (newPawfitId.isNotEmpty()) {
            // For example, stored "Rex" and entered "rex" match, so the screen closes without an
            // update call.
            if (!newPawfitId.equals(lastPawfitId, true)){
                editUiViewModel.setLoading(true)
                pawfitIdViewModel.updatePawfitId(newPawfitId)
            }else {
                finish()
            }
        }
    }

    protected fun showWarning(warning: String?) {
        if (null != warning) {
            binding.ivWarning.visibility = View.VISIBLE
            binding.tvWarningText.visibility = View.VISIBLE
            binding.tvWarningText.text = warning
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
            binding.ivWarning.visibility = View.INVISIBLE
            binding.tvWarningText.visibility = View.INVISIBLE
            binding.tvWarningText.text = ""
        }
    }

    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        // Returning true consumes the back key, so leaving always goes through the exit dialog.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EDIT_VALUE_KEY, binding.etPawfitId.getContent())
    }

    override fun onRecycle() {
        loadingDialogHolder.destroy()
        super.onRecycle()
    }

    override val isEditing: Boolean get() {
        // This compare is case-sensitive, unlike submitNewPawfitId, so "Rex" to "rex" counts as an
        // edit.
        return lastPawfitId != binding.etPawfitId.getContent().trim()
    }

    private fun showExitDialog(){
        exitDialogHolder.showExitDialogFor(this)
    }
}
