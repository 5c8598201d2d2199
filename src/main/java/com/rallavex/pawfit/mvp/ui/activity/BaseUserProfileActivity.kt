/*
 * Shows and edits the signed-in user's profile. It binds the profile layout and fills its rows
 * from the user record returned by AppUser.getUser(). Field-change listeners on that record and
 * its settings record keep the rows current, and taps on rows open edit screens. Changing the
 * avatar runs a chain: a bottom sheet starts the camera or gallery, onActivityResult passes the
 * chosen Uri to cropping, and the cropped file goes to the upload presenter. onUploadSuccess then
 * sends the new URL to the update presenter, and showSuccess reloads the avatar. initContent sets
 * everything up, and onRecycle detaches views, closes dialogs, disposes presenters, removes
 * listeners and disposes subscriptions.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivityUserProfileBinding
import com.rallavex.pawfit.databinding.ContentUserProfileBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getTextArray
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.UploadFileContract
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.view.CropPhotoView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.PickPhotoView
import com.rallavex.pawfit.mvp.ui.view.TakePhotoView
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.point.UiPointor
import java.io.File
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Abstract base for the profile screen. createIntent in the companion opens UserProfileActivity,
 * not this class.
 */
abstract class BaseUserProfileActivity : BaseSimpleActivity(), UploadFileContract.IView, UserProfileUpdateContract.IView, UiPointor {

    private val layoutId: Int = R.layout.activity_user_profile

    /**
     * The first access to binding, including through contentBinding, inflates the layout and calls
     * setContentView as a side effect.
     */
    protected val binding: ActivityUserProfileBinding by lazy {
        ActivityUserProfileBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
    }

    protected val contentBinding: ContentUserProfileBinding
        get() = binding.includeContentUserProfile

