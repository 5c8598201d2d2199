/*
 * Lets the user edit a pet name. The field starts with the name passed to newInstance, and while
 * the text is non-blank the host, if it implements EditerSaveableCallback, is told that Save is
 * enabled. The host then calls save, which trims the text, runs it through PetProfileChecker,
 * shows or clears the warning, and hands the callback only a name with no error. isEditing tells
 * the host whether the text differs from the starting name, and onInit applies the dark-mode
 * colours.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.databinding.FragmentPetNameEditerBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.point.UiPointor

/**
 * Edits a pet's name: the name is checked as the pet register checks it, and only a valid name is
 * handed to the caller of [save].
 */
class PetNameEditFragment : BaseSimpleFragment(), HasEditListener, TitleProvider, UiPointor {

    companion object {

        private const val KEY_NAME = "Name"

        @JvmStatic
        fun newInstance(name: String?): PetNameEditFragment {
            // A null name is stored as an empty string, so prevName is then empty.
            return PetNameEditFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString(KEY_NAME, name ?: "")
                }
            }
        }
    }

    /**
     * Set in createContentView; initView, save and isEditing read it, so they need the view to
     * have been created first.
     */
    private lateinit var binding: FragmentPetNameEditerBinding

    private val profileChecker = PetProfileChecker()

    /**
     * The name passed in; isEditing compares against it.
     */
    private val prevName: String by lazy {
        arguments?.getString(KEY_NAME, "") ?: ""
    }

    /**
     * Null when the host does not implement the callback, and then text changes toggle nothing.
     */
    private val saveableCallback: EditerSaveableCallback?
        get() = act as? EditerSaveableCallback

    override val title: String by lazy {
        getString2(R.string.title_pet_profile_name_with_pet)
    }

    override fun getPageName(): String = "profile_pet_name"

    override fun getLayoutId(): Int {
        return R.layout.fragment_pet_name_editer
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPetNameEditerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.peiName.editText.apply {
            setText(prevName)
            moveCursorToEnd()
            addTextChangedCallback { text, _, _, _ ->
                saveableCallback?.setSaveEnabled(!text.isNullOrBlank())
            }
        }
        showWarning(null)
        // The keyboard is raised after 200 ms. The fragment may be gone by then, so isAdded is
        // checked first.
        binding.peiName.editText.postDelayed({
            if (isAdded) {
                binding.peiName.editText.showKeyboardAndFocus()
            }
        }, 200)
        onInit(true)
    }

    private fun showWarning(error: CharSequence?) {
        if (error == null) {
            binding.ivWarning.visibility = View.GONE
            binding.tvWarningText.text = ""
        } else {
            binding.ivWarning.visibility = View.VISIBLE
            binding.tvWarningText.text = error
        }
    }

    /**
     * Calls [call] with the trimmed name when it passes the check; otherwise shows the warning.
     */
    fun save(call: (String) -> Unit) {
        if (!isAdded) return
        // Example: "  Max " is checked and passed on as "Max".
        val name = binding.peiName.content.trim()
        val error = profileChecker.checkName(name)
        // Runs on every save, so an earlier warning clears once the name passes.
        showWarning(error)
        if (error == null) {
            call(name)
        }
    }

    /**
     * Compares the untrimmed text, so adding a trailing space to "Max" counts as an edit.
     */
    override val isEditing: Boolean
        get() = prevName != binding.peiName.content

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().applyPetEditorItem(binding.peiName)
    }
}
