/*
 * Shows a pet's birthday on one editor row and lets the user pick a new one in a birthday dialog.
 * initView seeds selectedBirthday from the argument. Each dialog pick overwrites it and re-renders
 * the row with the same format key. withBirthday and isEditing both read that field against the
 * argument value. initView must run before showBirthDialog or onInit, because both touch the
 * lateinit binding.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentPetAgeBinding
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.view.PetBirthDialog
import com.rallavex.pawfit.point.UiPointor

import kotlin.jvm.JvmStatic

class PetAgeEditFragment: BaseSimpleFragment(), HasEditListener, TitleProvider,UiPointor{
    companion object{
        private const val ARG_BIRTHDAY="Birthday"
        @JvmStatic
        fun newInstance(birthday:Int)=PetAgeEditFragment().also {
            it.arguments= Bundle().also { bundle ->
                bundle.putInt(ARG_BIRTHDAY,birthday)
            }
        }
    }
    private lateinit var binding: FragmentPetAgeBinding
    private val titleValue  by lazy {
        getString2(R.string.Birthday)
    }
    override val title: String
        get() = titleValue

    /**
     * Zero stands for no birthday chosen here, and withBirthday treats it that way.
     */
    private var selectedBirthday=0

    override fun getLayoutId(): Int = R.layout.fragment_pet_age
    private val birthdayArg by lazy {
        // The double-bang throws if the fragment was created without arguments, so instances are
        // expected to come from newInstance.
        arguments!!.getInt(ARG_BIRTHDAY, 0)
    }

    private fun showBirthDialog(){
        PetBirthDialog.showBirthDialog(requireContext(),selectedBirthday){
            selectedBirthday=it
            binding.peivPetAge.content = getCurrentLanguage().bindText("FORMAT_PET_BIRTHDAY",selectedBirthday).toString()
        }
    }

    override fun pointName(): String {
        return "profile_pet_age"
    }

    fun withBirthday(call: (Int) -> Unit){
        // A zero selection falls back to the argument: with argument 5 and selection 0, call
        // receives 5.
        if (selectedBirthday != 0){
            call(selectedBirthday)
        }else{
            call(birthdayArg)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return FragmentPetAgeBinding.inflate(inflater,container,false).also {
            binding=it
        }.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        selectedBirthday= birthdayArg
        binding.peivPetAge.content = getCurrentLanguage().bindText("FORMAT_PET_BIRTHDAY",selectedBirthday).toString()
        binding.peivPetAge.setOnItemClickListener {
            showBirthDialog()
        }
        // Applies page and row colours once the binding exists.
        onInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.flRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())

        getDarkUtils().applyPetEditorItem(binding.peivPetAge)
    }

    /**
     * Becomes true after a pick that differs from the passed-in birthday. Picking the original
     * value again makes it false.
     */
    override val isEditing get() =selectedBirthday!=birthdayArg
}
