package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.databinding.FragmentUserMobileBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getInteger
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.setNumericInput
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.ui.activity.UserEditTextActivity
import com.rallavex.pawfit.mvp.ui.callback.EditerSaveableCallback
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.point.UiPointor

class UserEditMobileFragment : BaseSimpleFragment(), TitleProvider, HasEditListener, UiPointor {

    override fun getLayoutId(): Int = R.layout.fragment_user_mobile
    private val editerSaveableCallback by lazy { act as? EditerSaveableCallback }
    /**
     * Falls back to "" when there are no arguments or no stored value.
     */
    private val prevMobile by lazy { arguments?.getString(ARG_MOBILE, "") ?: "" }
    private val profileChecker = UserProfileChecker()

    private lateinit var binding: FragmentUserMobileBinding

    private val titleLazy by lazy {
        getString2(R.string.hint_user_contact_number)
    }

    override val title: String get() {
        return titleLazy
    }

    override fun getPageName(): String = "profile_user_contact_number"

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentUserMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val mobile = binding.etUserContract.editText
        mobile.setNumericInput()
        mobile.setMaxLength(getInteger(R.integer.max_contract_length))
        mobile.setText(prevMobile)
        mobile.moveCursorToEnd()
        // The done key saves only when the host is UserEditTextActivity. It returns true whatever
        // the host is.
        mobile.setOnDoneListener {
            (act as? UserEditTextActivity)?.triggerSave()
            true
        }

        showWarning(null)
        // Focus and keyboard are requested 200 ms later rather than now; restoreFocus skips this
        // if the fragment has been detached in the meantime.
        binding.etUserContract.editText.postDelayed({ restoreFocus(this) }, 200)
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().applyPetEditorItem(binding.etUserContract)
    }

    override val isEditing: Boolean get() {
        // Any difference from the value passed in counts as an edit. With no value passed in, any
        // non-empty input counts.
        return prevMobile != binding.etUserContract.getContent()
    }

    private fun showWarning(error: String?) {
        if (error == null) {
            // INVISIBLE rather than GONE, so the icon keeps its space and the layout does not
            // shift when a warning appears.
            binding.ivWarning.visibility = View.INVISIBLE
            binding.tvWarningText.text = ""
            return
        }
        binding.ivWarning.visibility = View.VISIBLE
        binding.tvWarningText.text = error
    }

    fun validateContact(call: (input: String) -> Unit) {
        // Does nothing when the fragment is not added, so the callback is never called then.
        if (!isAdded) {
            return
        }
        val ori = binding.etUserContract.getContent()
        // Every call either shows the checker's error or clears the previous one. The callback
        // runs only when there is no error.
        val error = profileChecker.checkPhone(ori)
        showWarning(error)
        if (error == null) {
            call(ori)
        }
    }

    companion object {
        private const val ARG_MOBILE = "Mobile"

        private fun restoreFocus(fragment: UserEditMobileFragment) {
            if (fragment.isAdded) {
                fragment.binding.etUserContract.editText.showKeyboardAndFocus()
            }
        }

        @JvmStatic
        fun createFragment(moblie: String?): UserEditMobileFragment {
            val fragment =
                UserEditMobileFragment()
            val args = Bundle()
            // A null number is stored as "", so prevMobile and isEditing compare against an empty
            // string, never null.
            args.putString(ARG_MOBILE, moblie ?: "")
            fragment.arguments = args
            return fragment
        }
    }
}
