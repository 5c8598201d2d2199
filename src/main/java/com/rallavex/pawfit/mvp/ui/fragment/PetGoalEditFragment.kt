/*
 * Edits a pet's numeric goal for a goal type fixed by the caller. The typed number is validated
 * with PetProfileChecker, and a breed-based recommendation is offered as the input hint. Arguments
 * carry the goal type, previous goal, pet type, breed and birthday. initView copies the type into
 * originalGoal and fills the input. It also enables saving while text is present, wires the done
 * key to the host's save, and asks the view model for a recommendation when a breed is given.
 * withGoal and isEditing read the input text, so initView must have run first.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.databinding.FragmentPetGoalEditerBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.setNumericInput
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.model.jsonbean.BreedAndType
import com.rallavex.pawfit.mvp.model.jsonbean.RecomedGoalData
import com.rallavex.pawfit.mvp.ui.activity.PetEditTextActivity
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.viewmodel.RecommedGoalViewModel
import com.rallavex.pawfit.point.UiPointor

import org.koin.androidx.viewmodel.ext.android.viewModel

import kotlin.jvm.JvmStatic

class PetGoalEditFragment: BaseSimpleFragment(), HasEditListener, TitleProvider,UiPointor{
    companion object{
        private const val ARG_LAST_GOAL = "LastGoal"
        private const val ARG_PET_TYPE="PetType"
        private const val ARG_BREED="Breed"
        private const val ARG_BIRTHDAY="Birthday"
        private const val ARG_LAST_GOAL_TYPE="LastGoalType"
        @JvmStatic
        fun newInstance(goalType:Int,lastGoal:Int,petType:Int,breed:String,birthDay:Int)=
            PetGoalEditFragment().also {
            it.arguments= Bundle().also{ bundle ->
                bundle.putInt(ARG_LAST_GOAL_TYPE,goalType)
                bundle.putInt(ARG_LAST_GOAL,lastGoal)
                bundle.putInt(ARG_PET_TYPE, petType)
                bundle.putString(ARG_BREED, breed)
                bundle.putInt(ARG_BIRTHDAY, birthDay)
            }
        }
    }
    private lateinit var binding: FragmentPetGoalEditerBinding
    private val titleValue  by lazy {
        getString2(R.string.title_pet_profile_goal)
    }
    override val title: String
        get() = titleValue

    override fun getLayoutId(): Int = R.layout.fragment_pet_goal_editer

    /**
     * Each argument reader falls back to 0 when arguments or the key are missing; the breed reader
     * falls back to an empty string.
     */
    private val lastGoalTypeArg by lazy {
        arguments?.getInt(ARG_LAST_GOAL_TYPE, 0)?:0
    }

    private val lastGoalArg by lazy {
        arguments?.getInt(ARG_LAST_GOAL, 0)?:0
    }

    private val petTypeArg by lazy{
        arguments?.getInt(ARG_PET_TYPE, 0)?:0
    }

    private val birthdayArg by lazy{
        arguments?.getInt(ARG_BIRTHDAY, 0)?:0
    }

    /**
     * Holds the goal type, not a goal value. It is set from the argument in initView and passed as
     * the first value to withGoal callers.
     */
    private var originalGoal=0

    private val breedArg by lazy {
       arguments?.getString(ARG_BREED)?:""
    }

    private val saveableCallback by lazy {
        // Null when the host activity does not implement EditerSaveableCallback, and then text
        // changes toggle nothing.
        act2 as? EditerSaveableCallback
    }

    private val profileChecker = PetProfileChecker()

    private val recommedGoalViewModel: RecommedGoalViewModel by viewModel()

    private fun focusGoalInput(){
        // The focus request runs from a delayed post, so this check skips it if the fragment is no
        // longer added by then.
        if (isAdded){
            binding.peivPetGoal.editText.showKeyboardAndFocus()
        }
    }

    private fun showRecommendedHint(data: RecomedGoalData?){
        // A birthday of 0 means unknown, so no age-based goal can be picked.
        if (birthdayArg==0){
            return
        }
        if (data==null){
            return
        }
        // The result must be for this fragment's breed. A result for any other breed leaves the
        // hint unchanged.
        if (breedArg.isNotEmpty()&&breedArg==data.breedAndType.breed){
            // Returns without touching the hint when the data has no goal for this birthday.
            val goal=data.getGoalByBirthday(birthdayArg)?:return
            binding.peivPetGoal.editText.hint=goal.toString()
        }
    }

    private fun showWarning(error:CharSequence?){
        if (error==null){
            binding.ivWarning.visibility= View.INVISIBLE
            binding.tvWarningText.text=""
        }else{
            binding.ivWarning.visibility= View.VISIBLE
            binding.tvWarningText.text=error
        }
    }

    /**
     * Passes the goal type and goal value to [call] only when the checker finds no error;
     * otherwise the error is shown and [call] is not invoked.
     */
    fun withGoal(call: (goalType:Int,goal: Int) -> Unit){
        // Empty text, non-numeric text or a number beyond Int range becomes -1, so the checker
        // always receives a number.
        val goal=binding.peivPetGoal.editText.text.toString().toIntOrNull()?:-1
        val erorr=profileChecker.checkGoal(originalGoal,goal,petTypeArg)
        showWarning(erorr)
        if (erorr==null){
            call(originalGoal,goal)
        }
    }

    override fun pointName(): String {
        return "profile_pet_goal"
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding=FragmentPetGoalEditerBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val goalOptions=profileChecker.goals
        originalGoal=lastGoalTypeArg
        // Indexes the checker's goal list by goal type, so a type outside the list's range throws
        // here.
        binding.peivPetGoal.setExtras(goalOptions[lastGoalTypeArg].toString())
        binding.peivPetGoal.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        binding.peivPetGoal.editText.setHint(R.string.title_pet_profile_target_value)
        binding.peivPetGoal.editText.setText(lastGoalArg.toString())
        binding.peivPetGoal.editText.setMaxLength(6)
        binding.peivPetGoal.editText.setNumericInput()
        binding.peivPetGoal.editText.moveCursorToEnd()
        // Save stays disabled while the input is empty or whitespace only.
        binding.peivPetGoal.editText.addTextChangedCallback { text, _, _,_ ->
            saveableCallback?.setSaveEnabled(!text.isNullOrBlank())
        }
        // The done key saves only when the host is PetEditTextActivity; returning true consumes
        // the action either way.
        binding.peivPetGoal.editText.setOnDoneListener {
            (act2 as? PetEditTextActivity)?.performSave()
            true
        }
        binding.peivPetGoal.setArrowShow(View.INVISIBLE)
        // Focus and keyboard are requested 200 ms later rather than directly inside initView.
        binding.peivPetGoal.postDelayed({
            focusGoalInput()
        },200)
        recommedGoalViewModel.recommendedGoal.observe(this){
            showRecommendedHint(it)
        }
        // With no breed, no request is sent and the hint stays the target-value string set above.
        if (breedArg.isNotEmpty()){
            recommedGoalViewModel.requestRecommendedGoal(BreedAndType(breedArg,petTypeArg))
        }
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().
        getPageBackgroundColor())

        getDarkUtils().applyProfileEditLayout(binding.peivPetGoal)
    }

    override val isEditing: Boolean get() {
        return if (lastGoalTypeArg==originalGoal){
            // With the type unchanged, editing means the parsed number differs from the last goal.
            // For example, last goal 30 with text "30" gives false. Empty text parses to -1 and
            // counts as editing unless the last goal was -1.
            lastGoalArg != (binding.peivPetGoal.editText.text.toString().toIntOrNull() ?: -1)
        } else {
            true
        }
    }
}
