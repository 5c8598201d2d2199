/*
 * Shows a form for a pet's name, type, breed, sex, age, goal and weight, and on Next either
 * registers a new pet or updates the selected record. initView wires it up in a fixed order:
 * initPetViews attaches listeners, observeViewModels subscribes to request results, and
 * refreshInfo fills the form from the selected PetRecord. All form values live in petRegister,
 * which picker dialogs and onActivityResult write into directly, while onRegisterNext copies typed
 * text into it before validating. Request success and error observers hide the loading dialog, and
 * successes advance through onNextClick. Every method from setPid down forwards to the private
 * NeoPetRegisterHolder.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.DecimalDigitsInputFilter
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setLocalizedDigitsInput
import com.rallavex.pawfit.ext.setNumericInput
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.BottomAgeDialog
import com.rallavex.pawfit.mvp.ui.activity.SelectPetBreedActivity
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.view.BottomItemDialog
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView
import com.rallavex.pawfit.mvp.viewmodel.RegisterPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdatePetViewModel
import com.rallavex.pawfit.point.recordPoint
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements both the holder interface and the register callback; the holder half is satisfied
 * entirely by forwarding to the holder field.
 */
class NeoPetRegisterInfoHolder : BaseSimpleFragment(), INeoPetRegisterHolder,
    IPetRegisterFragmentCallback {

    companion object {
        /**
         * Matched in onActivityResult to recognise the result coming back from
         * SelectPetBreedActivity.
         */
        private const val BREED_REQUEST_CODE = 293

        @JvmStatic
        fun newInstance(): NeoPetRegisterInfoHolder {
            return NeoPetRegisterInfoHolder()
        }
    }

    /**
     * The delegate behind setPid, setNextEnabled, onNextClick, getSelectedPetRecord and the other
     * forwarding methods at the end of the class.
     */
    private val holder = NeoPetRegisterHolder()

    private val layoutId: Int = R.layout.fragment_pet_register_info

    /**
     * Both view models come from Koin and are resolved lazily on first access, which happens in
     * observeViewModels.
     */
    private val petRegisterViewModel: RegisterPetViewModel by viewModel()

    private val updatePetViewModel: UpdatePetViewModel by viewModel()

    /**
     * Built lazily because it needs getBaseActivity, which only works once the fragment is
     * attached; onCleanup destroys it.
     */
    private val loadingDialogHolder by lazy {
        LoadingDialogHolder(getBaseActivity())
    }

    /**
     * This object holds the form state. refreshInfo refills it from the pet record, and onRegisterNext
     * writes the edited text fields back into it before validation.
     */
    private val petRegister = PetRegister()

    /**
     * Supplies the label lists types, sexs and goals that petRegister.type, petRegister.sex and
     * petRegister.goalIndex index into.
     */
    private val petProfileChecker = PetProfileChecker()

    /**
     * Becomes true the first time a loadBreedMap callback runs. Until then the breed picker opens
     * only while the breed field is empty.
     */
    private var breedLoaded = false

    /**
     * Sets up listeners and input rules once per view. Values are filled in separately by
     * refreshInfo.
     */
    private fun initPetViews() {
        // Limits the pet name using SizeFilterWithTextAndLetter(10).
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).editText.filters =
            arrayOf(SizeFilterWithTextAndLetter(10))
        // Next on the name field moves focus to et_hint and then opens the type dialog, so the
        // keyboard flow continues straight into type selection.
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).editText.setOnNextListener {
            requireView().findViewById<EditText>(R.id.et_hint).requestFocus()

            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).performItemClick()
            false
        }

        // -1 means no type has been chosen; any other value indexes types.
        if (petRegister.type != -1) {
            // petRegister.type must be -1 or a valid index into types, or this lookup throws.
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).content =
                petProfileChecker.types[petRegister.type].toString()
        }

        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type)
            .setOnItemClickListener {
                BottomItemDialog(
                    getString2(R.string.title_pet_profile_type),
                    petProfileChecker.types
                )
                    .apply {
                        this.setItemListener { i, s ->
                            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type)
                                .content = s.toString()
                            // The previous breed belongs to the old type, so choosing a different
                            // type clears breedName, the breedId flag and the breed text. For
                            // example, switching from index 0 to 1 clears them, but picking index
                            // 0 again keeps the breed.
                            if (petRegister.type != i) { // 类型改变时重置品种
                                petRegister.type = i
                                petRegister.breedName = ""
                                // breedId holds the Boolean that onActivityResult takes from
                                // SelectPetBreedActivity.isMixedBreed.
                                petRegister.breedId = false
                                requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed)
                                    .content = ""
                            }
                        }
                    }
                    .let {
                        // Each tap builds and shows a fresh dialog, so the dialog holds no state
                        // between taps.
                        it.showDialog(it.createDialog(getBaseActivity()))
                    }
            }

        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed)
            .setOnItemClickListener {
                // A breed can only be chosen after a type, because the picker is opened with
                // petRegister.type.
                if (petRegister.type == -1) {
                    getBaseActivity().showToast(R.string.select_type_before)
                } else if (breedLoaded || requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content.isEmpty()) {
                    runOnce {
                        // Sends the current breed text, the breedId flag and the type to the
                        // picker. Its result returns through onActivityResult under
                        // BREED_REQUEST_CODE.
                        startActivityForResult(
                            SelectPetBreedActivity.createIntent(
                                getBaseActivity(),
                                requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content,
                                petRegister.breedId,
                                petRegister.type
                            ),
                            BREED_REQUEST_CODE
                        )
                    }
                }
            }


        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_sex).setOnItemClickListener {
            BottomItemDialog(
                getString2(R.string.hint_pet_sex),
                petProfileChecker.sexs
            )
                .apply {
                    this.setItemListener { i, s ->
                        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_sex).content =
                            s.toString()
                        // Sex is stored as the index i into sexs, and the shown text is the chosen
                        // label.
                        petRegister.sex = i
                    }
                }
                .let {
                    it.showDialog(it.createDialog(getBaseActivity()))
                }
        }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).setOnItemClickListener {
            recordPoint("clk_pet_register_age")
            // The dialog opens on the currently stored year and month.
            BottomAgeDialog(
                petRegister.getAgeYear(),
                petRegister.getAgeMonth()
            )
                .apply {
                    this.setListener { year, month ->
                        petRegister.setAgeMonth(month)
                        petRegister.setAgeYear(year)
                        // The field text is rebuilt from getAgeText only after both parts have
                        // been stored.
                        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).content =
                            petRegister.getAgeText()
                    }
                }
                .let {
                    it.showDialog(it.createDialog(getBaseActivity()))
                }
        }

        // 目标体重
        val goalUnit = petProfileChecker.goals
        // The goal field shows the goals label at goalIndex as its extras and accepts up to 6
        // numeric characters. Next moves focus and the keyboard to the weight field.
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).apply {
            // goalIndex is an index into goals.
            setExtras(goalUnit[petRegister.goalIndex].toString())
            this.editText.apply {
                setRawInputType(InputType.TYPE_CLASS_NUMBER)
                setMaxLength(6)
                setNumericInput()
                this.setOnNextListener {
                    requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).editText.showKeyboardAndFocus()
                    false
                }
            }
        }
        // 体重
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).apply {
            this.editText.apply {
                setLocalizedDigitsInput() // 允许输入小数
                this.filters =
                    arrayOf<InputFilter>(DecimalDigitsInputFilter(999.999, 2))
                this.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            }
            // The unit label comes from the unit of the current weight value, so it matches the
            // unit that copy keeps in onRegisterNext.
            setExtras(getString2(petRegister.weight.getWeightUnit().unitNameRes))

            // Done on the weight field submits the form through the same onRegisterNext path as
            // the Next button.
            this.editText.setOnDoneListener {
                onRegisterNext()
                false
            }
        }
    }

    /**
     * Every observer uses this fragment as its lifecycle owner and reacts only to its own string
     * tag. Both success tags end loading and advance; both error tags end loading and show the
     * error text, so the user stays on the form.
     */
    private fun observeViewModels() {
        petRegisterViewModel
            .tagSuccess
            .observe(this, Observer<TagSuccess> { (tag: String) ->
                when (tag) {
                    "RegisterPetSuccess" -> {
                        resetLoadingState()
                        onNextClick()
                    }
                }
            })
        petRegisterViewModel
            .tagError
            .observe(this, Observer<TagThrowable> { (tag: String, throwable: Throwable) ->
                when (tag) {
                    "RegisterPetError" -> {
                        resetLoadingState()
                        getBaseActivity().showToastText(throwable.getErrorMessage())
                    }
                }
            })
        updatePetViewModel
            .tagSuccess
            .observe(this, Observer<TagSuccess> { (tag: String) ->
                when (tag) {
                    "UpdatePetSuccess" -> {
                        resetLoadingState()
                        onNextClick()
                    }
                }
            })
        updatePetViewModel
            .tagError
            .observe(this, Observer<TagThrowable> { (tag: String, throwable: Throwable) ->
                when (tag) {
                    "UpdatePetError" -> {
                        resetLoadingState()
                        getBaseActivity().showToastText(throwable.getErrorMessage())
                    }
                }
            })
        // The new pet id is forwarded to the holder through setPid.
        petRegisterViewModel
            .pid
            .observe(this, Observer { pid ->
                setPid(pid)
            })
    }

    /**
     * Runs from initView and whenever the fragment becomes visible again. It rebinds petRegister
     * from the selected record, which is null when a new pet is being created.
     */
    private fun refreshInfo() {
        val base = getSelectedPetRecord()
        petRegister.bindRecord(base)
        // For an existing pet the type row's click listener is replaced with an empty one, so the
        // type cannot change and clear the stored breed.
        if (null != base) {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).apply {
                this.setAllowVisiable(false)
                this.setOnItemClickListener {  }
            }
        }


        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).content = petRegister.name
        // -1 means no type has been chosen, so the field is blanked rather than indexing types.
        if (petRegister.type == -1) {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).content = ""
        } else {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).content =
                petProfileChecker.types[petRegister.type].toString()
        }
        // The breed text needs the breed map, so it is written in the callback, which also sets
        // breedLoaded to unlock the breed picker.
        LanguageBuilder.currentLanguage()
            .loadBreedMap { map ->
                breedLoaded = true
                requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content =
                    petRegister.getBreedTextFrom(map)
            }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_sex).content = petRegister.sexText
        // Age is shown only when both year and month are set; either one being -1 leaves the field
        // empty.
        if (petRegister.getAgeMonth() != -1 && petRegister.getAgeYear() != -1) {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).content =
                petRegister.getAgeText()
        } else {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).content = ""
        }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).apply {
            val goalUnit = petProfileChecker.goals
            setExtras(goalUnit[petRegister.goalIndex].toString())
            // A goal of -1 means unset and is shown as an empty field, not as "-1".
            if (petRegister.goal == -1) {
                this.content = ""
            } else {
                this.content = petRegister.goal.toString()
            }
        }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).apply {
            this.content = petRegister.weight.formatValue()
            setExtras(getString2(petRegister.weight.getWeightUnit().unitNameRes))
        }

        // Moves focus to et_hint after the refill, the same target that Next on the name field
        // uses.
        requireView().findViewById<EditText>(R.id.et_hint).requestFocus()
    }

    // 恢复消除活动指示器的状态 Restore the state of removing activity indicator
    private fun resetLoadingState() {
        loadingDialogHolder.hideLoadingDialog()
        // Re-enables Next once a request has finished, whether it succeeded or failed.
        setNextEnabled(true)
    }

    // 显示进度条 Show progress bar
    private fun showLoading() {
        loadingDialogHolder.showDefaultLoadingDialog()
        // Next stays disabled while a request runs, so repeated taps cannot send a second register
        // or update call.
        setNextEnabled(false)
    }

    /**
     * A null value clears the warning. INVISIBLE hides the icon but keeps its layout space.
     */
    private fun showWarning(warnings: CharSequence?) {
        if (null == warnings) {
            requireView().findViewById<ImageView>(R.id.iv_warning).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_warning_text).text = ""
        } else {
            requireView().findViewById<ImageView>(R.id.iv_warning).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_warning_text).text = warnings
        }
    }

    /**
     * The loading dialog is destroyed before the base cleanup runs.
     */
    override fun onCleanup() {
        loadingDialogHolder.destroy()
        super.onCleanup()
    }

    override fun getLayoutId(): Int = layoutId

    /* 初始化结束 Initialization ends */

    /* 回调区域 Callback area */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data from the breed picker updates petRegister. A cancelled
        // picker leaves the previous breed untouched.
        if (requestCode == BREED_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    val breed = SelectPetBreedActivity.getBreed(data)
                    petRegister.breedName = breed
                    petRegister.breedId = SelectPetBreedActivity.isMixedBreed(data)
                    // The breed map is loaded again to turn the stored breed into display text for
                    // the field.
                    LanguageBuilder.currentLanguage()
                        .loadBreedMap { map ->
                            breedLoaded = true
                            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content =
                                petRegister.getBreedTextFrom(map)
                        }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        // The holder is released before the fragment finishes detaching, mirroring attach in
        // onAttach.
        release()
        super.onDetach()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refreshing when the fragment is shown again lets the form pick up a selected record that
        // changed while it was hidden.
        if (!hidden) {
            refreshInfo()
        }
    }

    /**
     * Only the text fields are read here; type, breed, sex and age were already stored by their
     * dialogs.
     */
    override fun onRegisterNext() {
        petRegister.name = requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).content.trim().toString()
        // A blank goal keeps the previous value, and non-numeric text becomes 0. For example,
        // "12a" gives a goal of 0, while "" leaves the goal unchanged.
        if (requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).content.trim().length > 0) {
            val goal = requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).content.trim().toIntOrNull()
                ?: 0
            petRegister.goal = goal
        }
        if (requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).content.trim().length > 0) {
            // Unparsable weight text becomes -1.0 instead of being skipped. copy keeps the current
            // unit, and validate is left to reject the value.
            val weight = petRegister.weight.copy(requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).content.trim().toDoubleOrNull()
                ?: -1.0)
            petRegister.weight = weight
        }

        // validate returns null when the form passes; otherwise the message is shown and nothing
        // is sent.
        val warnings = petRegister.validate()
        showWarning(warnings)
        if (null != warnings) {
            return
        }

        // 如果base不为空那么更新petRecord否则创建
        // If base is not empty, then update petRecord or else created
        val base = getSelectedPetRecord()
        // An existing pet sends only the fields that differ from the record. An empty map skips
        // the request and advances at once.
        if (base != null) {
            val changes = petRegister.buildUpdateMap(base)
            if (changes.isEmpty()) {
                onNextClick()
            } else {
                showLoading()
                updatePetViewModel.updatePet(base, changes)
            }
        } else {
            // A new pet is registered as a whole. Success then arrives through the
            // RegisterPetSuccess tag, and the new id arrives through the pid observer.
            showLoading()
            petRegisterViewModel.registerPet(petRegister)
        }
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    /**
     * Listeners are attached and observers registered before refreshInfo fills values, and Next is
     * enabled last.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        /* 初始化视图 Initialize view */
        initPetViews()

        /* 绑定ViewModel Binding ViewModel */
        observeViewModels()

        /* 刷新数据 Refresh data */
        refreshInfo()
        setNextEnabled(true)
    }

    override fun setPid(pid: Long) {
        holder.setPid(pid)
    }

    override fun setNextEnabled(isEnable: Boolean) {
        holder.setNextEnabled(isEnable)
    }

    override fun onNextClick() {
        // Reached after a successful register or update, or directly when an existing pet has no
        // changes.
        holder.onNextClick()
    }

    override fun release() {
        holder.release()
    }

    override fun getSelectedPetRecord(): PetRecord? {
        // Its result chooses between update and create in onRegisterNext and decides in
        // refreshInfo whether the type is locked.
        return holder.getSelectedPetRecord()
    }

    override fun onBackClick() {
        holder.onBackClick()
    }

    override fun attach(context: Context) {
        holder.attach(context)
    }

    override fun getPetRecord(): PetRecord {
        return holder.getPetRecord()
    }

    override fun getHolder(): INeoPetRegisterHolder {
        return holder.getHolder()
    }

    override fun getBindTrackerTag(): BindTrackerTag? {
        return holder.getBindTrackerTag()
    }

    override fun setBindTrackerTag(value: BindTrackerTag?) {
        holder.setBindTrackerTag(value)
    }

    override fun getTempTrackerInfo(): TempTrackerInfo? {
        return holder.getTempTrackerInfo()
    }

    override fun setTempTrackerInfo(value: TempTrackerInfo?) {
        holder.setTempTrackerInfo(value)
    }

    override fun isNextEnabled(): Boolean {
        return holder.isNextEnabled()
    }

    override fun onBindFinished() {
        holder.onBindFinished()
    }

    /* 回调区域结束 Callback area ends */


}
