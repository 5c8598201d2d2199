/*
 * Edits a pet's weight in one text field. newInstance stores the previous Weight in the arguments,
 * and initView prefills the field when that weight is positive, caps input at six characters,
 * enables the host's save button while the text is non-blank and starts the host activity's save
 * on the keyboard done action. isEditing and validateAndSubmit both parse the typed text in the
 * unit from UnitHolder. isEditing compares it with the previous weight, while validateAndSubmit
 * runs PetProfileChecker, shows any error and hands the weight to the caller only when there is
 * none. binding is assigned in createContentView, which must run before initView and the other
 * members that read it.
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
import com.rallavex.pawfit.databinding.FragmentPetWeightEditerBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.parseDouble
import com.rallavex.pawfit.ext.setLocalizedDigitsInput
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.ui.activity.PetEditTextActivity
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.WeightUnit
import com.rallavex.pawfit.point.UiPointor

class PetWeightEditFragment : BaseSimpleFragment(), HasEditListener, TitleProvider, UiPointor {


    companion object {
        /**
         * Argument key under which newInstance stores the previous weight and lastWeight reads it
         * back.
         */
        private const val lastWeightKey = "LastWeight"
        @JvmStatic
        fun newInstance(lastWeight: Weight): PetWeightEditFragment {
            val fragment = PetWeightEditFragment()
            val bundle = Bundle()
            bundle.putParcelable(lastWeightKey, lastWeight)
            fragment.arguments = bundle
            return fragment
        }


    }

    private lateinit var binding: FragmentPetWeightEditerBinding

    override val title: String by lazy { getString2(R.string.title_pet_profile_weight) }

    private val layoutRes = R.layout.fragment_pet_weight_editer

    private val checker = PetProfileChecker()

    /**
     * 通过参数传入的上一次的体重
     */
    private val lastWeight by lazy { arguments?.getParcelable<Weight>(lastWeightKey)!! }
    /**
     * Null when the host act2 does not implement EditerSaveableCallback, and then the text
     * listener skips the save-button update.
     */
    private val callback by lazy { act2 as? EditerSaveableCallback }

    /**
     * Unit settings are read once on first use; standardWeightUnit is the unit typed values are
     * read in, and its name is shown as the field's extra label.
     */
    private val unitHolder by lazy { UnitHolder.getUnit() }

    private val standardWeightUnit by lazy {
        unitHolder.weightUnit
    }

    override fun getPageName(): String {
        return "profile_pet_weight"
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPetWeightEditerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.etPetWeight.setExtras(getString2(standardWeightUnit.unitNameRes))
        val editText = binding.etPetWeight.editText

        //以磅为单位格式化上一次的体重
        val weight = unitHolder.formatWeight(
            lastWeight.convertTo(WeightUnit.LB).amount, false
        )
        // A zero or negative previous weight leaves the field empty so that the hint (the title)
        // shows instead.
        if (lastWeight.amount > 0) {
            editText.setText(weight)
        }
        editText.hint = title
        editText.moveCursorToEnd()
        editText.setLocalizedDigitsInput()
        editText.setMaxLength(6)
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        // Save stays enabled only while the field holds non-blank text; for example, clearing it
        // to "" or "  " disables save.
        editText.addTextChangedCallback { s, _, _, _ ->
            callback?.setSaveEnabled(s.isNullOrBlank().not())
        }
        // Returning true marks the done action as handled.
        editText.setOnDoneListener {
            (act2 as? PetEditTextActivity)?.performSave()
            true
        }
        // Starts with the warning icon hidden (INVISIBLE still keeps its space in the layout) and
        // the message empty.
        showWarning(null)
        // Focus is requested after 200 ms, and focusEditText checks isAdded so a fragment detached
        // by then does nothing.
        binding.etPetWeight.editText.postDelayed({ focusEditText() }, 200)
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // Colors come from the dark-mode helper and are applied after super.onInit.
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().applyProfileEditLayout(binding.etPetWeight)
    }

    override val isEditing: Boolean get() {
        // Blank or unparsable text becomes -1.0, so an empty field counts as edited unless
        // isSameWeight treats -1.0 as equal to lastWeight.
        val newWeight = Weight(binding.etPetWeight.editText.text.toString().parseDouble() ?: -1.0, standardWeightUnit)
        return lastWeight.isSameWeight(newWeight).not()
    }

    private fun focusEditText() {
        if (isAdded) {
            binding.etPetWeight.editText.showKeyboardAndFocus()
        }
    }

    private fun showWarning(error: CharSequence?) {
        if (error == null) {
            binding.ivWarning.setVisibility(View.INVISIBLE)
            binding.tvWarningText.setText("")
        } else {
            binding.ivWarning.setVisibility(View.VISIBLE)
            binding.tvWarningText.setText(error)
        }
    }

    /**
     * 校验输入，合法时回调新的体重
     */
    fun validateAndSubmit(call: (Weight) -> Unit) {
        val newWeight = Weight(binding.etPetWeight.editText.text.toString().parseDouble() ?: -1.0, standardWeightUnit)
        // checkWeight returns null for a valid weight and otherwise an error text; passing the
        // result straight to showWarning also clears an earlier warning once the input is valid.
        val resultCheckResult = checker.checkWeight(newWeight)
        showWarning(resultCheckResult)
        if (resultCheckResult == null) {
            call.invoke(newWeight)
        }
    }


}
