/*
 * Runs a six-step sign-up flow. It shows one step fragment at a time in fl_content and moves
 * between steps with the bottom previous and next buttons or the back key. Every step works on one
 * shared UserRegister object, and pressing next on the last step submits it through the register
 * presenter. A successful submit starts a chain: a login with the same email and password, an
 * optional avatar upload, and a profile update with the uploaded image URL. Each link reports back
 * through showSuccess or showFail, told apart by tag string, and the activity ends with RESULT_OK,
 * RESULT_FINISH, or no result when backed out of the first step.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.rallavex.base.utils.AppLog
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivityUserRegisterBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.removeRestoredFragments
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.LoginContract
import com.rallavex.pawfit.mvp.contract.UploadFileContract
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.contract.UserRegisterContract
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.callback.OnImageSelectedListener
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterContractFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterEmailFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterEmailVerificationFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterNameFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterPasswordFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterPhotoFragment
import com.rallavex.pawfit.mvp.ui.holder.ProtocolDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.mvp.viewmodel.LoginViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * The activity is the view for the register, upload, login and profile-update contracts, so their
 * results meet in the same showSuccess and showFail pair and only the tag string tells them apart.
 */
class UserRegisterActivity :
    BaseSimpleActivity(),
    UserRegisterContract.IView,
    UserRegisterProvider,
    OnImageSelectedListener,
    UploadFileContract.IView,
    LoginContract.IView,
    UserProfileUpdateContract.IView,
    StepView,
    UnSupportLanguageChange {

    companion object {
        /**
         * RESULT_FIRST_USER is 1, so this equals 100 and differs from both RESULT_OK and
         * RESULT_CANCELED. The caller can then tell an account whose follow-up login failed from a
         * full success or a back-out.
         */
        const val RESULT_FINISH = Activity.RESULT_FIRST_USER + 99

        @JvmStatic
        fun createIntent(context: Context): Intent =
            Intent(context, UserRegisterActivity::class.java)
    }

    private val layoutRes = R.layout.activity_user_register
    /**
     * This is the step index, from 0 to 5. Only goToStep changes it, and goToStep refreshes the
     * indicator and the next button each time.
     */
    private var currentStep = 0
    /**
     * Set by onImageSelected. If it is still null once the login succeeds, the upload and profile
     * update are skipped and the activity finishes with RESULT_OK at once.
     */
    private var photoUri: Uri? = null
    private lateinit var binding: ActivityUserRegisterBinding

    private val registerInfo = UserRegister()

    // 是否正在提交中
    private var isSubmitting = false

    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }

    /**
     * Tracks every loading dialog opened through showLoadingDialog and not yet hidden, so
     * onRecycle can dismiss the ones still open.
     */
    private val dialogCompose = DialogCompose()


    /**
     * Holds one slot per step, each filled the first time that step is shown. The size (6) also
     * sets the indicator's step count and makes index 5 the step that submits.
     */
    private val fragments: Array<Fragment?> by lazy {
        arrayOfNulls(6)
    }

    private val uploadFilePresenter: UploadFileContract.Presenter by inject {
        parametersOf(this)
    }

    private val protocolDialog: ProtocolDialog by lazy {
        ProtocolDialog(this, app.getUserStore())
    }

    private val userProfileUpdatePresenter: UserProfileUpdateContract.Presenter by inject {
        parametersOf(this)
    }

    override fun createView(): View {
        binding = ActivityUserRegisterBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int = layoutRes

    override fun initContent(savedInstanceState: Bundle?) {
        // Starts at the first step; on recreation the restored step fragments are removed first.
        if (savedInstanceState != null) {
            // The fragments array is rebuilt empty and is not saved. Without this removal,
            // fragments restored by the FragmentManager would stay in fl_content next to the new
            // instances that goToStep adds.
            removeRestoredFragments(R.id.fl_content)
        }
        goToStep(0)
        initToolbar()
        initBottomBar()
        observeViewModels()
        // The served SDK's initialize reads res/raw/awsconfiguration.json and gives the client its
        // Cognito identity (its InitializeBuilder form leaves the client without one).
        AWSMobileClient.getInstance().initialize(applicationContext, object : Callback<UserStateDetails> {
            override fun onResult(result: UserStateDetails) {}
            override fun onError(e: Exception) = AppLog.e("AWSMobileClient", AppLog.getStackTraceString(e))
        })
        dispatchUpdate(true)
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
    }

    private fun initBottomBar() {
        binding.vIndicator.setStepCount(fragments.size)
        binding.flPrevious.onClick {
            showPreviousStep()
        }
        binding.flNext.onClick {
            showNextStep()
        }
    }

    private val userRegisterPresenter: UserRegisterContract.Presenter by inject {
        parametersOf(this)
    }

    /**
     * Returns the same instance on every call. Whatever any caller writes into it is exactly what
     * registerUser submits and what the follow-up login reads as email and password.
     */
    override fun getUserRegister(): UserRegister {
        return registerInfo
    }

    private val loginViewModel: LoginViewModel by viewModel()
    private val getUserViewModel: GetUserViewModel by viewModel()

    private fun observeViewModels() {
        // These observers follow this activity's lifecycle. The login chain reports here through
        // LiveData rather than through a presenter callback.
        getUserViewModel.tagSuccess.observe(this, this::onRegisterSuccess)
        getUserViewModel.tagError.observe(this, this::onGetUserError)
        loginViewModel.tagError.observe(this, this::onLoginError)
    }

    override fun showNextStep() {
        // On the last step (index 5), next submits instead of advancing. isSubmitting blocks
        // repeat taps until a register or upload failure, or a finish, clears it, so it stays set
        // through the login.
        if (currentStep == fragments.size - 1) {
            if (!isSubmitting) {
                isSubmitting = true
                userRegisterPresenter.registerUser(getUserRegister())
            }
        } else {
            // The current step decides whether to move on. The flow advances only when the
            // fragment is a StepFinishCallback whose observable emits true; a false emission, or a
            // fragment without that interface, leaves the step unchanged.
            val fragment = fragments[currentStep]
            (fragment as? StepFinishCallback)?.getFinishObservable()
                ?.subscribe {
                    if (it) {
                        goToStep(currentStep + 1)
                    }
                }
        }
    }

    override fun showPreviousStep() {
        // Any step other than 0 and 3 goes back by one, so repeated back presses from the last
        // step run 5, 4, 3, 1, 0. Step 0 then closes the activity without setting a result.
        when (currentStep) {
            0 -> {
                finish()
            }
            // going back from the password step skips the verification step
            3 -> {
                goToStep(1)
            }
            else -> {
                goToStep(currentStep - 1)
            }
        }
    }

    /**
     * The event's tag is not checked, so every success posted by getUserViewModel is treated as a
     * completed login.
     */
    private fun onRegisterSuccess(success: TagSuccess) {
        val tag = success.tag
        showSuccess(LoginContract.loginSuccess)
    }

    /**
     * A failed user fetch and a failed login both map to loginFail. That branch hides the loading
     * dialog and ends with RESULT_FINISH.
     */
    private fun onGetUserError(throwable: TagThrowable) {
        val tag = throwable.tag
        val e = throwable.throwable
        showFail(LoginContract.loginFail, e.getErrorMessage())
    }

    private fun onLoginError(throwable: TagThrowable) {
        val tag = throwable.tag
        val e = throwable.throwable
        showFail(LoginContract.loginFail, e.getErrorMessage())
    }

    private fun finishWithSuccess() {
        isSubmitting = false
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Used only when the login after a successful registration fails. The caller learns the
     * account was created but the login step did not succeed.
     */
    private fun finishWithFinishResult() {
        isSubmitting = false
        setResult(RESULT_FINISH)
        finish()
    }

    /**
     * Builds one transaction that hides every created fragment except the target, and creates and
     * adds the target on its first visit; index 5 falls to the fragments.size - 1 branch. Created
     * fragments are only hidden, never removed, so a revisited step keeps its state. commitNow
     * applies the change synchronously before updateNextButton restyles the button.
     */
    private fun showFragment(position: Int) {
        val trans = supportFragmentManager.beginTransaction()
        var index = 0
        fragments.forEach { fragment ->
            if (position != index) {
                if (fragments[index] != null) trans.hide(fragments[index]!!)
            } else {
                var fm = fragments[index]
                if (fm == null) {
                    fm = when (index) {
                        0 -> UserRegisterNameFragment.newInstance()
                        1 -> UserRegisterEmailFragment.newInstance()
                        2 -> UserRegisterEmailVerificationFragment.newInstance()
                        3 -> UserRegisterPasswordFragment.newInstance()
                        4 -> UserRegisterContractFragment.create()
                        fragments.size - 1 -> UserRegisterPhotoFragment.newInstance()
                        else -> notImplement()
                    } as Fragment
                    trans.add(R.id.fl_content, fm)
                    fragments[index] = fm
                }
                trans.show(fm)
            }
            index++

        }
        trans.commitNow()
        updateNextButton()
    }

    private fun goToStep(value: Int) {
        currentStep = value
        showFragment(currentStep)
    }

    private fun updateNextButton() {
        binding.vIndicator.setCurrentStep(currentStep)
        // Index 5 is the submitting step, so the button there reads finish in the primary-dark
        // color instead of next.
        if (currentStep == 5) {
            binding.tvNext.setTextColor(getColor2(R.color.colorPrimaryDark))
            binding.tvNext.setText(getString2(R.string.finish))
            binding.ivNext.setTint(getColor2(R.color.colorPrimaryDark))
        } else {
            // The other steps use the theme's text color from getDarkUtils. onPostUpdate re-runs
            // this method so a theme change reaches the button.
            binding.tvNext.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvNext.setText(getString2(R.string.next))
            binding.ivNext.setTint(getDarkUtils().getTextPrimaryColor())
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        // After registering, the activity logs in with the same email and password; login success
        // arrives as LoginContract.loginSuccess through onRegisterSuccess.
        if (tag == "UserRegisterSuccess") {
            // The dialog stays up through the whole login and is hidden in both the loginSuccess
            // and loginFail branches.
            showLoadingDialog()
            loginViewModel.login(
                getUserViewModel,
                getUserRegister().email,
                getUserRegister().password
            )
        } else if (tag == LoginContract.loginSuccess) {
            hideLoadingDialog()
            // With a chosen photo, the file at the URI's path is uploaded to the avatar path for
            // the current user. onUploadSuccess then starts the profile update, and its
            // updateSuccess tag finishes the activity.
            photoUri?.let { uri ->
                uploadFilePresenter.uploadFile(
                    uri.path?.run { File(this) }!!,
                    StoreConstant.profileImagePathByName(
                        StoreConstant.currentUserAvatarName()
                    )
                )
            } ?: run {
                finishWithSuccess()
            }
        } else if (tag == "updateSuccess") {
            finishWithSuccess()
        }
    }

    override fun showFail(tag: String, msg: String?) {
        // A register failure keeps the user on the last step with submission enabled again. A null
        // message shows no toast.
        if (tag == "UserRegisterFail") {
            isSubmitting = false
            msg?.let {
                this.showToastText(it)
            }
        } else if (tag == "UploadFileFail") {
            isSubmitting = false
            this.showToastText(getString2(R.string.error_upload_user_avatar))
            finishWithSuccess()
        } else if (tag == LoginContract.loginFail) {
            hideLoadingDialog()
            msg?.let {
                this.showToastText(it)
            }
            finishWithFinishResult()
        } else if (tag == "updateFail") {
            msg?.let {
                this.showToastText(it)
            }
            // The account already exists, so a failed profile update still ends with RESULT_OK.
            finishWithSuccess()
        }
    }

    override fun onImageSelected(uri: Uri) {
        photoUri = uri
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed and handed to showPreviousStep. It walks back through
        // the steps and only closes the activity from step 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showPreviousStep()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        // Any loading dialog opened through showLoadingDialog and not yet hidden is dismissed here
        // through dialogCompose.
        userProfileUpdatePresenter.dispose()
        userRegisterPresenter.dispose()
        uploadFilePresenter.dispose()
        dialogCompose.dismissAll()
    }

    /**
     * Each shown dialog is registered with dialogCompose, and hideLoadingDialog unregisters it
     * again. This keeps the set that onRecycle dismisses limited to dialogs still open.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? =
        loadingDialogView.showLoadingDialog(title, msg).apply { dialogCompose.addDialog(this) }

    override fun hideLoadingDialog(): Dialog? {
        val result = loadingDialogView.hideLoadingDialog()
        dialogCompose.removeDialog(result)
        return result
    }

    override fun onUploadSuccess(url: String) {
        // The stored image URL gets a timestamp parameter from HeaderImageParams. The update's
        // outcome returns as updateSuccess or updateFail.
        userProfileUpdatePresenter.updateUserProfile(
            hashMapOf("image" to HeaderImageParams.addTimestampParam(url))
        )
    }

    override fun onPostUpdate(isInit: Boolean) {
        // Reapplies the theme colors to the toolbar, the backgrounds and the previous button. The
        // next button is restyled only when isInit is false, because its colors also depend on the
        // current step and updateNextButton handles both.
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.constraintLayout.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvPrevious.setTextColor(getDarkUtils().getPrimaryTextColors())
        ImageViewCompat.setImageTintList(binding.ivPrevious, getDarkUtils().getIconTint())
        if (!isInit) {
            updateNextButton()
        }
    }
}
