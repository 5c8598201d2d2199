/*
 * Collects a pet's profile (name, type, breed, sex, birthday, daily goal, weight) into one
 * PetRegister and then either registers a new pet or updates the selected one. refreshInfo copies
 * the selected record into the form; each picker or field edit writes back into petRegister;
 * onRegisterNext validates and picks the register or update path. Results come back through
 * LiveData observers, which hide the loading dialog and move to the next step through the holder.
 * A recommended daily goal, fetched per breed, fills the goal field unless the user has typed one.
 * Flow and tracker calls are all passed to a NeoPetRegisterHolder.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.databinding.FragmentPetRegisterInfoBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.parseDouble
import com.rallavex.pawfit.ext.setLocalizedDigitsInput
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.setNumericInput
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.RecomedGoalData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.SelectPetBreedActivity
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.view.PetBirthDialog
import com.rallavex.pawfit.mvp.viewmodel.RecommedGoalViewModel
import com.rallavex.pawfit.mvp.viewmodel.RegisterPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdatePetViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.rallavex.pawfit.point.recordPoint

/**
 * 填写宠物信息页Fragment
 */
class NeoPetRegisterInfoFragment : BaseSimpleFragment(), INeoPetRegisterHolder, IPetRegisterFragmentCallback {

    /**
     * Every INeoPetRegisterHolder and callback method below is passed to this object; it is
     * attached in onAttach and released in onDetach.
     */
    private val holder = NeoPetRegisterHolder()

    override fun getLayoutId(): Int = R.layout.fragment_pet_register_info

    /**
     * Assigned in createContentView, so any view access before that point throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentPetRegisterInfoBinding

    // 宠物信息验证工具
    private val petProfileChecker = PetProfileChecker()

    // 宠物注册信息
    private val petRegister = PetRegister()


    // 是否正在提交注册
    private var isRegistering = false

    // ViewModel注入
    private val registerPetViewModel by viewModel<RegisterPetViewModel>()
    /**
     * Koin viewModel delegates resolve lazily on first access, scoped to this fragment.
     */
    private val updatePetViewModel by viewModel<UpdatePetViewModel>()
    private val recommedGoalViewModel by viewModel<RecommedGoalViewModel>()

    // 推荐每日运动量
    private var recommendedGoal: RecomedGoalData? = null

    /**
     * True once the user has typed a non-empty goal while the goal field had focus; while true,
     * updateGoalHint and requestRecommendedGoal leave the goal alone. It is reset only when the
     * view is rebuilt.
     */
    private var isUserEditGoal = false

    /**
     * Lazy, so the dialog holder is built from act on first use; showLoading and finishSubmit pair
     * it with the next-button state.
     */
    private val dialogHolder by lazy { LoadingDialogHolder(act) }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = FragmentPetRegisterInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters: listeners are wired before refreshInfo, so refreshInfo can replace the type
     * listener for an existing pet, and observers are registered on viewLifecycleOwner so they
     * stop with the view.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        // A rebuilt view starts with no user-entered goal, so recommendations may fill the field
        // again.
        isUserEditGoal = false
        // 设置UI
        initView()

        // 监听ViewModel数据
        observeViewModels()