    /**
     * 加载弹出窗
     */
    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }

    /**
     * Read once, lazily. Later changes reach the screen only through the listeners registered on
     * this same instance, so the UI depends on that object being the one whose properties change.
     */
    protected val user: UserRecord by lazy {
        AppUser.getUser()
    }

    /**
     * Holds every UI subscription created in the listener callbacks so onRecycle can dispose them
     * together.
     */
    protected val subscriptioner = Subscriptioner()
    /**
     * userSettingListener is attached to user.userSettingRecord and serves the "customer" and
     * "mobile" keys. userListener is attached to user and serves "PawfitId".
     */
    protected val userSettingListener = FieldChangeRxListener()
    protected val userListener = FieldChangeRxListener()
    /**
     * Koin builds both presenters with this activity as their view, so their results come back
     * through showFail, showSuccess and onUploadSuccess.
     */
    private val uploadFilePresenter by inject<UploadFileContract.Presenter> {
        parametersOf(this)
    }

    private val pickPhotoView = PickPhotoView()
    private val takePhotoView = TakePhotoView()
    private val cropPhotoView = CropPhotoView()
    private val dialogCompose = DialogCompose()
    private val userProfileUpdatePresenter by inject<UserProfileUpdateContract.Presenter> {
        parametersOf(this)
    }

    private fun initEvents() {
        contentBinding.ivHeaderCard.onClick {
            // Position 0 starts the camera, and every other position opens the gallery. The order
            // of R.array.pick_photo_types must therefore put the camera entry first.
            val dialog = BottomSheetItemDialog.newInstance(items = getTextArray(R.array.pick_photo_types).toList())
            dialog.setOnItemClickListener { position, item ->
                if (position == 0) {
                    recordPoint("clk_user_pro_take_photo")
                    takePhotoView.startTakePhoto()
                } else {
                    recordPoint("clk_user_pro_album")
                    pickPhotoView.pickPhoto()
                }
            }
            dialog.showDialog(supportFragmentManager)
        }
        contentBinding.ppivContract.onClick {
            runOnce {
                startActivity(
                    UserEditTextActivity.createIntent(this, "Mobile")
                )
            }
        }
        contentBinding.ppivSettings.onClick {
            runOnce {
                startActivity(
                    BaseUserSettingActivity.createIntent(this)
                )
            }
        }
        contentBinding.ppivName.onClick {
            runOnce {
                startActivity(
                    UserEditTextActivity.createIntent(this, "Customer")
                )
            }
        }

        // These two rows are forced visible here, whatever their visibility is in the layout.
        contentBinding.ppivPawfitId.visibility = View.VISIBLE
        contentBinding.ppivQrcode.visibility = View.VISIBLE
        contentBinding.ppivQrcode.onClick {
            runOnce {
                startActivity(
                    UserShareQrCodeActivity.createIntent(this)
                )
            }
        }
        contentBinding.ppivPawfitId.onClick {
            runOnce {
                startActivity(
                    PawfitIdEditActivity.createIntent(this)
                )
            }
        }
        // Sets the ID text now, clipped through getPawfitIdMaxLengthText(16). The listener below
        // repeats the same call on the UI thread whenever "PawfitId" changes.
        contentBinding.ppivPawfitId.setContent(user.getPawfitIdMaxLengthText(16))
        userListener.addRxInitListener("PawfitId") {
            subscriptioner.add(it.runRxUIThread {
                contentBinding.ppivPawfitId.setContent(user.getPawfitIdMaxLengthText(16))
            })
        }
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    private fun initUserProfile() {
        loadAvatar()
        // Attaches both listeners to their records so property changes are passed to the rx
        // callbacks registered here and in initEvents. onRecycle removes them.
        user.userSettingRecord.addPropertyChangeListener(userSettingListener)
        user.addPropertyChangeListener(userListener)
        //设置昵称
        userSettingListener.addRxInitListener("customer") {
        subscriptioner.add(it.runRxUIThread {
            contentBinding.ppivName.setContent(user.userSettingRecord.customer)
        })}
        //初始化email,mobile
        val email = user.email

        // The email is read once and not observed. The row appears only for a non-blank address
        // that UserProfileChecker accepts; null, blank or invalid input hides it.
        if (email.isNullOrBlank()) {
            contentBinding.ppivEmail.visibility = View.GONE
        } else {
            if (UserProfileChecker.isValidEmail(email)) {
                contentBinding.ppivEmail.visibility = View.VISIBLE
                contentBinding.ppivEmail.setContent(email)
            } else {
                contentBinding.ppivEmail.visibility = View.GONE
            }

        }
        // The mobile value is shown on the ppivContract row, the same row that opens the "Mobile"
        // editor.
        userSettingListener.addRxInitListener("mobile") { subscriptioner.add(
            it.runRxUIThread {contentBinding.ppivContract.setContent(user.userSettingRecord.mobile)}) }

        contentBinding.ppivAddress.onClick {
            runOnce {
                startActivity(UserAddressProfileActivity.createIntent(this))
            }
        }
    }

    private fun loadAvatar() {
        // The signature is part of Glide's cache key, so a new imageSignKey forces a fresh load
        // even when imageUri is unchanged.
        GlideImageLoader.load(
            contentBinding.ivMyHeader, GlideResource(user.userSettingRecord.imageUri),
            GlideImageOptions(this).apply {
                placeholder(R.drawable.ic_default_header_with_bg)
                // CircleCrop is listed before CenterCrop, and both go into one transform call.
                transform(CircleCrop(), CenterCrop())
                signature(user.userSettingRecord.imageSignKey)
            }
        )
    }

    private fun initPhotoViews() {
        pickPhotoView.attachActivity(this)
        cropPhotoView.attachActivity(this)
        takePhotoView.attachActivity(this)
    }

    override fun showFail(
        tag: String,
        msg: String?,
    ) {
        // Only two tags are handled, and any other tag is ignored. An update failure shows a toast
        // only when the message is non-null, while an upload failure always shows a fixed string.
        when (tag) {
            "updateFail" -> {
                msg?.let {
                    showToast(it)
                }
            }

            "UploadFileFail" -> {
                showToast(R.string.error_upload_user_avatar)
            }
        }
    }

    override fun showLoadingDialog(
        title: String?,
        msg: String?,
    ): Dialog? {
        // Every shown loading dialog is tracked, so dismissAll in onRecycle can close any still
        // open. hideLoadingDialog removes it from tracking.
        return loadingDialogView.showLoadingDialog(title, msg).apply {
            dialogCompose.addDialog(this)
        }
    }

    override fun hideLoadingDialog(): Dialog? {
        // Whatever dialog the loading view returns is removed from dialogCompose, mirroring the
        // add in showLoadingDialog.
        return loadingDialogView.hideLoadingDialog().apply {
            dialogCompose.removeDialog(this)
        }
    }

    override fun onUploadSuccess(url: String) {
        // The URL passes through HeaderImageParams.addTimestampParam before it is saved.
        // imageSignKey is set to the current time in milliseconds, so it differs on each upload
        // and loadAvatar's Glide signature changes with it.
        userProfileUpdatePresenter.updateUserProfile(
            HashMap<String, Any>().apply {
                put(
                    "image",
                    HeaderImageParams.addTimestampParam(url),
                )
                put(
                    "imageSignKey",
                    System.currentTimeMillis().toString(),
                )
            },
        )
    }

    /**
     * Applies the theme colours to the toolbar, page, card header and top divider. initContent
     * calls it with isInit true.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().refreshThemeViews(binding.llRoot, isInit)
        binding.includeContentUserProfile.vHeaderBg.setBackgroundColor(getDarkUtils().getCardColor())
        binding.includeContentUserProfile.vTopDec.setBackgroundColor(getDarkUtils().getDecLineColor())

    }

    override fun getLayoutResId(): Int = layoutId

    /**
     * Order matters here. initUserProfile attaches the record listeners and loads the avatar
     * before initEvents registers the "PawfitId" callback on userListener. The photo views are
     * attached before any result can arrive. dispatchUpdate(true) runs last to apply the theme to
     * views that are already set up.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initUserProfile()
        initEvents()
        initPhotoViews()
        dispatchUpdate(true)
    }

    override fun showSuccess(
        tag: String,
        msg: String?,
    ) {
        // Only "updateSuccess" triggers a reload. loadAvatar reads imageUri and imageSignKey from
        // userSettingRecord again.
        when (tag) {
            "updateSuccess" -> loadAvatar()
        }
    }

    override fun getPageName(): String {
        return "profile_user"
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each helper checks the request code itself, and only a non-null Uri or path moves the
        // chain forward. A camera or gallery result starts cropping, and a crop result is
        // uploaded.
        takePhotoView.getPhotoUri(requestCode, resultCode, data)?.let {
            cropPhotoView.startCropAvatar(it)
        }
        pickPhotoView.parseResultUri(requestCode, resultCode, data)?.let {
            cropPhotoView.startCropAvatar(it)
        }

        cropPhotoView.handleCropResult(requestCode, resultCode, data)?.path?.let {
            // The upload target path comes from the current user's avatar name, so each upload
            // writes to that user's profile image path.
            uploadFilePresenter.uploadFile(File(it), StoreConstant.profileImagePathByName(StoreConstant.currentUserAvatarName()))
        }
    }

    /**
     * Detaches the photo views and closes any loading dialogs still tracked. It then disposes both
     * presenters, removes the two listeners from their records, and finally disposes every UI
     * subscription.
     */
    override fun onRecycle() {
        pickPhotoView.detach()
        takePhotoView.detach()
        dialogCompose.dismissAll()
        uploadFilePresenter.dispose()
        userProfileUpdatePresenter.dispose()
        user.userSettingRecord.removePropertyChangeListener(userSettingListener)
        user.removePropertyChangeListener(userListener)
        subscriptioner.dispose()
    }

    companion object {
        /**
         * Builds an intent for UserProfileActivity with no extras.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent =
            Intent(context, UserProfileActivity::class.java)
    }
}
