/*
 * Lets the user edit their name, with a first-name editor and, where the layout has one, a
 * last-name editor. The old full name comes in through the fragment arguments. initView splits it
 * into first and last name, and setupEditors fills the editors with those values. While the user
 * types, a blank first name turns off saving in the host, and the done key asks
 * UserEditTextActivity to save. checkAndSubmit validates both fields, shows any error in the
 * warning row, and passes the formatted full name to the caller, while isEditing compares the
 * editors against the split values.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.databinding.FragmentUserNameEditerBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.mvp.ui.activity.UserEditTextActivity
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.translate.EnglishLanguage
import com.rallavex.pawfit.mvp.ui.translate.ILanguage
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.viewx.edit_user_name
import kotlin.jvm.JvmStatic

class UserEditNameFragment:
    BaseSimpleFragment(),
    TitleProvider, HasEditListener, UiPointor {

    companion object {

        private const val LAST_NAME_KEY = "LastName"

        @JvmStatic
        fun newInstance(lastName: String?): UserEditNameFragment {
            val fragment = UserEditNameFragment()
            val args = Bundle()
            // A null name is stored as an empty string, so the argument is never missing when the
            // fragment is built here.
            args.putString(LAST_NAME_KEY, lastName ?: "")
            fragment.arguments = args
            return fragment
        }
    }

    private val titleLazy = lazy { getString2(R.string.name) }
    override val title: String by titleLazy

    private val saveableCallbackLazy = lazy {
        // The host is null when it does not implement EditerSaveableCallback, and then save-enable
        // updates are skipped.
        act as? EditerSaveableCallback
    }

    private val saveableCallback: EditerSaveableCallback? by saveableCallbackLazy

    private val prevNameLazy = lazy {
        arguments?.getString(LAST_NAME_KEY, "") ?: ""
    }

    private val prevName: String by prevNameLazy

    private val profileChecker = UserProfileChecker()

    private var firstName: String = ""
    private var lastName: String = ""

    private val languageLazy = lazy {
        LanguageBuilder.currentLanguage()
    }

    private val language: ILanguage by languageLazy

    private val editUserNameViewLazy = lazy {
        // This needs the fragment's view to exist, so it must be read no earlier than initView.
        edit_user_name(view!!)
    }

    private val editUserNameView: edit_user_name by editUserNameViewLazy

    private fun setupEditors() {
        editUserNameView.firstName.editText.apply {
            filters = arrayOf(SizeFilterWithTextAndLetter(if (isDebugBuild()) 20 else 40))
            setText(firstName)
            moveCursorToEnd()
            // The save button follows only the first name: "  " disables it and "Al" enables it.
            addTextChangedCallback { text, _, _, _ ->
                saveableCallback?.setSaveEnabled(!text.isNullOrBlank())
            }
            // Next moves focus to the last-name editor when there is one, and returning false
            // leaves the key's default handling in place.
            setOnNextListener {
                editUserNameView.lastName?.editText?.showKeyboardAndFocus()
                false
            }
        }
        editUserNameView.lastName?.editText?.apply {
            filters = arrayOf(SizeFilterWithTextAndLetter(20))
            setText(lastName)
            moveCursorToEnd()
        }
        showWarning(null)

        // The 200 ms delay lets the page settle before the keyboard opens, and the isAdded check
        // skips focusing once the fragment is detached.
        editUserNameView.firstName.editText.postDelayed({
            if (isAdded) {
                editUserNameView.firstName.editText.showKeyboardAndFocus()
            }
        }, 200)

        (editUserNameView.lastName ?: editUserNameView.firstName)
            .editText.setOnDoneListener {
                (act as? UserEditTextActivity)?.triggerSave()
                // Done goes to the last-name editor when it exists, otherwise to the first-name
                // editor.
                false
            }
    }

    private fun showWarning(error: String?) {
       if (error == null) {
           binding.ivWarning.visibility = View.GONE
           binding.tvWarningText.text = ""
       } else {
           binding.ivWarning.visibility = View.VISIBLE
           binding.tvWarningText.text = error
       }
    }


    /**
     * The callback gets a value only when checkName returns null; any error is shown in the
     * warning row and nothing is submitted.
     */
    fun checkAndSubmit(call: (String) -> Unit) {
        if (!this.isAdded) return
        val firstName = editUserNameView.firstName.content
        val lastname = editUserNameView.lastName?.content ?: ""
        val error = profileChecker.checkName(firstName, lastname)
        showWarning(error)
        if (error == null) {
            val value = LanguageBuilder.currentLanguage().formatFullName(firstName, lastname)
            call(value)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_user_name_editer
    }

    override fun pointName(): String {
        return "profile_user_name"
    }

    /**
     * This is assigned in createContentView and must be set before showWarning or onInit use it.
     */
    private lateinit var binding: FragmentUserNameEditerBinding
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        this.binding = FragmentUserNameEditerBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        // For "Mary Ann Lee", index is 4, so firstName is "Mary" and lastName is "Ann Lee". When
        // the language is not ready, the whole name goes to firstName.
        if (language.isReady) {
            // Split the stored full name at the first space into first and last name
            val index = prevName.indexOf(' ')
            if (index == -1) {
                firstName = prevName
            } else {
                firstName = prevName.substring(0, index).trim()
                lastName = prevName.substring(index + 1, prevName.length).trim()
            }
        } else {
            firstName = prevName
        }
        setupEditors()
        // This applies the page and editor colours through onInit once the editors are set up.
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.run {
            clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
            editUserNameView.firstName?.apply {
                darkUtils.applyPetEditorItem(this)
            }
            editUserNameView.lastName?.apply {
                darkUtils.applyPetEditorItem(this)
            }
        }

    }

    /**
     * A last-name change counts only for EnglishLanguage, and a missing last-name editor compares
     * as "".
     */
    override val isEditing: Boolean get() {
        val isChanged = firstName != editUserNameView.firstName.content
                || language is EnglishLanguage && lastName != editUserNameView.lastName?.content ?: ""
        return isChanged
    }


}
