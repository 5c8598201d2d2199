/*
 * Collects the first and last name for a registration step. initView fills both fields from the
 * shared UserRegister and wires the keyboard actions, and getFinishObservable copies the trimmed
 * fields back and reports whether checkName accepted them. The last-name field may be absent, so
 * every use of it is null-safe, and the first name then takes its place as the final field.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentRegisterUserNameBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.viewx.register_user_name
import io.reactivex.Observable
import kotlin.jvm.JvmStatic

/**
 * 注册用户名字
 */
class UserRegisterNameFragment : BaseSimpleFragment(), StepFinishCallback {

    /**
     * Built on first use from the fragment's root view, so it must first be accessed after the
     * view is created.
     */
    private val registerView by lazy {
        register_user_name(view)
    }

    /**
     * Emits at once: true when checkName returns null, otherwise false with the message shown. If
     * there is no last-name field, an empty string is stored.
     */
    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            getRegisterUser().firstName = registerView.firstName.content.trim().toString()
            getRegisterUser().lastName = registerView.lastName?.content?.trim()?.toString() ?: ""
            val errorMsg = getRegisterUser().checkName()
            showWarning(errorMsg)
            it.onNext(errorMsg == null)
            it.onComplete()
        }
    }

    private fun getRegisterUser(): UserRegister {
        return (act as UserRegisterProvider).getUserRegister()
    }


    override fun getLayoutId(): Int = R.layout.fragment_register_user_name

    private lateinit var binding: FragmentRegisterUserNameBinding
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentRegisterUserNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Debug builds limit both fields to 20 through SizeFilterWithTextAndLetter; other builds
        // set a limit of 40 on the first name only.
        if (isDebugBuild()) {
            registerView.firstName.editText.filters = arrayOf(SizeFilterWithTextAndLetter(20))
            registerView.lastName?.editText?.filters = arrayOf(SizeFilterWithTextAndLetter(20))
        } else {
            registerView.firstName.editText.filters = arrayOf(SizeFilterWithTextAndLetter(40))
        }
        registerView.firstName.content = getRegisterUser().firstName
        registerView.lastName?.content = getRegisterUser().lastName
        // Next on the first name moves focus to the last name, if that field exists.
        registerView.firstName.editText.setOnNextListener {
            registerView.lastName?.editText?.showKeyboardAndFocus()
            return@setOnNextListener false
        }
        // Done on the final field, which is the last name or else the first, asks the host for the
        // next step when the host is a StepView.
        val last = registerView.lastName ?: registerView.firstName
        last.editText.setOnDoneListener {
            (act as? StepView)?.showNextStep()
            return@setOnDoneListener false
        }

        dispatchInit(true)
    }

    /**
     * Reapplies the current theme colors to the background, the title, the fields and their icons.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvUserRegisterTitle.setTextColor(darkUtils.getTextPrimaryColor())
        registerView.firstName.applyTheme(isInit)
        registerView.lastName?.applyTheme(isInit)
        darkUtils.tintImage(registerView.firstName.getIcon(), darkColor = darkUtils.getImageTint())
        registerView.lastName?.let {
            darkUtils.tintImage(it.getIcon(), darkColor = darkUtils.getImageTint())
        }
    }

    /**
     * The icon and text are shown and hidden together; INVISIBLE keeps the layout from shifting.
     */
    private fun showWarning(warning: String?) {
        binding.ivWarning.visibility = if (warning != null) View.VISIBLE else View.INVISIBLE
        binding.tvWarningText.text = warning
        binding.tvWarningText.visibility = binding.ivWarning.visibility
    }

    companion object {
        @JvmStatic
        fun newInstance(): UserRegisterNameFragment {
            return UserRegisterNameFragment()
        }
    }
}
