/*
 * Runs a three-step password reset (email, verification code, new password) inside one activity,
 * with each step a fragment shown in the same container. The step fragments fill in the single
 * shared UserRegister, which they reach through getUserRegister. The Next button asks the current
 * fragment's StepFinishCallback whether its step is complete before moving on. After the last
 * step, the presenter's resetPassword receives the collected email, code and password, and the
 * presenter's tagged showSuccess or showFail callbacks finish the flow. Loading dialogs are
 * tracked in dialogCompose so that onRecycle can dismiss any still open, after disposing the
 * presenter.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivityResetPasswordBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.removeRestoredFragments
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.ForgotPasswordContract
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterEmailFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterEmailVerificationFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterPasswordFragment
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class ResetPasswordActivity : BaseSimpleActivity(),
    UserRegisterProvider, StepView, ForgotPasswordContract.IView {

    override fun getLayoutResId(): Int =
        R.layout.activity_reset_password

    private lateinit var binding: ActivityResetPasswordBinding
    /**
     * Built on first use, the first time the presenter asks for a loading dialog.
     */
    private val loadingDialogView: ILoadingDialogView by lazy { LoadingDialogView(this) }
    /**
     * Index into fragments, from 0 to 2; change it only through setStep so the shown fragment, the
     * indicator and the Next button stay in line with it.
     */
    private var currentStep = 0
    private val dialogCompose = DialogCompose()
    /**
     * Koin passes this activity to the presenter as its view; the presenter is resolved lazily on
     * first access.
     */
    private val forgotPasswordPresenter: ForgotPasswordContract.Presenter by inject { parametersOf(this) }
    /**
     * The one instance every step fragment writes into and the final resetPassword call reads
     * from.
     */
    private val userRegister = UserRegister("customer", type = 3)
    /**
     * One slot per step, null until that step is first shown; its size sets the indicator's step
     * count and which step counts as last.
     */
    private val fragments: Array<Fragment?> by lazy { arrayOfNulls<Fragment>(3) }

    override fun createView(): View {
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getUserRegister(): UserRegister = userRegister


    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initBottomBar()
        // Starts at the email step; on recreation the restored step fragments are removed first.
        if (savedInstanceState != null) {
            // After recreation the fragments array starts empty, so fragments restored into
            // fl_content would not be tracked and would sit alongside the new ones; they are
            // cleared before step 0 is rebuilt.
            removeRestoredFragments(R.id.fl_content)
        }
        setStep(0)
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().apply {
            applyToolbarBackground(binding.tbTitle)
            binding.clRoot.setBackgroundColor(getBackgroundColor())
            binding.constraintLayout.setBackgroundColor(getBackgroundColor())
            binding.tvPrevious.setTextColor(getPrimaryTextColors())
            ImageViewCompat.setImageTintList(binding.ivPrevious, getIconTint())
            // On the initial update setStep has already styled the Next button, so it is only
            // refreshed on later updates, where the theme's text color may have changed.
            if (!isInit) {
                updateNextButton()
            }
        }
    }

    private fun initBottomBar() {
        binding.flPrevious.onClick {
            showPreviousStep()
        }

        binding.flNext.onClick {
            showNextStep()
        }
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
    }

    private fun setStep(value: Int) {
        currentStep = value
        showStep(value)
    }

    /**
     * Runs as a single transaction: the target fragment is created and added on first visit, and
     * the others are only hidden, so values already entered in earlier steps survive. For example,
     * the first move to position 1 hides fragment 0, adds and shows a new fragment 1, and skips
     * the still-null slot 2.
     */
    private fun showStep(position: Int) {
        supportFragmentManager.beginTransaction().apply {
            fragments.forEachIndexed { index, _ ->
                if (position == index) {
                    var fragment = fragments[index]
                    if (fragment == null) {
                        fragment = when (index) {
                            0 -> UserRegisterEmailFragment.newInstance(true)
                            1 -> UserRegisterEmailVerificationFragment.newInstance()
                            2 -> UserRegisterPasswordFragment.newInstance()
                            else -> throw IndexOutOfBoundsException("Index out of bounds")
                        }
                        add(R.id.fl_content, fragment)
                        fragments[index] = fragment
                    }
                    show(fragment)
                } else {
                    val fragment = fragments[index]
                    if (fragment != null) {
                        hide(fragment)
                    }
                }
            }
        }.commitAllowingStateLoss()
        updateNextButton()
    }

    private fun updateNextButton() {
        binding.vIndicator.setStepCount(fragments.size)
        binding.vIndicator.setCurrentStep(currentStep)
        // With three slots this is step 2, where Next becomes Finish in the primary dark color.
        if (currentStep == fragments.size - 1) {
            binding.tvNext.setTextColor(getColor2(R.color.colorPrimaryDark))
            binding.tvNext.text = getString2(R.string.finish)
            binding.ivNext.setTint(getColor2(R.color.colorPrimaryDark))
        } else {
            binding.tvNext.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvNext.text = getString2(R.string.next)
            binding.ivNext.setTint(getDarkUtils().getTextPrimaryColor())
        }
    }

    override fun onRecycle() {
        forgotPasswordPresenter.dispose()
        dialogCompose.dismissAll()
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        // Registering the returned dialog lets dismissAll in onRecycle close it if it is still
        // showing; hideLoadingDialog unregisters it.
        return loadingDialogView.showLoadingDialog(title, msg).also { dialog ->
            dialogCompose.addDialog(dialog)
        }
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogView.hideLoadingDialog().also { dialog ->
            dialogCompose.removeDialog(dialog)
        }
    }

    /**
     * Reacts only to the ResetPasswordFail tag, and only when a message is present; other tags are
     * ignored.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "ResetPasswordFail" -> {
                msg?.let {
                    showToast(it)
                }
            }
        }
    }

    /**
     * On the ResetPasswordSuccess tag, confirms with a toast and closes the activity; other tags
     * are ignored.
     */
    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "ResetPasswordSuccess" -> {
                showToast(R.string.success_reset_password)
                finish()
            }
        }
    }

    /**
     * Steps 1 and 2 both jump straight back to the email step instead of one step back; at step 0
     * the activity closes.
     */
    override fun showPreviousStep() {
        when (currentStep) {
            0 -> {
                finish()
            }

            1, 2 -> {
                setStep(0)
            }
        }
    }

    /**
     * If the current slot is null or the fragment does not implement StepFinishCallback, nothing
     * happens. If the observable emits false, the step stays where it is.
     */
    override fun showNextStep() {
        val stepCallback: StepFinishCallback? =
            fragments[currentStep] as? StepFinishCallback

        stepCallback?.getFinishObservable()?.subscribe { isFinish ->
            if (isFinish) {
                when (currentStep) {
                    0, 1 -> {
                        // For example, a true result at step 0 calls setStep(1), which shows the
                        // verification fragment and moves the indicator on.
                        setStep(currentStep + 1)
                    }

                    2 -> {
                        // last step -> reset password
                        forgotPasswordPresenter.resetPassword(
                            userRegister.email,
                            userRegister.code,
                            userRegister.password
                        )
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key steps back, so it leaves the activity only from step 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showPreviousStep()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    companion object {

        /**
         * Returns an intent to navigate to [ResetPasswordActivity]
         */
        @JvmStatic
        fun newIntent(context: Context): Intent =
            Intent(context, ResetPasswordActivity::class.java)
    }
}
