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
import com.rallavex.pawfit.ext.clicksEnter
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.focusEditText
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.numberDecimal
import com.rallavex.pawfit.ext.numberInteger
import com.rallavex.pawfit.ext.onClickEnter
import com.rallavex.pawfit.ext.setNumberLength
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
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

class NeoPetRegisterInfoHolder : BaseSimpleFragment(), INeoPetRegisterHolder,
    IPetRegisterFragmentCallback {

    companion object {
        private const val BREED_REQUEST_CODE = 293

        @JvmStatic
        fun newInstance(): NeoPetRegisterInfoHolder {
            return NeoPetRegisterInfoHolder()
        }
    }

    private val holder = NeoPetRegisterHolder()

    private val layoutId: Int = R.layout.fragment_pet_register_info

    private val petRegisterViewModel: RegisterPetViewModel by viewModel()

    private val updatePetViewModel: UpdatePetViewModel by viewModel()

    private val loadingDialogHolder by lazy {
        LoadingDialogHolder(getBaseActivity())
    }

    /**
     * This object holds the form state. refreshInfo refills it from the pet record, and submitPet
     * writes the edited text fields back into it before validation.
     */
    private val petRegister = PetRegister()

    private val petProfileChecker = PetProfileChecker()

    /**
     * This flag stays false until a breed name has been filled from the language map at least
     * once.
     */
    private var breedLoaded = false

    private fun initPetViews() {
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).editText.filters =
            arrayOf(SizeFilterWithTextAndLetter(10))
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).editText.clicksEnter {
            // Enter in the name field moves focus to et_hint and then opens the type dialog
            // directly.
            requireView().findViewById<EditText>(R.id.et_hint).requestFocus()

            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).performItemClick()
            false
        }

        // -1 means no type has been chosen; any other value indexes getPetTypes().
        if (petRegister.getPetType() != -1) {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).content =
                petProfileChecker.getPetTypes()[petRegister.getPetType()].toString()
        }

        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type)
            .setOnItemClickListener {
                BottomItemDialog(
                    getString2(R.string.title_pet_profile_type),
                    petProfileChecker.getPetTypes()
                )
                    .apply {
                        this.setOnSelectListener { i, s ->
                            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type)
                                .content = s.toString()
                            // Picking the same type again keeps the chosen breed and mixed flag;
                            // only a different index clears them, and the breed field text with
                            // them.
                            if (petRegister.getPetType() != i) { // 类型改变时重置品种
                                petRegister.setPetType(i)
                                petRegister.setBreed("")
                                petRegister.setMixedBreed(false)
                                requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed)
                                    .content = ""
                            }
                        }
                    }
                    .let {
                        it.show(it.build(getBaseActivity()))
                    }
            }

        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed)
            .setOnItemClickListener {
                if (petRegister.getPetType() == -1) {
                    getBaseActivity().showToast(R.string.select_type_before)
                } else if (breedLoaded || requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content.isEmpty()) {
                    runAction {
                        startActivityForResult(
                            SelectPetBreedActivity.createIntent(
                                getBaseActivity(),
                                requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content,
                                petRegister.isMixedBreed(),
                                petRegister.getPetType()
                            ),
                            BREED_REQUEST_CODE
                        )
                    }
                }
            }


        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_sex).setOnItemClickListener {
            BottomItemDialog(
                getString2(R.string.hint_pet_sex),
                petProfileChecker.getSexes()
            )
                .apply {
                    this.setOnSelectListener { i, s ->
                        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_sex).content =
                            s.toString()
                        petRegister.setSex(i)
                    }
                }
                .let {
                    it.show(it.build(getBaseActivity()))
                }
        }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).setOnItemClickListener {
            recordPoint("clk_pet_register_age")
            BottomAgeDialog(
                petRegister.getAgeMonth(),
                petRegister.getAgeYear()
            )
                .apply {
                    this.setOnSelectListener { month, year ->
                        petRegister.setAgeMonth(month)
                        petRegister.setAgeYear(year)
                        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).content =
                            petRegister.getAgeText()
                    }
                }
                .let {
                    it.show(it.build(getBaseActivity()))
                }
        }

        // 目标体重
        val goalUnit = petProfileChecker.getTargetWeightUnits()
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).apply {
            // getTargetWeightUnit() is an index into getTargetWeightUnits().
            setExtras(goalUnit[petRegister.getTargetWeightUnit()].toString())
            this.editText.apply {
                setRawInputType(InputType.TYPE_CLASS_NUMBER)
                setNumberLength(6)
                numberInteger()
                this.clicksEnter {
                    requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).editText.focusEditText()
                    false
                }
            }
        }
        // 体重
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).apply {
            this.editText.apply {
                numberDecimal() // 允许输入小数
                this.filters =
                    arrayOf<InputFilter>(DecimalDigitsInputFilter(999.999, 2))
                // setRawInputType changes only the requested keyboard and keeps the key listener
                // installed by numberDecimal, so decimal input stays accepted.
                this.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            }
            setExtras(getString2(petRegister.getWeight().getUnit().unitNameRes))

            this.editText.onClickEnter {
                // Enter in the weight field, the last editor, submits the form.
                submitPet()
                false
            }
        }
    }

    private fun observeViewModels() {
        // Only the tags matched below are handled; each branch clears the loading state before it
        // closes the page or shows the error.
        petRegisterViewModel
            .tagSuccess
            .observe(this, Observer<TagSuccess> { (tag: String) ->
                when (tag) {
                    "RegisterPetSuccess" -> {
                        resetLoadingState()
                        finishRegistration()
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
                        finishRegistration()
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
        // The new pet id is forwarded to the holder through onPetCreated.
        petRegisterViewModel
            .pid
            .observe(this, Observer { pid ->
                onPetCreated(pid)
            })
    }

    private fun refreshInfo() {
        val base = getPetRecord()
        petRegister.fillFrom(base)
        // An existing record is edited rather than created, so its type is locked. The item's
        // indicator is hidden and the click does nothing, which also stops the breed reset tied to
        // a type change.
        if (null != base) {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).apply {
                this.setAllowVisiable(false)
                this.setOnItemClickListener {  }
            }
        }


        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).content = petRegister.getName()
        if (petRegister.getPetType() == -1) {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).content = ""
        } else {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_type).content =
                petProfileChecker.getPetTypes()[petRegister.getPetType()].toString()
        }
        // The language map loads asynchronously; the breed name is shown, and breedLoaded set,
        // only when the callback runs.
        LanguageBuilder.currentLanguage()
            .loadBreedMap { map ->
                breedLoaded = true
                requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content =
                    petRegister.getBreedName(map)
            }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_sex).content = petRegister.getSexText()
        // Age text is shown only when both month and year are set; -1 in either one leaves the
        // field empty.
        if (petRegister.getAgeMonth() != -1 && petRegister.getAgeYear() != -1) {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).content =
                petRegister.getAgeText()
        } else {
            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_age).content = ""
        }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).apply {
            val goalUnit = petProfileChecker.getTargetWeightUnits()
            setExtras(goalUnit[petRegister.getTargetWeightUnit()].toString())
            // -1 marks an unset target weight and is shown as an empty field.
            if (petRegister.getTargetWeight() == -1) {
                this.content = ""
            } else {
                this.content = petRegister.getTargetWeight().toString()
            }
        }
        requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).apply {
            this.content = petRegister.getWeight().getValueText()
            setExtras(getString2(petRegister.getWeight().getUnit().unitNameRes))
        }

        // Focus is placed on et_hint after every refresh.
        requireView().findViewById<EditText>(R.id.et_hint).requestFocus()
    }

    // 恢复消除活动指示器的状态 Restore the state of removing activity indicator
    private fun resetLoadingState() {
        loadingDialogHolder.hideLoadingDialog()
        setSubmitEnabled(true)
    }

    // 显示进度条 Show progress bar
    private fun showLoading() {
        loadingDialogHolder.showDefaultLoadingDialog()
        setSubmitEnabled(false)
    }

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
     * The fragment's own loading dialog is released before the base class releases its own.
     */
    override fun releaseLoadingDialog() {
        loadingDialogHolder.destroy()
        super.releaseLoadingDialog()
    }

    override fun getLayoutId(): Int = layoutId

    /* 初始化结束 Initialization ends */

    /* 回调区域 Callback area */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data for the breed request changes the breed. A cancelled pick
        // keeps the previous breed and mixed flag.
        if (requestCode == BREED_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    val breed = SelectPetBreedActivity.getBreed(data)
                    petRegister.setBreed(breed)
                    petRegister.setMixedBreed(SelectPetBreedActivity.isMixedBreed(data))
                    LanguageBuilder.currentLanguage()
                        .loadBreedMap { map ->
                            breedLoaded = true
                            requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_breed).content =
                                petRegister.getBreedName(map)
                        }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The holder receives the context as soon as the fragment attaches, before any view setup
        // runs.
        attachContext(context)
    }

    override fun onDetach() {
        // The holder is detached before the base class finishes detaching.
        detachHolder()
        super.onDetach()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment becomes visible again, the form is rebuilt from the current pet
        // record.
        if (!hidden) {
            refreshInfo()
        }
    }

    override fun submitPet() {
        petRegister.setName(requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_name).content.trim().toString())
        // An empty goal field leaves the previous target weight untouched. Text that is not an
        // integer is stored as 0.
        if (requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).content.trim().length > 0) {
            val goal = requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_goal).content.trim().toIntOrNull()
                ?: 0
            petRegister.setTargetWeight(goal)
        }
        if (requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).content.trim().length > 0) {
            // Unparsable weight text becomes -1.0 instead of being skipped. copy keeps the current
            // unit, and checkWarnings is left to reject the value.
            val weight = petRegister.getWeight().copy(requireView().findViewById<PetEditorItemView>(R.id.peiv_pet_weight).content.trim().toDoubleOrNull()
                ?: -1.0)
            petRegister.setWeight(weight)
        }

        // showWarning runs before the early return so that a null result also clears any warning
        // left from an earlier attempt.
        val warnings = petRegister.checkWarnings()
        showWarning(warnings)
        if (null != warnings) {
            return
        }

        // 如果base不为空那么更新petRecord否则创建
        // If base is not empty, then update petRecord or else created
        val base = getPetRecord()
        if (base != null) {
            val changes = petRegister.getChangedFields(base)
            // Nothing differs from the stored record, so the page closes without any update call.
            if (changes.isEmpty()) {
                finishRegistration()
            } else {
                // The loading state disables submit until a success or error observer calls
                // resetLoadingState, so a second tap cannot send the request twice.
                showLoading()
                updatePetViewModel.updatePet(base, changes)
            }
        } else {
            showLoading()
            petRegisterViewModel.registerPet(petRegister)
        }
    }

    override fun closePage() {
        hideKeyboardAndClose()
    }

    /**
     * initPetViews must run before refreshInfo, because refreshInfo replaces the type item's click
     * listener with a no-op for an existing record; the reverse order would restore the type
     * dialog.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        /* 初始化视图 Initialize view */
        initPetViews()

        /* 绑定ViewModel Binding ViewModel */
        observeViewModels()

        /* 刷新数据 Refresh data */
        refreshInfo()
        setSubmitEnabled(true)
    }

    override fun onPetCreated(pid: Long) {
        holder.onPetCreated(pid)
    }

    override fun setSubmitEnabled(isEnable: Boolean) {
        holder.setSubmitEnabled(isEnable)
    }

    override fun finishRegistration() {
        holder.finishRegistration()
    }

    override fun detachHolder() {
        holder.detachHolder()
    }

    override fun getPetRecord(): PetRecord? {
        return holder.getPetRecord()
    }

    override fun hideKeyboardAndClose() {
        holder.hideKeyboardAndClose()
    }

    override fun attachContext(context: Context) {
        holder.attachContext(context)
    }

    override fun getCurrentPet(): PetRecord {
        return holder.getCurrentPet()
    }

    override fun getHolderInterface(): INeoPetRegisterHolder {
        return holder.getHolderInterface()
    }

    /* 回调区域结束 Callback area ends */


}
