/*
 * Shows the signed-in user's profile card and a QR code for an add-friend link, and lets the user
 * share that link as text. initContent calls initView, which sets up the toolbar, avatar and text,
 * then waits for the QR image view's layout before encoding the link off the main thread at that
 * view's width. onPostUpdate applies the colors from darkUtils. It reapplies the toolbar style
 * only when isInit is false, because initToolbar has already applied it during setup. Rx
 * subscriptions go into one container, which onRecycle disposes.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.subscribeOnComputation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.ActivityUserShareQrcodeBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.value.ConstValue
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class UserShareQrCodeActivity : BaseSimpleActivity(),IDisposables {

    private lateinit var binding: ActivityUserShareQrcodeBinding
    private val layoutId = R.layout.activity_user_share_qrcode

    private val disposables = IDisposablesImpl()

    /**
     * Read once on first access; the name, ID, avatar and url all come from this same record, so
     * later changes in AppUser are not picked up while the activity lives.
     */
    private val user: UserRecord by lazy {
        AppUser.getUser()
    }

    /**
     * Debug builds link to the share page and other builds to the app page; both carry the user's
     * pawfitId and the add-friend type string, and the result is computed once and reused by both
     * the share click and the QR encoder.
     */
    private val url by lazy {
        if (isDebugBuild()){
            "${ConstValue.websiteUrl}/share/index.html?id=${user.pawfitId}&type=${getString2(R.string.type_add_friend)}"
        }else{
            "${ConstValue.websiteUrl}/app/index.html?id=${user.pawfitId}&type=${getString2(R.string.type_add_friend)}"
        }

    }

    override fun createView(): View {
        binding = ActivityUserShareQrcodeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tbTitle.setBackgroundColor(darkUtils.getPageBackgroundColor())

        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvUserName.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvPawfitId.setTextColor(darkUtils.getTextAlpha50Color())
        binding.tvShareQrCode.setTextColor(darkUtils.getTextAlpha50Color())

        darkUtils.tintImage(binding.ivShareQrCode,darkColor = darkUtils.getImageTint())

        binding.cvUserQrCode.setBackgroundTint(darkUtils.getCardColor())

        binding.vDecBottom.setBackgroundColor(darkUtils.getDecLineColor())

        binding.vDec.setBackgroundColor(darkUtils.getDecLineColor())

        if (!isInit) {
            applyToolbarStyle()
        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        // initView runs before dispatchUpdate so the toolbar has its listener and style before the
        // first update pass.
        dispatchUpdate(true)
    }

    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }

    /**
     * Disposing first stops a pending QR encoding from setting a bitmap on the view during or
     * after the base cleanup.
     */
    override fun onRecycle() {
        dispose()
        super.onRecycle()
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        applyToolbarStyle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    private fun initView() {
        initToolbar()
        loadUserHeader()

        binding.tvUserName.text = user.userSettingRecord.customer
        binding.tvPawfitId.text =
            String.format(getString2(R.string.content_pawfit_id), user.getPawfitIdMaxLengthText(16))

        binding.ivShareQrCode.onClick {
            ShareUtils.shareText(this, url)
        }
        // Nothing in this class makes the refresh layer visible again.
        binding.flRefresh.visibility = View.GONE

        // The QR code size depends on the laid-out width of the image view
        ViewGlobal.doOnGlobalLayout(binding.ivQrCode) {
            generateQrCode()
        }

    }

    private fun generateQrCode() {
        // Encoding failures reach the empty error callback and leave the QR view blank; the catch
        // only covers exceptions thrown while building or subscribing the chain.
        try {
            val disposable = Observable.fromCallable {
                encodeQrBitmap()
            }
                .subscribeOnComputation()
                .observeOnMainThread()
                .subscribe({
                    binding.ivQrCode.setImageBitmapSafe(it)
                }) {
                    //忽略
                }
            // Registering the subscription lets onRecycle cancel an encoding that is still
            // running.
            add(disposable)
        } catch (ex: Exception) {
            //忽略
        }
    }

    private fun encodeQrBitmap(): Bitmap {
        // Runs on a computation thread and reads the view's current width, so the QR bitmap is
        // square with a side equal to that width in pixels.
        return QRCodeEncoder.syncEncodeQRCode(url, binding.ivQrCode.width)
    }

    private fun applyToolbarStyle() {
        val isDark = darkUtils.isDark()
        if (isDark) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    private fun loadUserHeader() {
        GlideImageLoader.load(
            binding.ivUserHeader,
            GlideResource(user.userSettingRecord.imageUri),
            GlideImageOptions(this).apply {
                placeholder(R.drawable.ic_default_header_with_bg)
                transform(CircleCrop(), CenterCrop())
                // The signature is part of Glide's cache key, so a new imageSignKey loads the
                // avatar again instead of showing the cached one.
                signature(user.userSettingRecord.imageSignKey)
            }
        )
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, UserShareQrCodeActivity::class.java)
        }
    }
}
