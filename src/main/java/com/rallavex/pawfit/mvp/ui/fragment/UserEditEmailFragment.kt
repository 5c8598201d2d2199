/*
 * Edits an email address in a single editor item, reusing the mobile-number layout and binding.
 * The previous email arrives as a string argument and fills the field during initView. isEditing
 * compares the live text with that value. submit trims the text, validates it with
 * UserProfileChecker, and passes it to the callback only when no error comes back. Pressing done
 * on the keyboard asks a UserEditTextActivity host to save.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.databinding.FragmentUserMobileBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.ui.activity.UserEditTextActivity
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.point.UiPointor

class UserEditEmailFragment : BaseSimpleFragment(), TitleProvider, HasEditListener, UiPointor {

    @UiThread
    override fun getPageName(): String = "profile_user_contact_number"

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_user_mobile

    private val profileChecker = UserProfileChecker()

    private val titleLazy: String by lazy {
        getString2(R.string.email)
    }

    override val title: String get() {
        return titleLazy
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentUserMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.etUserContract.editText.setText(prevEmail)
        binding.etUserContract.editText.moveCursorToEnd()
        // Done triggers a save only when the host is a UserEditTextActivity. Under any other host
        // the safe cast yields null and nothing happens.
        binding.etUserContract.editText.setOnDoneListener {
            (act2 as? UserEditTextActivity)?.triggerSave()
            true
        }
        binding.etUserContract.editText.setHint(R.string.hint_user_email)
        showError(null)
        // Focus and keyboard are requested after 200 ms. The isAdded check covers the fragment
        // being detached by then.
        binding.etUserContract.editText.postDelayed({
            if (isAdded) {
                binding.etUserContract.editText.showKeyboardAndFocus()
            }
        },200)
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().applyPetEditorItem(binding.etUserContract)
    }

    /**
     * Assigned in createContentView. Every other member reads it, so none may be used before the
     * view is created.
     */
    lateinit var binding: FragmentUserMobileBinding

    private val prevEmail: String by lazy {
        // Falls back to an empty string when the argument is missing. newInstance already maps a
        // null email to an empty string, so this value is never null.
        arguments?.getString(EMAIL_ARG_KEY, "") ?: ""
    }

    private fun showError(error: String?) {
        if (error == null) {
            // isInvisible keeps the icon's space in the layout while it is hidden.
            binding.ivWarning.isInvisible = true
            binding.tvWarningText.text = ""
        } else {
            binding.ivWarning.isVisible = true
            binding.tvWarningText.text = error
        }
    }

    fun submit(call: (newEmail: String) -> Unit) {
        if (!isAdded) {
            return
        }
        val submit = binding.etUserContract.content.trim()
        val error = profileChecker.checkEmail(submit)
        showError(error)
        // The callback runs only when checkEmail returns null.
        if (error == null) {
            call.invoke(submit)
        }
    }

    override val isEditing: Boolean get() {
        // Uses the untrimmed text, so surrounding spaces alone count as an edit here, even though
        // submit would drop them.
        val content = binding.etUserContract.content
        return prevEmail != content
    }

    companion object {

        private const val EMAIL_ARG_KEY = "Email"

        /**
         * @param email 可为Null
         */
        @JvmStatic
        fun newInstance(email: String?): UserEditEmailFragment {
            val fragment = UserEditEmailFragment()
            val bundle = Bundle().apply {
                // A null email is stored as an empty string, so the field starts empty for it.
                putString(EMAIL_ARG_KEY, email ?: "")
            }
            fragment.arguments = bundle
            return fragment
        }
    }


}
