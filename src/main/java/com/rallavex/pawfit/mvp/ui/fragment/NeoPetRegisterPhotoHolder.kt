/*
 * Lets the user pick a pet photo from the gallery or camera during registration, crop it, preview
 * it, and on advancing upload it and write its URL to the pet record. Camera and gallery results
 * go to the crop view, and the cropped URI becomes the preview through showPhoto. Advancing
 * compares currentUri with originalUri: a changed photo goes to UploadFileViewModel, its success
 * URL goes to UpdatePetViewModel, and that update's tagged success calls onNextClick. The
 * delegated holder is attached in onAttach and released in onDetach.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getResourceUriString
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.view.LifecycleCropPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecyclePickPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecycleTakePhotoView
import com.rallavex.pawfit.mvp.viewmodel.UpdatePetViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.databinding.FragmentPetRegisterPhotoBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class NeoPetRegisterPhotoHolder : BaseSimpleFragment(),
    INeoPetRegisterHolder by NeoPetRegisterHolder(),
    IPetRegisterFragmentCallback {
    /**
     * Each read binds the current view again, so it works only while the fragment's view exists.
     */
    private val binding: FragmentPetRegisterPhotoBinding
        get() = FragmentPetRegisterPhotoBinding.bind(requireView())

    /**
     * The URI now shown; it differs from originalUri once a cropped photo replaces the stored one.
     */
    private var currentUri: Uri? = null
    /**
     * The photo URI stored on the pet record at the last refresh, or null when the record has
     * none.
     */
    private var originalUri: Uri? = null

    companion object {
        @JvmStatic
        fun create(): NeoPetRegisterPhotoHolder {
            return NeoPetRegisterPhotoHolder()
        }
    }

    private val pickPhotoView = LifecyclePickPhotoView()
    private val takePhotoView = LifecycleTakePhotoView()
    private val cropPhotoView = LifecycleCropPhotoView()
    override fun getLayoutId(): Int = R.layout.fragment_pet_register_photo
    /**
     * Built on first use, so it is never created before the fragment has an activity.
     */
    private val dialogHolder: LoadingDialogHolder by lazy {
        LoadingDialogHolder(act)
    }
    private val uploadFileViewModel: UploadFileViewModel by viewModel()
    private val updatePetViewModel: UpdatePetViewModel by viewModel()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        release()
        super.onDetach()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setupViews()
        observeViewModels()
        // Next starts enabled because keeping the stored or default photo skips the upload.
        setNextEnabled(true)
    }

    private fun setupViews() {
        // The photo views are attached before any click or activity result can reach them.
        pickPhotoView.attachFragment(this)
        cropPhotoView.attachFragment(this)
        takePhotoView.attachFragment(this)

        binding.btnSelectFromGallery.onClick {
            recordPoint("clk_pet_register_album")
            pickPhotoView.pickPhoto()
        }

        binding.btnTakePhoto.onClick {
            recordPoint("clk_pet_register_take_photo")
            takePhotoView.startTakePhoto()
        }
        refreshPhoto()
    }

    private fun observeViewModels() {
        // Clearing the loading state here re-enables Next so the user can retry.
        uploadFileViewModel.error.observe(this, Observer { e ->
            dismissLoadingAndEnable()
            act.showToast(e.toErrorMessage())
        })

        // The returned URL, passed through addTimestampParam, becomes the pet photo; loading stays
        // shown until the update reports back.
        uploadFileViewModel.successUrl.observe(this, Observer { url ->
            updatePetViewModel.updatePhoto(getPetRecord(), HeaderImageParams.addTimestampParam(url))
        })

        // Only the photo-update tag is handled; other tags from this view model are ignored.
        updatePetViewModel.tagSuccess.observe(this, Observer { event ->
            when (event.tag) {
                "UpdatePetPhotoSuccess" -> {
                    dismissLoadingAndEnable()
                    onNextClick()
                }
            }
        })

        updatePetViewModel.tagError.observe(this, Observer { event ->
            val error = event.throwable
            when (event.tag) {
                "UpdatePetPhotoError" -> {
                    dismissLoadingAndEnable()
                    act.showToast(error.toErrorMessage())
                }
            }
        })
    }

    /**
     * Showing the page again re-reads the record, which resets both URIs and drops a cropped photo
     * that was not uploaded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshPhoto()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to all three views, and only a non-null URI moves on: camera or
        // gallery output starts cropping, and crop output becomes the preview.
        takePhotoView.getPhotoUri(requestCode, resultCode, data)?.let(cropPhotoView::startCropAvatar)
        pickPhotoView.parseResultUri(requestCode, resultCode, data)
            ?.let(cropPhotoView::startCropAvatar)
        cropPhotoView.handleCropResult(requestCode, resultCode, data)
            ?.let(::showPhoto)
    }

    private fun refreshPhoto() {
        // A record with no imageUri leaves originalUri null, so the default placeholder is shown.
        originalUri = getPetRecord().imageUri?.let { Uri.parse(it) }
        showPhoto(originalUri)
    }

    private fun showPhoto(path: Uri?) {
        currentUri = path
        GlideImageLoader.load(
            binding.ivPetHead,
            GlideResource(
                path?.toString()
                    ?: getResourceUriString(R.drawable.ic_pet_register_default_holder)
            ),
            GlideImageOptions(this).apply {
                // Timestamp signature keeps a stale cached image from being shown
                signature(System.currentTimeMillis())
                // CircleCrop is listed before CenterCrop, and the transforms run in that order.
                transform(CircleCrop(), CenterCrop())
            }
        )

        // The header background appears only behind a real photo, not behind the placeholder.
        if (path == null) {
            binding.ivPetHead.background = null
        } else {
            binding.ivPetHead.setBackgroundResource(R.drawable.bg_register_pet_header)
        }
    }

    override fun onRegisterNext() {
        // The URI's path is used directly as a local file path.
        val filePath = currentUri?.path
        // Upload only when a new photo has been picked
        if (originalUri != currentUri && filePath != null) {
            showLoadingAndDisableButton()
            val file = File(filePath)
            uploadFileViewModel.uploadFile(file, StoreConstant.profileImagePathByName("pet_${getPetRecord().pid}.jpg"))
        } else {
            onNextClick()
        }
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    private fun showLoadingAndDisableButton() {
        dialogHolder.showDefaultLoadingDialog()
        // Disabling Next blocks a second upload while one is in progress.
        setNextEnabled(false)
    }

    private fun dismissLoadingAndEnable() {
        dialogHolder.hideLoadingDialog()
        setNextEnabled(true)
    }

    override fun onCleanup() {
        // The dialog is destroyed before the base cleanup runs.
        dialogHolder.destroy()
        super.onCleanup()
    }

}
