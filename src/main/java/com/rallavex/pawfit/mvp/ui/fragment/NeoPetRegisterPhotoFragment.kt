/*
 * Runs the pet registration photo step: the user picks a gallery image or takes a photo, each
 * result is cropped, and the crop is shown as a round pet head. On next, a new image is uploaded,
 * and the URL that comes back is saved to the pet through updatePetViewModel.updatePhoto. The step
 * moves on only after that update reports success. savedUri holds the pet record's stored image
 * and imageUri holds the image on screen, and comparing the two decides whether anything is
 * uploaded. showLoading and dismissLoading toggle the loading dialog and the Next button together,
 * and every failure path calls dismissLoading.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.FragmentPetRegisterPhotoBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getResourceUriString
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.view.LifecycleCropPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecyclePickPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecycleTakePhotoView
import com.rallavex.pawfit.mvp.viewmodel.UpdatePetViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import com.rallavex.pawfit.point.recordPoint
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

/**
 * Members of INeoPetRegisterHolder are forwarded to a NeoPetRegisterHolder created along with each
 * fragment instance.
 */
class NeoPetRegisterPhotoFragment : BaseSimpleFragment(), INeoPetRegisterHolder by NeoPetRegisterHolder(),
    IPetRegisterFragmentCallback {
    companion object {
        @JvmStatic
        fun newInstance(): NeoPetRegisterPhotoFragment {
            return NeoPetRegisterPhotoFragment()
        }
    }

    /**
     * Attached to this fragment in initView, then asked for their results in onActivityResult.
     */
    private val pickPhotoView = LifecyclePickPhotoView()
    private val takePhotoView = LifecycleTakePhotoView()
    private val cropPhotoView = LifecycleCropPhotoView()

    /**
     * Created on first use, so act is not read while the fragment is being constructed.
     */
    private val loadingDialogHolder by lazy {
        LoadingDialogHolder(act)
    }

    private val uploadFileViewModel by viewModel<UploadFileViewModel>()
    private val updatePetViewModel by viewModel<UpdatePetViewModel>()

    override fun getLayoutId(): Int =
        R.layout.fragment_pet_register_photo

    private lateinit var binding: FragmentPetRegisterPhotoBinding

    /**
     * A null value means no image, and showHeadImage then falls back to the default placeholder
     * drawable.
     */
    private var savedUri: Uri? = null
    private var imageUri: Uri? = null

    private fun dismissLoading() {
        loadingDialogHolder.hideLoadingDialog()
        this.setNextEnabled(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        release()
        super.onDetach()
    }

    /**
     * Private setup called from the overriding initView(view, savedInstanceState), before the
     * observers are registered.
     */
    private fun initView() {
        this.pickPhotoView.attachFragment(this)
        this.cropPhotoView.attachFragment(this)
        this.takePhotoView.attachFragment(this)
        binding.btnSelectFromGallery.setOnMultiClick {
            recordPoint("clk_pet_register_album")
            this.pickPhotoView.pickPhoto()
        }
        binding.btnTakePhoto.setOnMultiClick {
            recordPoint("clk_pet_register_take_photo")
            this.takePhotoView.startTakePhoto()
        }
        loadPetImageUri()
    }

    private fun observeViewModels() {
        // Each observer uses the fragment as its lifecycle owner, so callbacks stop once it is
        // destroyed.
        this.uploadFileViewModel.error.observe(this) {
            handleUploadError(it)
        }

        // Second stage of the chain: a successful upload URL is passed on to the pet photo update.
        this.uploadFileViewModel.successUrl.observe(this) {
            updatePetPhotoUrl(it)
        }

        this.updatePetViewModel.tagSuccess.observe(this) {
            onUpdatePhotoSuccess(it)
        }

        updatePetViewModel.tagError.observe(this) {
            onUpdatePhotoError(it)
        }
    }

    private fun handleUploadError(e: Throwable) {
        dismissLoading()
        act.showToastText(e.getErrorMessage())
    }

    /**
     * The uploaded URL gets a timestamp parameter added before it is stored on the pet record.
     */
    private fun updatePetPhotoUrl(url: String) {
        updatePetViewModel.updatePhoto(
            getPetRecord(),
            HeaderImageParams.addTimestampParam(url)
        )
    }

    private fun onUpdatePhotoSuccess(it: TagSuccess) {
        // Results with any other tag are ignored here.
        if (it.tag == "UpdatePetPhotoSuccess") {
            dismissLoading()
            onNextClick()
        }
    }

    private fun onUpdatePhotoError(it: TagThrowable) {
        val tag = it.tag
        val throwable = it.throwable
        if (tag == "UpdatePetPhotoError") {
            dismissLoading()
            act.showToastText(throwable.getErrorMessage())
        }
    }

    private fun loadPetImageUri() {
        val path = getPetRecord().imageUri
        // Both savedUri and imageUri are set to the stored image, so any crop not yet uploaded is
        // dropped, and onRegisterNext then sees no change.
        savedUri = if (path == null) {
            null
        } else {
            Uri.parse(path)
        }
        showHeadImage(savedUri)
    }

    /**
     * Sets imageUri as well as drawing, so onRegisterNext always compares against what is on
     * screen.
     */
    private fun showHeadImage(path: Uri?) {
        this.imageUri = path
        GlideImageLoader.load(
            binding.ivPetHead,
            GlideResource(path?.toString() ?: getResourceUriString(R.drawable.ic_pet_register_default_holder)),
            GlideImageOptions(this).also {
                // The current time used as the signature gives each call its own cache key, so a
                // new crop is reloaded even when its Uri is unchanged.
                it.signature(System.currentTimeMillis())
                it.transform(CircleCrop(), CenterCrop())
            }
        )
        // The header background is drawn only behind a real photo, never behind the placeholder.
        if (path == null) {
            binding.ivPetHead.background = null
        } else {
            binding.ivPetHead.setBackgroundResource(R.drawable.bg_register_pet_header)
        }
    }

    private fun showLoading() {
        loadingDialogHolder.showLoadingDialog()
        this.setNextEnabled(false)
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    override fun onRegisterNext() {
        val path = imageUri?.path
        // Upload only when a different photo than the stored one was chosen
        if (savedUri != imageUri && path != null) {
            showLoading()
            uploadFileViewModel.uploadFile(
                File(path),
                StoreConstant.profileImagePathByName("pet_${getPetRecord().pid}.jpg")
            )
        } else {
            // Reached when the image is unchanged or has no path, so the step moves on without a
            // network call.
            onNextClick()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPetRegisterPhotoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initView()
        observeViewModels()
        this.setNextEnabled(true)
        this.dispatchInit(true)
    }

    /**
     * Every result is offered to all three views, and only non-null Uris are acted on. A camera or
     * gallery Uri starts cropping, and a crop result is shown. That crop makes imageUri differ
     * from savedUri, so the next Next press uploads it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        takePhotoView.getPhotoUri(requestCode, resultCode, data)?.let {
            cropPhotoView.startCropAvatar(it)
        }
        pickPhotoView.parseResultUri(requestCode, resultCode, data)?.let {
            cropPhotoView.startCropAvatar(it)
        }
        cropPhotoView.handleCropResult(requestCode, resultCode, data)?.let {
            showHeadImage(it)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Each time the fragment is shown again, the display is reset from the pet record.
            loadPetImageUri()
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // The label colour comes from the current dark mode text colour.
        binding.textView5.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    override fun onCleanup() {
        // The dialog is destroyed before the base cleanup runs.
        loadingDialogHolder.destroy()
        super.onCleanup()
    }
}