        // 填充已有数据
        refreshInfo()
        // The next button starts enabled; showLoading disables it and finishSubmit turns it back
        // on.
        setNextEnabled(true)
        super.dispatchInit(true)

    }

    /**
     * 响应夜间模式设置
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // Applies the current light or dark colors from getDarkUtils to the root, title and every
        // profile row.
        binding.apply {
            clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
            tvPetRegisterTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
            peivPetName.applyTheme(isInit)
            peivPetType.applyTheme(isInit)
            peivPetBreed.applyTheme(isInit)
            peivPetAge.applyTheme(isInit)
            peivPetSex.applyTheme(isInit)
            peivPetGoal.applyTheme(isInit)
            peivPetWeight.applyTheme(isInit)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The holder receives the context before any view work begins.
        attach(context)
    }

    override fun onDetach() {
        // The holder is released before the base detach runs.
        release()
        super.onDetach()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The fragment is reused through hide and show, so each time it reappears the form is
        // reloaded from the currently selected pet record.
        if (!hidden) {
            refreshInfo()
        }
    }


    /**
     * 初始化视图
     */
    private fun initView() {

        // 宠物名称输入
        binding.peivPetName.editText.setFilters(arrayOf(SizeFilterWithTextAndLetter(10)))
        // On the keyboard's next action, focus moves to the hidden etHint field and the type
        // picker opens; returning false hands the action back.
        binding.peivPetName.editText.setOnNextListener {
            binding.includeHideText.etHint.requestFocus()
            binding.peivPetType.performItemClick()
            return@setOnNextListener false
        }

        // 宠物类型选择
        if (petRegister.type != -1) {
            // type is an index into petProfileChecker.types, and -1 means no type is chosen yet.
            binding.peivPetType.content = petProfileChecker.types[petRegister.type].toString()
        }
        binding.peivPetType.setOnItemClickListener {
            binding.includeHideText.etHint.requestFocus()
            val dialog = BottomSheetItemDialog.newInstance(
                getString2(R.string.title_pet_profile_type), petProfileChecker.types
            )
            // Choosing a different type clears the breed, because breeds depend on type; for
            // example, moving from type 0 to type 1 empties breedName and the breed field, while
            // picking type 0 again keeps them.
            dialog.setOnItemClickListener { position, item ->
                binding.peivPetType.content = item.toString()
                if (petRegister.type != position) {
                    petRegister.type = position
                    petRegister.breedName = ""
                    petRegister.isBreedChanged = false
                    binding.peivPetBreed.content = ""
                }
            }
            dialog.show(childFragmentManager, "pet_type")
        }

        // 品种选择
        binding.peivPetBreed.setOnItemClickListener {
            // Focus goes to the hidden field first so no visible edit text stays focused while a
            // picker is open.
            binding.includeHideText.etHint.requestFocus()
            // Breeds depend on type, so the breed page is refused until a type is picked.
            if (petRegister.type == -1) {
                act.showToastRes(R.string.select_type_before)
                return@setOnItemClickListener
            }
            // The breed page opens only after a breed map has loaded (isBreedSelected) or while
            // the field is still empty.
            if (isBreedSelected || binding.peivPetBreed.content.isEmpty()) {
                runOnce {
                    // 转发到品种选择页面
                    val intent = SelectPetBreedActivity.createIntent(
                        act,
                        petRegister.breedText,
                        petRegister.breedId,
                        petRegister.type
                    )
                    // The chosen breed comes back in onActivityResult under
                    // REQUEST_CODE_SELECT_BREED.
                    startActivityForResult(intent, REQUEST_CODE_SELECT_BREED)
                }
            }

        }

        // 性别选择
        binding.peivPetSex.setOnItemClickListener {
            binding.includeHideText.etHint.requestFocus()
            val dialog = BottomSheetItemDialog.newInstance(
                getString2(R.string.hint_pet_sex), petProfileChecker.sexs
            )
            dialog.setOnItemClickListener { position, item ->
                binding.peivPetSex.content = item.toString()
                // sex stores the index of the chosen item in petProfileChecker.sexs.
                petRegister.sex = position
            }
            dialog.show(childFragmentManager, "pet_sex")
        }

        // 年龄（出生日期）选择
        binding.peivPetAge.setOnItemClickListener {
            binding.includeHideText.etHint.requestFocus()
            recordPoint("clk_pet_register_age")
            // The dialog opens at the current birthday; the callback stores the new one, shows the
            // age text and retries the goal recommendation, which needs a birthday.
            PetBirthDialog.showBirthDialog(requireContext(), petRegister.birthday) {
                petRegister.birthday = it
                binding.peivPetAge.content = petRegister.getAgeText()
                updateGoalHint()
            }
        }

        // 每日目标输入
        val goalOptions = petProfileChecker.goals
        // The goal row's extra label comes from petProfileChecker.goals at petRegister.goalIndex.
        binding.peivPetGoal.setExtras(goalOptions[petRegister.goalIndex].toString())
        binding.peivPetGoal.editText.apply {
            setRawInputType(InputType.TYPE_CLASS_NUMBER)
            // At most six characters, numeric only.
            setMaxLength(6)
            setNumericInput()
            setOnNextListener {
                binding.peivPetWeight.editText.showKeyboardAndFocus()
                return@setOnNextListener false
            }
            // Only changes made while this field has focus count as user edits, so text set by
            // refreshInfo or updateGoalHint (focus is on etHint then) does not set the flag, and
            // clearing the field by hand sets it back to false.
            addTextChangedCallback { s, _, _, _ ->
                if (isFocused) {
                    isUserEditGoal = !s.isNullOrEmpty()
                }
                AppLog.debug("binding.peivPetGoal isFocused =  $isFocused, isUserEditGoal = $isUserEditGoal")

            }
        }

        // 体重输入
        binding.peivPetWeight.editText.apply {
            // Weight takes localized digits, up to six characters.
            setLocalizedDigitsInput()
            setMaxLength(6)
            setRawInputType(InputType.TYPE_CLASS_NUMBER)
        }
        // The unit label follows the unit of the weight already held in petRegister.
        binding.peivPetWeight.setExtras(getString2(petRegister.weight.getWeightUnit().unitNameRes))
        // The keyboard's done action on weight submits the form just as the next button does.
        binding.peivPetWeight.editText.setOnDoneListener {
            // 触发注册
            onRegisterNext()
            return@setOnDoneListener false
        }

    }

    /**
     * 监听ViewModel数据
     */
    private fun observeViewModels() {
        // 注册成功
        registerPetViewModel.tagSuccess.observe(viewLifecycleOwner) { tagSuccess ->
            onRegisterSuccess(tagSuccess)
        }

        // 注册失败
        registerPetViewModel.tagError.observe(viewLifecycleOwner) { throwable ->
            onRegisterError(throwable)
        }

        // 更新成功
        updatePetViewModel.tagSuccess.observe(viewLifecycleOwner) { tagSuccess ->
            onUpdateSuccess(tagSuccess)
        }

        // 更新失败
        updatePetViewModel.tagError.observe(viewLifecycleOwner) { throwable ->
            onUpdateError(throwable)
        }

        // The pid sent after registration is passed into the holder.
        registerPetViewModel.pid.observe(viewLifecycleOwner) { pid ->
            onPidReceived(pid)
        }

        // 推荐运动量
        recommedGoalViewModel.recommendedGoal.observe(viewLifecycleOwner) { recomedGoalData ->
            onRecommendedGoalLoaded(recomedGoalData)
        }
    }

    /**
     * 注册成功
     */
    private fun onRegisterSuccess(tagSuccess: TagSuccess) {
        // Both view models report through tag strings; only the matching tag is handled here.
        if (tagSuccess.tag == "RegisterPetSuccess") {
            // Clearing the flag lets a later submit register again.
            isRegistering = false
            finishSubmit()
            onNextClick()
        }
    }

    /**
     * 注册失败
     */
    private fun onRegisterError(throwable: TagThrowable) {
        val tag = throwable.tag
        val error = throwable.throwable

        // Only a registration error clears isRegistering and re-enables the button; the error
        // message is shown as a toast.
        if (tag == "RegisterPetError") {
            // 恢复按钮
            isRegistering = false
            finishSubmit()
            act.showToastText(error.getErrorMessage())

        }
    }

    /**
     * 更新成功
     */
    private fun onUpdateSuccess(tagSuccess: TagSuccess) {
        // The update path has no in-progress flag; it only hides the loading dialog before moving
        // on.
        if (tagSuccess.tag == "UpdatePetSuccess") {
            // 宠物信息已更新
            finishSubmit()
            onNextClick()
        }
    }

    /**
     * 更新失败
     */
    private fun onUpdateError(throwable: TagThrowable) {
        val tag = throwable.tag
        val error = throwable.throwable

        // An update error keeps the user on this page with the message shown.
        if (tag == "UpdatePetError") {
            finishSubmit()
            act.showToastText(error.getErrorMessage())
        }
    }

    /**
     * 收到pid
     */
    private fun onPidReceived(pid: Long) {
        // 保存pid
        setPid(pid)
    }

    /**
     * 收到推荐运动量
     */
    private fun onRecommendedGoalLoaded(recomedGoalData: RecomedGoalData) {
        // The data is saved before updateGoalHint runs, because that method reads it from this
        // field.
        recommendedGoal = recomedGoalData
        updateGoalHint()
    }

    /**
     * 刷新信息
     */
    private fun refreshInfo() {
        // 获取pet record
        val record = getSelectedPetRecord()
        // bindRecord gets the record even when it is null; a non-null record means an existing pet
        // is being edited.
        petRegister.bindRecord(record)
        if (record != null) {
            // An existing pet's type cannot be changed: the row indicator is hidden and an empty
            // listener replaces the type picker set in initView.
            binding.peivPetType.setAllowVisiable(false)
            binding.peivPetType.setOnItemClickListener { }
        }
        binding.peivPetName.content = petRegister.name
        // 刷新宠物类型
        if (petRegister.type == -1) {
            binding.peivPetType.content = ""
        } else {
            binding.peivPetType.content = petProfileChecker.types[petRegister.type].toString()
        }

        // 刷新宠物品种
        LanguageBuilder.currentLanguage().loadBreedMap { result ->
            isBreedSelected = true
            binding.peivPetBreed.content = petRegister.getBreedTextFrom(result)
        }

        // 刷新宠物性别
        binding.peivPetSex.content = petRegister.sexText

        // 刷新宠物年龄
        if (petRegister.birthday == 0) {
            binding.peivPetAge.content = ""
        } else {
            binding.peivPetAge.content = petRegister.getAgeText()
        }

        // 刷新宠物日常目标
        val goalOptions = petProfileChecker.goals
        binding.peivPetGoal.setExtras(goalOptions[petRegister.goalIndex].toString())
        // A goal of -1 means no goal, so the field is left empty for the hint.
        if (petRegister.goal == -1) {
            binding.peivPetGoal.content = ""
        } else {
            binding.peivPetGoal.content = petRegister.goal.toString()
        }
        /// 刷新宠物体重
        if (petRegister.weight.amount > 0) {
            binding.peivPetWeight.content = petRegister.weight.formatValue()
        }
        binding.peivPetWeight.setExtras(getString2(petRegister.weight.getWeightUnit().unitNameRes))

        // Focus is parked on the hidden field so no visible input is focused after a refresh,
        // which also keeps the goal watcher from treating the loaded text as a user edit.
        binding.includeHideText.etHint.requestFocus()
    }


    /**
     * 更新目标提示
     */
    private fun updateGoalHint() {
        // Each guard below returns early, so the goal is filled only when the user has not typed
        // one, a birthday is set, a recommendation is loaded and its breed equals the current
        // breed text.
        if (isUserEditGoal) {
            return
        }
        val recomedGoalData = recommendedGoal
        val breedText = petRegister.breedText
        val birthday = petRegister.birthday
        if (birthday == 0) {
            return
        }
        if (recomedGoalData == null) {
            return
        }
        if (breedText.isEmpty()) {
            return
        }
        // A recommendation for an earlier breed is ignored, so a late response cannot fill in the
        // goal for a different breed.
        if (breedText != recomedGoalData.breedAndType.breed) {
            return
        }

        // The goal for the birthday goes into both the text and the hint; if getGoalByBirthday
        // returns null, the field is left unchanged.
        val goal = recomedGoalData.getGoalByBirthday(birthday) ?: return
        val goalString = goal.toString()
        binding.peivPetGoal.content = goalString
        binding.peivPetGoal.editText.setHint(goalString)
    }

    /**
     * 请求推荐一日目标
     * 选择品种后调用
     */
    private fun requestRecommendedGoal() {
        // Returns at once unless isDebugBuild() is true.
        if (!isDebugBuild()) {
            return
        }
        val breedAndType = petRegister.generateBreedAndType() ?: return
         val recomedGoalData = this.recommendedGoal
        // A request goes out only when the breed and type differ from the recommendation already
        // held; with no recommendation the comparison is against null, so it always differs.
        if (breedAndType != recomedGoalData?.breedAndType) {
            // 通过品种获得推荐一日目标
            if (isUserEditGoal) {
                return
            }
            recommedGoalViewModel.requestRecommendedGoal(breedAndType)
        }
    }

    /**
     * 是否已经确认了品种
     */
    private var isBreedSelected = false

    /**
     * 显示加载对话框
     */
    private fun showLoading() {
        dialogHolder.showLoadingDialog()
        // Disabling next while loading blocks a second submit from the button.
        setNextEnabled(false)
    }

    /**
     * 隐藏加载对话框
     */
    private fun finishSubmit() {
        dialogHolder.hideLoadingDialog()
        setNextEnabled(true)
    }

    /**
     * 显示警告
     */
    private fun showWarning(s: CharSequence?) {
        // A null warning hides the icon as INVISIBLE, which keeps its layout space, and empties
        // the text.
        if (s == null) {
            binding.apply {
                ivWarning.setVisibility(View.INVISIBLE)
                tvWarningText.setText("")
            }
        } else {
            binding.apply {
                ivWarning.setVisibility(View.VISIBLE)
                tvWarningText.setText(s)
            }
        }
    }

    /**
     * 处理Activity返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or results with no data, leave the breed unchanged.
        if (requestCode == REQUEST_CODE_SELECT_BREED && resultCode == Activity.RESULT_OK && data != null) {
            val breedName = SelectPetBreedActivity.getBreed(data)
            petRegister.breedName = breedName
            val isBreedChanged = SelectPetBreedActivity.isBreedChanged(data)
            petRegister.isBreedChanged = isBreedChanged
            // The breed text is looked up in the current language's breed map, which arrives
            // asynchronously.
            LanguageBuilder.currentLanguage().loadBreedMap { result ->
                isBreedSelected = true
                binding.peivPetBreed.content = petRegister.getBreedTextFrom(result)
            }
            // The recommendation request runs after the new breed is stored, because
            // generateBreedAndType reads it from petRegister.
            requestRecommendedGoal()
        }
    }

    override fun attach(context: Context) {
        holder.attach(context)
    }

    override fun release() {
        holder.release()
    }

    override fun getHolder(): INeoPetRegisterHolder {
        return holder.getHolder()
    }

    override fun getBindTrackerTag(): BindTrackerTag? {
        return holder.getBindTrackerTag()
    }

    override fun setBindTrackerTag(bindTrackerTag: BindTrackerTag?) {
        holder.setBindTrackerTag(bindTrackerTag)
    }

    override fun getTempTrackerInfo(): TempTrackerInfo? {
        return holder.getTempTrackerInfo()
    }

    override fun setTempTrackerInfo(value: TempTrackerInfo?) {
        holder.setTempTrackerInfo(value)
    }

    override fun getPetRecord(): PetRecord {
        return holder.getPetRecord()
    }

    override fun setNextEnabled(boolean: Boolean) {
        holder.setNextEnabled(boolean)
    }

    override fun onBackClick() {
        holder.onBackClick()
    }

    override fun onNextClick() {
        holder.onNextClick()
    }

    override fun isNextEnabled(): Boolean {
        return holder.isNextEnabled()
    }

    override fun onBindFinished() {
        holder.onBindFinished()
    }

    /**
     * Back from the register flow takes the same path as the holder's back click.
     */
    override fun onRegisterBack() {
        onBackClick()
    }

    override fun setPid(pid: Long) {
        holder.setPid(pid)
    }

    override fun onRegisterNext() {
        // Field text is copied into petRegister before validation; goal and weight are only
        // overwritten when their fields are not blank.
        petRegister.name = binding.peivPetName.content.trim()
        if (binding.peivPetGoal.content.trim().isNotEmpty()) {
            // Unparseable goal text becomes 0; for example "12a" is stored as 0, and validate
            // judges the value.
            petRegister.goal =
                binding.peivPetGoal.content.trim().toIntOrNull() ?: 0
        }
        if (binding.peivPetWeight.content.trim().isNotEmpty()) {
            // Weight that can't be parsed is stored as -1.0 in a copy of the weight, keeping its
            // unit.
            petRegister.weight = petRegister.weight.copy(
                value = binding.peivPetWeight.content.trim().parseDouble() ?: -1.0
            )
        }
        // validate returns warning text or null; the warning is always shown or cleared before the
        // early return.
        val warning = petRegister.validate()
        showWarning(warning)
        if (warning != null) {
            return
        }
        val petRecord = getSelectedPetRecord()
        if (petRecord != null) {
            // Update existing pet
            val data = petRegister.buildUpdateMap(petRecord)
            // An update map with no entries means nothing changed, so the flow moves on without a
            // request.
            if (data.isEmpty()) {
                // No changes, go to next page
                onNextClick()
                return
            }

            showLoading()
            updatePetViewModel.updatePet(petRecord, data)
        } else {
            // Register new pet
            if (isRegistering) {
                return
            }
            isRegistering = true
            showLoading()
            registerPetViewModel.registerPet(petRegister)
        }
    }


    /**
     * 获取当前选择的宠物记录
     */
    override fun getSelectedPetRecord(): PetRecord? {
        return holder.getSelectedPetRecord()
    }

    override fun onCleanup() {
        // The loading dialog is destroyed before the base cleanup runs.
        dialogHolder.destroy()
        super.onCleanup()
    }

    companion object {

        /**
         * Links the breed page launch to its result in onActivityResult.
         */
        private const val REQUEST_CODE_SELECT_BREED = 293

        /**
         * 创建Fragment实例
         */
        @JvmStatic
        fun newInstance(): NeoPetRegisterInfoFragment {
            // No arguments are passed; all pet data comes from the holder's selected record.
            return NeoPetRegisterInfoFragment()
        }
    }
}
