/*
 * Runs the email-code step shared by registration and password reset: it collects the code the
 * user types and sends verify and resend requests through the presenter. The host asks for a
 * result through getFinishObservable, which stores its emitter and starts verifyCode. The
 * presenter answers through showSuccess or showFail, and notifyResult emits on that stored
 * emitter. The submitting flag stops a second request while one is open. While the fragment is
 * visible, a 500 ms timer redraws the resend link from the wait state kept in the host's
 * UserRegister.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.InputFilterMinMax
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.FragmentRegisterUserEmailVerificationBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hideSoftInput
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.EmailContract
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.activity.ResetPasswordActivity
import com.rallavex.pawfit.mvp.ui.activity.UserRegisterActivity
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.point.recordPoint
import com.tuo.customview.VerificationCodeView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

@StabilityInferred(
    parameters = 0
)
class UserRegisterEmailVerificationFragment : BaseSimpleFragment(), EmailContract.IView, StepFinishCallback {
    private lateinit var binding: FragmentRegisterUserEmailVerificationBinding

    private val layoutId: Int = R.layout.fragment_register_user_email_verification

    private val emailPresenter: EmailContract.Presenter by this.inject{
        parametersOf(
            this
        )
    }

    /**
     * True from the start of a verify or resend request until its response; while true, resend
     * taps and new finish requests are ignored.
     */
    private var submitting = false
    /**
     * Set on a resend tap and cleared when the send result arrives; while set, the enabled resend
     * link is drawn in the secondary color instead of colorPrimaryDark.
     */
    private var submitted = false
    /**
     * Emitter of the verify request in progress; notifyResult completes it once and then clears
     * it.
     */
    private var pendingEmitter: ObservableEmitter<Boolean>? = null
    /**
     * Subscription of the countdown timer; at most one is kept, and it is disposed on hide and on
     * view destruction.
     */
    private var waitDisposable: Disposable? = null


    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentRegisterUserEmailVerificationBinding.inflate(
            inflater,
            container,
            false
        );
        return binding.root
    }

    private fun updateBindButton() {
        if (!isHidden) {
            // Enabled only when the input length equals the view's etNumber, e.g. 6 of 6; with 5
            // entered it stays disabled.
            binding.btnBind.isButtonEnabled = getInputLength() == binding.vcvVerification.etNumber
        }
    }

    private fun hideKeyboard(){
        binding.vcvVerification.editText.hideSoftInput()
    }
    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.btnBind.onClick {
            when (act) {
                is ResetPasswordActivity -> recordPoint("clk_reset_pwd_code_submit")
                is UserRegisterActivity -> recordPoint("clk_sign_up_code_submit")
            }
            // The button itself sends nothing; it only asks the host to move on when the host
            // implements StepView.
            val host = act
            if (host is StepView) {
                host.showNextStep()
            }
        }
        binding.tvSendAgain.apply {
            onClick {
                if (submitting) {
                    return@onClick
                }
                when (act) {
                    is ResetPasswordActivity -> {
                        recordPoint("clk_reset_pwd_code_send_again")
                    }
                    is UserRegisterActivity -> recordPoint("clk_sign_up_send_again")
                }
                submitting = true
                submitted = true
                // A resend reuses register with the current UserRegister; the reply comes back as
                // SendCodeSuccess or SendCodeFail.
                emailPresenter.register(getUserRegister())
                // Redrawn at once so the link greys out, because submitted is now true.
                updateSendAgain()
            }
        }
        updateBindButton()
        binding.vcvVerification.setInputCompleteListener(object :
            VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                updateBindButton()
            }

            override fun deleteContent() {
                updateBindButton()
            }
        })
        binding.vcvVerification.editText.filters = arrayOf(InputFilterMinMax(0, Int.MAX_VALUE))
        // The keyboard Done action follows the button path only when the button is enabled, and it
        // always returns true to consume the action.
        binding.vcvVerification.editText.setOnDoneListener {
            if (binding.btnBind.isButtonEnabled) {
                binding.btnBind.callOnClick()
            }
            return@setOnDoneListener true
        }

        // Focus is delayed so the view is attached first; any exception is swallowed because the
        // fragment may be gone by then.
        binding.vcvVerification.postDelayed({
            try {
                if (!isHidden && isAdded) {
                    binding.vcvVerification.editText.showKeyboardAndFocus()
                }
            } catch (e: Exception) {
            }
        }, 500)


        binding.vTouchScreen.onClick {
            if (isHidden) {
                return@onClick
            }
            binding.vcvVerification.editText.showKeyboardAndFocus()
        }
        binding.clRoot.setOnClickListener {
            hideKeyboard()
        }
        onInit(true)
    }

    private fun getUserRegister() : UserRegister {
        // The host activity must implement UserRegisterProvider, or this cast throws.
        return (act as UserRegisterProvider).getUserRegister()
    }

    override fun onDestroyView() {
        // Disposes the presenter and the timer before the view goes away, so no late callback
        // reaches the binding.
        emailPresenter.dispose()
        waitDisposable?.dispose()
        waitDisposable = null
        super.onDestroyView()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Any typed code and error are cleared whenever the step is hidden, so returning to it
        // starts empty.
        if (hidden) {
            clearInput()
        }
    }

    private fun clearInput() {
        showError(null)
        binding.vcvVerification.clearInputContent()
    }

    private fun getInputCode(): String {
        return binding.vcvVerification.inputContent
    }

    private fun getInputLength(): Int {
        return binding.vcvVerification.inputContent.length
    }

    private fun updateSendAgain() {
        // While waiting, the link is disabled and shows the remaining seconds, truncated by toInt,
        // e.g. 42.7 becomes 42.
        if (getUserRegister().isWaiting()) {
            binding.tvSendAgain.isEnabled = false
            binding.tvSendAgain.setTextColor(getDarkUtils().getTextSecondaryColor())
            binding.tvSendAgain.text = String.format(
                getString2(R.string.user_register_send_code_time),
                getUserRegister().getRemainingSeconds().toInt()
            )
        } else {
            binding.tvSendAgain.isEnabled = true
            if (submitted) {
                binding.tvSendAgain.setTextColor(getDarkUtils().getTextSecondaryColor())
            } else {
                binding.tvSendAgain.setTextColor(getColor2(R.color.colorPrimaryDark))
            }
            binding.tvSendAgain.text = TextStyleBuilder()
                .append(getString2(R.string.user_register_send_code_again))
                .underline()
                .build()
        }
    }


    /**
     * Leaving the step stops the countdown and hides the keyboard; showing it fills in the email,
     * focuses the input and restarts the countdown.
     */
    protected override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (hide) {
            showError(null)
            hideKeyboard()
            waitDisposable?.dispose()
            waitDisposable = null
        } else {
            binding.tvUserRegisterEmail.text = getUserRegister().email
            binding.vcvVerification.postDelayed({
                if (!isHidden && isAdded) {
                    binding.vcvVerification.editText.showKeyboardAndFocus()
                }
            }, 400)
            startCountdown()
        }
    }

    private fun startCountdown() {
        updateSendAgain()
        // interval first ticks after 500 ms, so the label is drawn once just above. The old timer
        // is disposed only after the new one subscribes.
        val disposable = Observable.interval(500, TimeUnit.MILLISECONDS).observeOnMainThread()
            .subscribe({
                updateSendAgain()
            }, {
                // Errors of the countdown are ignored
            })
        waitDisposable?.dispose()
        waitDisposable = disposable
    }

    override fun showFail(tag: String, msg: String?) {
        // CodeDifferent marks a wrong code. SendCodeFail ends a resend and resets the link. Other
        // failures show a toast when there is a message.
        if (tag == "CodeDifferent") {
            showError(msg)
        } else if (tag == "SendCodeFail") {
            submitting = false
            submitted = false
            showError(msg)
            updateSendAgain()
        } else if (msg != null) {
            act.showToastText(msg)
        }
        // Runs for every failure, including resend failures; when no verify is waiting, it only
        // resets submitting.
        notifyResult(false)
    }

    /**
     * onNext then onComplete is sent to the waiting subscriber, and the emitter is dropped so a
     * later response cannot reach it again.
     */
    private fun notifyResult(success: Boolean) {
        pendingEmitter?.onNext(success)
        pendingEmitter?.onComplete()
        pendingEmitter = null
        submitting = false
    }

    private fun showError(err: String?) {
        // INVISIBLE rather than GONE keeps the warning's space, so the layout does not shift when
        // an error appears.
        binding.ivWarning.visibility = if (err != null) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        binding.tvWarningText.text = err
        binding.tvWarningText.visibility = binding.ivWarning.visibility
    }

    // Emits once the presenter has checked the entered code
    override fun getFinishObservable(): Observable<Boolean> {
        // If a request is already open or fewer than 6 characters are entered, the emitter is left
        // untouched, so this observable neither emits nor completes.
        return Observable.create { emitter ->
            if (submitting) {
                return@create
            }
            if (getInputLength() < 6) {
                return@create
            }
            submitting = true
            pendingEmitter = emitter
            emailPresenter.verifyCode(
                getUserRegister().email,
                getInputCode()
            )
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "CodeEquals") {
            // The checked code is stored on UserRegister before success is emitted, so the host
            // can read it when it moves on.
            getUserRegister().code = getInputCode()
            notifyResult(true)
        } else if (tag == "SendCodeSuccess") {
            submitting = false
            submitted = false
            // Records when the code was sent, which starts the wait period that isWaiting and
            // getRemainingSeconds report.
            getUserRegister().recordSendTime()
            updateSendAgain()
        }
    }

    override fun showLoading(loading: Boolean) {
        binding.btnBind.isLoading = loading
        // The code input is disabled while a request runs so the code cannot change mid-check.
        binding.vcvVerification.editText.isEnabled = !loading
    }

    protected override fun onInit(isInit: Boolean) {
        super.onInit(isInit)

        // initView passes true, so the first draw of the resend link waits for the step to be
        // shown.
        if (!isInit) {
            updateSendAgain()
        }
        binding.tvUserRegisterTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvUserRegisterContent.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    companion object {
        @JvmStatic
        fun newInstance(): UserRegisterEmailVerificationFragment{
            val fragment = UserRegisterEmailVerificationFragment()
            return fragment
        }
    }

}
