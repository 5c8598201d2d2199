/*
 * Runs sign-up for a user who arrives from a social sign-in. The passed SocialUser becomes a
 * UserRegister, which sets whether one or three step fragments are shown. Next goes through
 * showNextStep. Middle steps advance only when the current fragment reports it is done, and the
 * last step calls registerUser. Success then moves through showSuccess tags: registration leads to
 * login, login to an optional avatar download and upload, and the upload to a profile update
 * before the activity finishes with OK. currentStep, the fragments array and the finishing flag
 * are shared by the navigation and result callbacks, and failures are routed through showFail.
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
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivitySocialRegisterBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.DownloadFileContract
import com.rallavex.pawfit.mvp.contract.LoginContract
import com.rallavex.pawfit.mvp.contract.UploadFileContract
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.contract.UserRegisterContract
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterContractFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterEmailFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserRegisterEmailVerificationFragment
import com.rallavex.pawfit.mvp.ui.holder.ProtocolDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.mvp.viewmodel.LoginViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SocialRegisterActivity : BaseSimpleActivity(), UserRegisterProvider, StepView,
    UploadFileContract.IView, UserProfileUpdateContract.IView, LoginContract.IView,
    UserRegisterContract.IView, DownloadFileContract.IView {


    companion object {

        /**
         * Key under which createIntent stores the SocialUser; socialUser reads it back with
         * getParcelableExtra and `!!`, so an intent without this extra fails on first access.
         */
        private const val EXTRA_SOCIAL_USER = "SocialUser"

        @JvmStatic
        fun createIntent(context:Context,socialUser:SocialUser): Intent {
            return Intent(context, SocialRegisterActivity::class.java)
                .putExtra(EXTRA_SOCIAL_USER,socialUser)
        }
    }

    private lateinit var binding: ActivitySocialRegisterBinding

    private val layoutId = R.layout.activity_social_register

    /**
     * Index of the visible step, from 0 to pageCount - 1; changed only through setStep so the
     * indicator, fragments and Next button stay in step.
     */
    private var currentStep = 0

    private val socialUser:SocialUser by lazy {
        intent.getParcelableExtra<SocialUser>(EXTRA_SOCIAL_USER)!!
    }

    override fun getLayoutResId(): Int = layoutId

    // Registration of type 1 walks through three pages, every other type through one
    private val pageCount: Int by lazy {
        // Lazy, so the first read (from initContent) also builds userRegister and socialUser; for
        // example, type 1 gives 3 and the indicator shows three steps.
        val process = if(userRegister.type == 1) {
            3
        }else {
            1
        }
        process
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

    private val dialogCompose = DialogCompose()

    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }

    private val protocolDialog:ProtocolDialog by lazy {
        ProtocolDialog(this, app.getUserStore())
    }

    private val downloadFilePresenter:DownloadFileContract.Presenter by inject {
        parametersOf(this)
    }

    private val userProfileUpdatePresenter:UserProfileUpdateContract.Presenter by inject {
        parametersOf(this)
    }

    private val userRegisterPresenter:UserRegisterContract.Presenter by inject {
        parametersOf(this)
    }

    private val uploadFilePresenter:UploadFileContract.Presenter by inject {
        parametersOf(this)
    }


    /**
     * One slot per page, filled lazily by showStep; a null entry means that page's fragment has
     * not been created yet.
     */
    private val fragments: Array<Fragment?> by lazy {
        arrayOfNulls<Fragment>(pageCount)
    }

    private fun observeViewModels() {
        getUserViewModel.tagSuccess.observe(this) {
            showSuccess(LoginContract.loginSuccess)
        }

        getUserViewModel.tagError.observe(this) { (_, throwable) ->
            showFail(LoginContract.loginFail, throwable.getErrorMessage())
        }

        loginViewModel.tagError.observe(this) { (_, throwable) ->
            showFail(LoginContract.loginFail, throwable.getErrorMessage())
        }
    }

    /**
     * Set while a registration request is in flight so repeated Finish taps don't call
     * registerUser twice; cleared on registration failure and when finishing.
     */
    private var finishing = false

    /**
     * RESULT_OK tells the caller the account was registered and logged in, whether or not the
     * avatar copy worked.
     */
    private fun finishWithOk() {
        finishing = false
        setResult(RESULT_OK)
        finish()
    }

    private fun finishWithCancel() {
        finishing = false
        // RESULT_FINISH tells the caller the account was registered but login failed, distinct
        // from RESULT_OK.
        setResult(UserRegisterActivity.RESULT_FINISH)
        finish()
    }

    /**
     * Shows the fragment at position and hides every other created fragment in one transaction.
     * Missing fragments are built on demand: with one page, slot 0 gets the contract fragment;
     * with three, slot 0 gets email, slot 1 verification and slot 2 contract. Each new fragment is
     * added to fl_content and cached, so going back to a step reuses it.
     */
    private fun showStep(position: Int) {
        supportFragmentManager.beginTransaction()
            .apply {
                fragments.forEachIndexed { index, fragment ->
                    if (position != index) {
                        fragments[index]?.let {
                            hide(it)
                        }
                        // Returns from this lambda call only, which skips to the next index like
                        // continue.
                        return@forEachIndexed
                    }
                    val fragmentI = fragments[index] ?: when (index) {
                        0 -> if (pageCount == 1) {
                            UserRegisterContractFragment.create()
                        } else {
                            UserRegisterEmailFragment.newInstance()
                        }
                        1 -> UserRegisterEmailVerificationFragment.newInstance()
                        2->  UserRegisterContractFragment.create()
                        else -> throw IndexOutOfBoundsException("Index out of bounds")
                    }.also {
                        add(R.id.fl_content, it)
                        fragments[index] = it
                    }
                    show(fragmentI)
                }
            }
            .commit()
        // The button update reads currentStep, which setStep has already changed, so it does not
        // wait for the asynchronous commit.
        updateNextButton()
    }

    private val loginViewModel: LoginViewModel by viewModel()

    private val getUserViewModel: GetUserViewModel by viewModel()



    /**
     * currentStep must be set before showStep, because updateNextButton inside it reads the new
     * value.
     */
    private fun setStep(value: Int) {
        currentStep = value
        showStep(value)
    }

    private fun updateNextButton() {
        binding.vIndicator.setCurrentStep(currentStep)
        // On the last step (index 2 of 3, or 0 of 1) the Next button becomes Finish in the dark
        // primary color.
        if (currentStep == pageCount - 1) {
            binding.tvNext.setTextColor(getColor2(R.color.colorPrimaryDark))
            binding.tvNext.text = getString2(R.string.finish)
            binding.ivNext.setTint(getColor2(R.color.colorPrimaryDark))
        } else {
            binding.tvNext.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvNext.text = getString2(R.string.next)
            binding.ivNext.setTint(darkUtils.getTextPrimaryColor())
        }
    }

    /**
     * Registration failure re-enables Finish and stays on the page. Upload failure still finishes
     * with OK, since the account exists and login succeeded. Login failure closes the loading
     * dialog and finishes with RESULT_FINISH. Other tags are ignored.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "UserRegisterFail" -> {
                finishing = false
                msg?.let { this.showToastText(it) }
            }
            "UploadFileFail" -> {
                this.showToastRes(R.string.error_upload_user_avatar)
                finishWithOk()
            }
            LoginContract.loginFail -> {
                hideLoadingDialog()
                msg?.let { this.showToastText(it) }
                finishWithCancel()
            }
        }
    }

    override fun showNextStep() {
        // With one page or on step 2, Next means submit; for example, pageCount 3 and currentStep
        // 2 gives 2 == 3 - 1, so registration starts.
        if (pageCount == 1 || currentStep == 2) {
            if (currentStep == pageCount - 1 && !finishing) {
                finishing = true
                userRegisterPresenter.registerUser(userRegister)
            }
        } else {
            // A null slot fails the is-check, so nothing happens. The step advances only when the
            // fragment implements StepFinishCallback and its observable emits true; a false
            // emission leaves the step unchanged.
            fragments[currentStep].let {
                if (it is StepFinishCallback) {
                    it.getFinishObservable()?.subscribe { isFinish ->
                        if (isFinish) {
                            setStep(currentStep + 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each shown dialog is recorded in dialogCompose so onRecycle can dismiss any still open.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialogView.showLoadingDialog(title, msg).also {
            dialogCompose.addDialog(it)
        }
    }

    override fun createView(): View {
        binding = ActivitySocialRegisterBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Step 0 closes without setting a result; steps 1 and 2 go back one page.
     */
    override fun showPreviousStep() {
        when (currentStep) {
            0 -> finish()
            2 -> setStep(1)
            1 -> setStep(0)
        }
    }

    /**
     * Renames the JVM getter so this private property does not clash with the overridden
     * getUserRegister() signature.
     */
    @get:JvmName("socialUserRegister")
    private val userRegister:UserRegister by lazy {
        socialUser.toUserRegister()
    }

    /**
     * Returns the same lazily built instance each time, which is the object registerUser later
     * submits.
     */
    override fun getUserRegister(): UserRegister = userRegister

    /**
     * The uploaded URL gets a timestamp parameter from HeaderImageParams and is saved as the
     * profile image; a successful update then arrives as "updateSuccess".
     */
    override fun onUploadSuccess(url: String) {
        userProfileUpdatePresenter.updateUserProfile(
            hashMapOf("image" to HeaderImageParams.addTimestampParam(url)))
    }

    /**
     * Reapplies darkUtils colors to the toolbar, backgrounds and bottom bar whenever an update is
     * dispatched; initContent triggers the first pass.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.constraintLayout.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvPrevious.setTextColor(darkUtils.getPrimaryTextColors())
        binding.tvNext.setTextColor(darkUtils.getPrimaryTextColors())
        ImageViewCompat.setImageTintList(binding.ivNext, darkUtils.getIconTint())
        ImageViewCompat.setImageTintList(binding.ivPrevious, darkUtils.getIconTint())
    }

    /**
     * Observers are attached before setStep so no login result is missed; INVISIBLE keeps the
     * indicator's layout space when there is only one page.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initBottomBar()
        observeViewModels()
        binding.vIndicator.setStepCount(pageCount)
        binding.vIndicator.visibility = if(pageCount == 1) View.INVISIBLE else View.VISIBLE
        setStep(0)
        dispatchUpdate(true)
    }

    /**
     * Registration success shows the loading dialog and logs in with the email and password from
     * userRegister; login success is reported through getUserViewModel's observer. With a social
     * image URL, the image is downloaded to a temp file and uploaded to the current user's avatar
     * path; without one, or if the download fails, the activity finishes with OK.
     */
    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "UserRegisterSuccess" -> {
                showLoadingDialog()
                loginViewModel.login(getUserViewModel, userRegister.email, userRegister.password)
            }

            LoginContract.loginSuccess -> {
                if (userRegister.socialImageUrl.isNotEmpty()) {
                    val file = StoreConstant.tempPhotoFile()
                    downloadFilePresenter.downloadToFile(userRegister.socialImageUrl,file) {
                        // Hides the dialog as soon as the download ends, before the upload starts.
                        hideLoadingDialog()
                        if(it) {
                            uploadFilePresenter.uploadFile(file,
                                StoreConstant.profileImagePathByName(StoreConstant.currentUserAvatarName()))
                        }else {
                            finishWithOk()
                        }
                    }
                }else {
                    hideLoadingDialog()
                    finishWithOk()
                }

            }

            "updateSuccess" -> finishWithOk()
        }
    }

    /**
     * The back key is consumed and mapped to showPreviousStep, so on steps 1 and 2 it moves back a
     * page rather than closing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            showPreviousStep()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Dismisses any tracked dialogs and disposes the four injected presenters.
     */
    override fun onRecycle() {
        dialogCompose.dismissAll()
        userProfileUpdatePresenter.dispose()
        userRegisterPresenter.dispose()
        downloadFilePresenter.dispose()
        uploadFilePresenter.dispose()
    }

    /**
     * Removes the hidden dialog from dialogCompose so onRecycle does not dismiss it again.
     */
    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogView.hideLoadingDialog().also {
            dialogCompose.removeDialog(it)
        }
    }


}
