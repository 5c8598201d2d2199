/*
 * Runs the email step of a multi-step flow. The button, or the keyboard's done action, asks the
 * host StepView for the next step, and getFinishObservable reports whether this step may finish.
 * The observable validates the email, keeps its emitter and asks EmailContract.Presenter to check
 * the address; the presenter's showSuccess and showFail callbacks then emit the result. The
 * verifying flag and emitter are shared across these paths, and the email data lives in the
 * UserRegister that the host activity provides.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentRegisterUserEmailBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.hideSoftInput
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.EmailContract
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.activity.ResetPasswordActivity
import com.rallavex.pawfit.mvp.ui.activity.UserRegisterActivity
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * 用户注册邮箱Fragment
 */
class UserRegisterEmailFragment : BaseSimpleFragment(), StepFinishCallback, EmailContract.IView {

    private lateinit var binding: FragmentRegisterUserEmailBinding
    private val emailPresenter: EmailContract.Presenter by inject { parametersOf(this) }
    /**
     * Read from the arguments set by newInstance, and false when absent. When true, the step
     * proceeds only for an email that already exists; when false, only for one that does not.
     */
    private val sendWhenEmailExists by lazy {
        arguments?.getBoolean(sendWhenEmailExistsKey) ?: false
    }

    /**
     * 邮件验证已经开始Rx
     */
    private var emitter: ObservableEmitter<Boolean>? = null

    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            // A check is already running, so this subscriber gets no event.
            if (verifying) {
                return@create
            }
            val emailString = binding.peivUserEmailVerification.content.trim().toString()
            if (emailString.isNotEmpty() && emailString == getUserRegister().passwordAgain && getUserRegister().isWaiting()) {
                setVerifying(false)
                it.onNext(true)
                it.onComplete()
                emitter = null
                return@create
            }
            // The input is locked before validation, so the click handler ignores a second press.
            setVerifying(true)
            getUserRegister().email = emailString
            val errorMsg = getUserRegister().checkEmail()
            showWarning(errorMsg)
            if (errorMsg == null) {
                // Kept so that showSuccess or showFail can emit and complete later; it is cleared
                // after use, so a late callback emits nothing.
                emitter = it
                getUserRegister().email = emailString
                emailPresenter.sendCode(getUserRegister().email)
            } else {
                setVerifying(false)
                it.onNext(false)
                it.onComplete()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_register_user_email


    /**
     * The host activity must implement UserRegisterProvider, or the cast throws
     * ClassCastException.
     */
    private fun getUserRegister(): UserRegister {
        return (act as UserRegisterProvider).getUserRegister()
    }

    /**
     * 显示下一步按钮的loading
     */
    override fun showLoading(loading: Boolean) {
        binding.btnBind.isLoading = loading
    }

    /**
     * True from the start of validation until a result is emitted; it blocks button clicks and
     * disables editing of the email field.
     */
    private var verifying = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentRegisterUserEmailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.peivUserEmailVerification.content = getUserRegister().email
        binding.peivUserEmailVerification.setMaxContentLength(50)
        // The keyboard done action behaves the same as pressing the button.
        binding.peivUserEmailVerification.editText.setOnDoneListener {
            binding.btnBind.callOnClick()
            return@setOnDoneListener false
        }
        binding.btnBind.setOnMultiClick {
            if (verifying) return@setOnMultiClick
            // A different click point is recorded depending on which host activity shows this
            // step.
            if (act is ResetPasswordActivity) {
                recordPoint("clk_reset_pwd_email_submit")
            } else if (act is UserRegisterActivity) {
                recordPoint("clk_sign_up_email_submit")
            }
            (act as? StepView)?.showNextStep()
        }
        dispatchInit(true)

    }

    override fun onDestroyView() {
        emailPresenter.dispose()
        super.onDestroyView()
    }

    /**
     * When the fragment is hidden, the keyboard is closed and any warning is cleared.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            binding.peivUserEmailVerification.editText.hideSoftInput()
            showWarning(null)
        }
    }


    /**
     * Null hides both the icon and the text; INVISIBLE keeps their layout space.
     */
    private fun showWarning(warning: String?) {
        binding.ivWarning.visibility = if (warning != null) View.VISIBLE else View.INVISIBLE
        binding.tvWarningText.text = warning
        binding.tvWarningText.visibility = binding.ivWarning.visibility
    }

    private fun setVerifying(value: Boolean) {
        verifying = value
        binding.peivUserEmailVerification.editEnable = !verifying
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "SendCodeSuccess" -> {
                // passwordAgain records which email received the code, which lets
                // getFinishObservable skip resending.
                getUserRegister().passwordAgain = getUserRegister().email
                getUserRegister().recordSendTime()
                emitter?.onNext(true)
                emitter?.onComplete()
                emitter = null
                setVerifying(false)
            }
            "EmailExist" -> {
                // EmailExist and EmailNotExist arrive while verifying. The branch that matches
                // sendWhenEmailExists calls register. The other branch unlocks the field and shows
                // a warning without emitting, so the stored emitter stays set.
                if (sendWhenEmailExists) {
                    emailPresenter.register(getUserRegister())
                } else {
                    setVerifying(false)
                    showWarning(getString(R.string.error_user_already_exists))
                }
            }
            "EmailNotExist" -> {
                if (sendWhenEmailExists) {
                    setVerifying(false)
                    showWarning(getString(R.string.error_account_exist))
                } else {
                    emailPresenter.register(getUserRegister())
                }
            }
        }

    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.tvUserRegisterTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.peivUserEmailVerification.applyTheme(isInit)
        binding.btnBind.applyTheme(isInit)
        darkUtils.tintImage(binding.peivUserEmailVerification.getIcon(), darkColor = darkUtils.getImageTint())
    }

    /**
     * Any failure unlocks the field, emits false to a pending subscriber and shows msg as a toast
     * when present.
     */
    override fun showFail(tag: String, msg: String?) {
        setVerifying(false)
        emitter?.onNext(false)
        emitter?.onComplete()
        emitter = null
        if (msg != null) act.showToast(msg)
    }

    companion object {
        private const val sendWhenEmailExistsKey = "SendWhenEmailExists"

        @JvmStatic
        fun newInstance(sendWhenEmailExists: Boolean = false): UserRegisterEmailFragment {
            return UserRegisterEmailFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean(sendWhenEmailExistsKey, sendWhenEmailExists)
                arguments = bundle
            }
        }

    }
}
