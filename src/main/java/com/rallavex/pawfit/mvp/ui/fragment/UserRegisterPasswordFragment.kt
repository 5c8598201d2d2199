/*
 * Validates and records the password step of a sign-up or password-reset flow. The host activity
 * supplies the shared UserRegister through UserRegisterProvider and moves between steps through
 * StepView. The confirm button asks the host for the next step. getFinishObservable checks both
 * inputs when it is subscribed, shows or clears the warning, and writes the password into
 * UserRegister only when the check passes. initView also wires keyboard actions, and onInit
 * recolors the views through the dark-mode helper.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentRegisterUserPasswordBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.activity.ResetPasswordActivity
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class UserRegisterPasswordFragment : BaseSimpleFragment(), StepFinishCallback {

    private val layoutId = R.layout.fragment_register_user_password
    private lateinit var binding: FragmentRegisterUserPasswordBinding
    private var password = ""
    private var passwordAgain = ""

    /**
     * Runs the UserRegister check on both field contents; a null result means the pair is
     * accepted, and a string is the message shown to the user. The password is stored only on
     * success, and exactly one Boolean is emitted before completion: true for an accepted pair,
     * false otherwise.
     */
    private fun checkPassword(emitter: ObservableEmitter<Boolean>) {
        val register = getUserRegister()
        val err = register.checkPassword(
            binding.peivUserPassword.content,
            binding.peivUserPasswordAgain.content
        )
        showError(err)
        if (null == err) {
            getUserRegister().password = binding.peivUserPassword.content
        }
        emitter.onNext(null == err)
        emitter.onComplete()
    }

    /**
     * Casts the host activity on every call, so it throws ClassCastException when the host does
     * not implement UserRegisterProvider.
     */
    private fun getUserRegister(): UserRegister {
        return (act as UserRegisterProvider).getUserRegister()
    }

    private fun showError(err: String?) {
        // INVISIBLE rather than GONE keeps the warning row's space, so the layout does not shift;
        // the text copies the icon's visibility so both appear and disappear together.
        binding.ivWarning.visibility = if (err != null) View.VISIBLE else View.INVISIBLE
        binding.tvWarningText.text = err
        binding.tvWarningText.visibility = binding.ivWarning.visibility
    }

    override fun getFinishObservable(): Observable<Boolean> {
        // Observable.create defers the work, so nothing is validated until subscription, and each
        // new subscriber re-reads the fields and repeats the check and the write.
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            checkPassword(emitter)
        }

    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {

        binding = FragmentRegisterUserPasswordBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.peivUserPassword.content = password
        binding.peivUserPasswordAgain.content = passwordAgain
        // Both fields are capped at 16 characters.
        binding.peivUserPassword.setMaxContentLength(16)
        binding.peivUserPasswordAgain.setMaxContentLength(16)

        binding.btnConfirm.setOnMultiClick {
            // The same screen records a different tracking point when hosted by
            // ResetPasswordActivity than in sign-up; the step advances only if the host implements
            // StepView, otherwise the click just records.
            if (act is ResetPasswordActivity) {
                recordPoint("clk_reset_pwd_pwd_confirm")
            } else {
                recordPoint("clk_sign_up_pwd_submit")
            }
            (act as? StepView)?.showNextStep()
        }

        // Next on the first field moves focus and the keyboard to the confirmation field.
        binding.peivUserPassword.editText.setOnNextListener {
            binding.peivUserPasswordAgain.editText.showKeyboardAndFocus()
            false
        }

        // Done on the confirmation field runs the same handler as tapping the confirm button,
        // including its tracking point.
        binding.peivUserPasswordAgain.editText.setOnDoneListener {
            binding.btnConfirm.callOnClick()
            false
        }

        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)

        // Colors are read from getDarkUtils on each call, and isInit is passed through to the
        // custom input views' applyTheme.
        binding.tvUserRegisterTitle.setTextColor(getDarkUtils().getTextPrimaryColor())

        binding.peivUserPassword.applyTheme(isInit)
        binding.peivUserPasswordAgain.applyTheme(isInit)

        binding.imageView2.setTint(getDarkUtils().getArrowColor())

        binding.tvTipTitle1.setTextColor(getDarkUtils().getTextDisabledColor())
        binding.tvTipLine1.setTextColor(getDarkUtils().getTextDisabledColor())
        binding.tvTipLine2.setTextColor(getDarkUtils().getTextDisabledColor())
        binding.tvTipTitle2.setTextColor(getDarkUtils().getTextDisabledColor())

        getDarkUtils().tintImage(binding.peivUserPassword.getIcon(), darkColor = getDarkUtils().getImageTint())
        getDarkUtils().tintImage(binding.peivUserPasswordAgain.getIcon(), darkColor = getDarkUtils().getImageTint())
    }

    companion object {

        @JvmStatic
        fun newInstance(): UserRegisterPasswordFragment {
            return UserRegisterPasswordFragment()
        }
    }


}
