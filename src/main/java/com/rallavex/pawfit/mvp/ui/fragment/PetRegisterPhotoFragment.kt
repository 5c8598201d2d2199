/*
 * Lets the user give a pet a photo during registration, either from the gallery or by taking a
 * picture, and always crops the result. Gallery and camera results from onActivityResult go to
 * CropPhotoView. A cropped uri is passed to the host activity and shown in the round header image.
 * The host act2 must implement PetRecordProvider, because the photo already stored in its record
 * is loaded first. This step never blocks moving on.
 */
package com.rallavex.pawfit.mvp.ui.fragment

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
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.FragmentPetRegisterPhotoBinding
import com.rallavex.pawfit.ext.getResourceUriString
import com.rallavex.pawfit.mvp.ui.callback.OnImageSelectedListener
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.view.CropPhotoView
import com.rallavex.pawfit.mvp.ui.view.PickPhotoView
import com.rallavex.pawfit.mvp.ui.view.TakePhotoView
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable

/**
 *  用户选择照片或者拍张照片，允许剪切
 */
class PetRegisterPhotoFragment : BaseSimpleFragment(), StepFinishCallback {

    private val layoutRes = R.layout.fragment_pet_register_photo
    private lateinit var binding: FragmentPetRegisterPhotoBinding
    private var imageUri: Uri? = null
    private val pickPhotoView = PickPhotoView()
    private val takePhotoView = TakePhotoView()
    private val cropPhotoView = CropPhotoView()

    private val imageSelectedListener by lazy {
        // A safe cast, so a host without OnImageSelectedListener simply gets no crop results.
        act2 as? OnImageSelectedListener
    }

    /**
     * An unchecked cast, so a host that does not implement PetRecordProvider throws when this is
     * first used.
     */
    private val petRecord by lazy {
        (act2 as PetRecordProvider).getPetRecord()
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPetRegisterPhotoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // run returns Unit, so the elvis branch runs only when the record has no image.
        petRecord.image?.run {
            imageUri = Uri.parse(this)
        } ?: showPhoto(null)
        // The helpers must be attached to this fragment before any button can start a pick or
        // capture.
        setupPhotoViews()
        showPhoto(imageUri)
        binding.btnSelectFromGallery.setOnMultiClick {
            recordPoint("clk_pet_register_album")
            pickPhotoView.pickPhoto()
        }
        binding.btnTakePhoto.setOnMultiClick {
            recordPoint("clk_pet_register_take_photo")
            takePhotoView.startTakePhoto()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each helper checks the request itself. A photo from the camera or the gallery starts a
        // crop, and only a finished crop is reported and shown.
        takePhotoView.getPhotoUri(requestCode, resultCode, data)?.let {
            cropPhotoView.startCropAvatar(it)
        }
        pickPhotoView.parseResultUri(requestCode, resultCode, data)?.let {
            cropPhotoView.startCropAvatar(it)
        }
        cropPhotoView.handleCropResult(requestCode, resultCode, data)?.let {
            imageSelectedListener?.onImageSelected(it)
            showPhoto(it)
        }
    }

    override fun onDestroyView() {
        // Called before super so the helpers release the fragment while its view still exists.
        pickPhotoView.detach()
        takePhotoView.detach()
        super.onDestroyView()

    }

    private fun setupPhotoViews() {
        pickPhotoView.attachFragment(this)
        cropPhotoView.attachFragment(this)
        takePhotoView.attachFragment(this)
    }

    private fun showPhoto(path: Uri?) {
        GlideImageLoader.load(
            binding.ivPetHead,
            GlideResource(path?.toString() ?: getResourceUriString(R.drawable.ic_pet_register_default_holder)),
            GlideImageOptions(this).apply {
                // A new signature on every call stops Glide reusing a cached image for the same
                // uri after a new crop.
                signature(System.currentTimeMillis())
                transform(CircleCrop(), CenterCrop())
            }
        )
        // The placeholder is drawn without the header background, while a real photo gets it.
        if (path == null) {
            binding.ivPetHead.background = null
        } else {
            binding.ivPetHead.setBackgroundResource(R.drawable.bg_register_pet_header)
        }
    }

    /**
     * Emits true once and completes, so this step always counts as finished even with no photo
     * chosen.
     */
    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create { e ->
            e.onNext(true)
            e.onComplete()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): PetRegisterPhotoFragment {
            return PetRegisterPhotoFragment()
        }


    }
}
