/*
 * Lets the user pick or shoot an avatar during sign-up and shows the cropped result as a round
 * head image. Gallery, camera and crop helpers are attached to this fragment in initView, and
 * their activity results come back through onActivityResult. A Uri from either source is handed to
 * the crop helper, and the crop's Uri is reported to the host's OnImageSelectedListener and loaded
 * into the head view. The step has no validation: getFinishObservable always emits true, so the
 * user can continue without choosing a photo.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Intent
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
import com.rallavex.pawfit.databinding.FragmentRegisterUserPhotoBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.callback.OnImageSelectedListener
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import com.rallavex.pawfit.mvp.ui.view.CropPhotoView
import com.rallavex.pawfit.mvp.ui.view.PickPhotoView
import com.rallavex.pawfit.mvp.ui.view.TakePhotoView
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class UserRegisterPhotoFragment : BaseSimpleFragment(), StepFinishCallback {

    private val layoutId = R.layout.fragment_register_user_photo
    private lateinit var binding: FragmentRegisterUserPhotoBinding
    /**
     * The helpers are created with the fragment instance and bound to it by setupPhotoViews each
     * time initView runs.
     */
    private val pickPhotoView = PickPhotoView()
    private val takePhotoView = TakePhotoView()

    private val cropPhotoView = CropPhotoView()
    /**
     * Resolved once on first use; if the host does not implement OnImageSelectedListener it stays
     * null, and a cropped image is only shown, not reported.
     */
    private val listener by lazy { act as? OnImageSelectedListener }

    private fun emitTrue(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(true)
        emitter.onComplete()
    }

    private fun getUserRegister(): UserRegister {
        return (act as UserRegisterProvider).getUserRegister()
    }

    override fun getFinishObservable(): Observable<Boolean> {
        // Emits true and completes on each subscription.
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            emitTrue(emitter)
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentRegisterUserPhotoBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setupPhotoViews()
        // Each button records its own tracking point before starting the gallery pick or camera
        // capture.
        binding.btnSelectFromGallery.setOnMultiClick {
            recordPoint("clk_sign_up_album")
            pickPhotoView.pickPhoto()
        }
        binding.btnTakePhoto.setOnMultiClick {
            recordPoint("clk_sign_up_take_photo")
            takePhotoView.startTakePhoto()
        }

        dispatchInit(true)
    }

    /**
     * All three helpers see every result, and any non-null Uri a helper returns triggers its step,
     * so the camera and gallery branches only start a crop; only the crop branch changes what is
     * shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery results are cropped first; the cropped image becomes the avatar
        takePhotoView.getPhotoUri(requestCode, resultCode, data)?.let { uri ->
            cropPhotoView.startCropAvatar(uri)
        }
        pickPhotoView.parseResultUri(requestCode, resultCode, data)?.let { uri ->
            cropPhotoView.startCropAvatar(uri)
        }
        cropPhotoView.handleCropResult(requestCode, resultCode, data)?.let { resultUri ->
            listener?.onImageSelected(resultUri)
            // Placeholder and error use the same default header, so a failed load of the cropped
            // file still shows the default picture.
            GlideImageLoader.load(
                binding.ivUserHead, GlideResource(resultUri.path ?: ""),
                GlideImageOptions(this).apply {
                    transform(CircleCrop(), CenterCrop())
                    placeholder(R.drawable.ic_default_header_with_bg)
                    error(R.drawable.ic_default_header_with_bg)
                })
            binding.ivUserHead.setBackgroundResource(R.drawable.bg_register_pet_header)
        }
    }

    override fun onDestroyView() {
        // The pick and take helpers are detached before the base class tears down the view;
        // setupPhotoViews attaches them again if initView runs again.
        pickPhotoView.detach()
        takePhotoView.detach()
        super.onDestroyView()
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)

        // Only the title follows the dark-mode text color on this screen.
        binding.tvTitlePhoto.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    private fun setupPhotoViews() {
        pickPhotoView.attachFragment(this)
        cropPhotoView.attachFragment(this)
        takePhotoView.attachFragment(this)
    }

    companion object {

        @JvmStatic
        fun newInstance(): UserRegisterPhotoFragment {
            return UserRegisterPhotoFragment()
        }
    }


}
