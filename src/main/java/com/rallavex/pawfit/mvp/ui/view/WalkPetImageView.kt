/*
 * Shows a walk pet as a circular avatar. A coloured background with the pet's initial, full name
 * or a default image is bound first. A Glide bitmap load then replaces it when the pet has an
 * image URL. Each load call bumps a counter so that, in custom-target mode, callbacks from an
 * older request are dropped instead of overwriting the current pet. The online state picks the
 * grey filter and colour palette, the loaded flag and onFinish callback report the outcome, and
 * detaching from the window disposes the current subscription holder.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.glide.GlideContext
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.databinding.ViewHeaderImageBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.loadImage
import com.rallavex.pawfit.ext.pxToDpOfView
import com.rallavex.pawfit.ext.setGrey
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.jsonbean.WalkReportPet
import com.rallavex.pawfit.mvp.model.room.record.IWalkFriendPet
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

/**
 * Simple pet image view for walks, shown in grey when the pet is not online
 *
 */
class WalkPetImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set false at the start of each load. It becomes true when the URL-less placeholder is bound
     * or the bitmap arrives, and goes back to false when the fetch fails. Only this class can set
     * it.
     */
    var loaded: Boolean = false
        private set

    private val binding: ViewHeaderImageBinding = ViewHeaderImageBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    private val viewGlideContext = lazy {
        GlideContext.ViewContext(this)
    }

    private var subscriptioner: Subscriptioner? = null

    private var fieldChangeRxListener: FieldChangeRxListener? = null

    /**
     * Incremented by every load call. The custom-target callbacks capture its value and act only
     * if it still matches, so a slow response for an earlier pet cannot replace the current one.
     */
    private var loadId: Long = 0

    private var pet: IWalkPet? = null

    val imageView: ImageView
        get() = binding.ivHeader

    val ivBg: ImageView
        get() = binding.ivBg

    val textview: TextView
        get() = binding.tvPet

    /**
     * Inner padding in pixels from the padding attribute, applied to the image on every load; 0
     * means no padding.
     */
    private var padding: Int = 0

    private var bgColor: Int? = null

    init {
        attrs?.let {
            val a = context.theme.obtainStyledAttributes(
                it,
                R.styleable.HeaderImageView,
                defStyleAttr,
                0
            )
            val size = a.indexCount
            for (i in 0 until size) {
                val attr = a.getIndex(i)
                when (attr) {
                    R.styleable.HeaderImageView_bg_header -> {
                        bgColor = a.getColor(R.styleable.HeaderImageView_bg_header, -1)
                        // -1 is the fallback passed to getColor, so an absent attribute, or a
                        // colour whose int value is -1, is stored as null.
                        if (bgColor ==-1){bgColor=null}
                    }
                    R.styleable.HeaderImageView_padding -> {
                        padding = a.getDimensionPixelSize(attr, 0)
                    }
                }
            }
            // The typed array must be recycled once all indices have been read.
            a.recycle()
        }
    }

    fun getText(): String {
        return binding.tvPet.text.toString()
    }

    fun setText(text: String?) {
        binding.tvPet.text = text
    }

    private val viewContext: GlideContext.ViewContext
        get() = viewGlideContext.value

    /**
     * Dispose [subscriptioner] and reset to null
     * warning, it will not hook onAttachedToWindow and onDetachFromWindow
     */
    fun disposeSubscription() {
        subscriptioner?.dispose()
        subscriptioner = null
    }


    /**
     * load image ,auto add to [subscriptioner]
     */
    fun load(
        pet: IWalkPet,
        isOnline: Boolean = true,
        placeHolder: Boolean = false,
        onlyDefault: Boolean = false,
        useImageTarget: Boolean = true, //false loads into a custom target that ignores results of older loads
        onFinish: (() -> Unit)? = null
    ) {
        // Order matters: the old holder is dropped and the id bumped before anything else, so
        // pending custom-target callbacks from the previous load see a mismatched id and are
        // ignored.
        disposeSubscription()
        loadId += 1
        // Clears the previous pet's picture so it never shows under the new pet's placeholder.
        imageView.setImageDrawable(null)
        this.pet = pet
        subscriptioner = Subscriptioner()
        loadImage(pet, isOnline, placeHolder, onlyDefault, loadId, useImageTarget, onFinish)
    }


    /**
     * load pet icon
     *
     * @param pet the combine pet
     */
    private fun loadImage(
        pet: IWalkPet,
        isOnline: Boolean = true,
        placeHolder: Boolean,
        onlyDefault: Boolean = false,
        currentLoadId: Long,
        useImageTarget: Boolean = true,
        onFinish: (() -> Unit)? = null
    ) {
        // Report pets wrap a walk pet. The wrapped pet supplies URL, colour and name, while the
        // wrapper is still passed as originalPet so its pid decides the full-name case.
        val innerPet = if (pet is WalkReportPet) pet.walkPet else pet
        //1. set greyscale by remote online status
        imageView.setGrey(!isOnline)

        //2. loaded is false first
        loaded = false

        //3. pick url
        val url = when {
            // A null URL sends the flow down the placeholder-only branch below.
            onlyDefault -> null //focus use default
            innerPet is IWalkFriendPet -> innerPet.imageUriWithDefault //try show combine-pet icon
            else -> innerPet.imageUri
        }

        //4. pick color when no icon or load failed, online and offline use different colors
        val color = if (isOnline) {
            // Both palettes are indexed by the same colorIndex, so a pet keeps its slot and only
            // the shade changes when it goes offline.
            ColorsConstants.colorFor(innerPet.walkExtras.colorIndex)
        } else {
            ColorsConstants.offlineColorFor(innerPet.walkExtras.colorIndex)
        }

        //5. padding by set padding
        if (padding != 0) {
            imageView.setPadding(padding, padding, padding, padding)
        } else {
            imageView.setPadding(0, 0, 0, 0)
        }
        // With no URL the placeholder is final: loaded becomes true and onFinish runs
        // synchronously before load returns.
        if (url == null) {
            //6. no icon, set default text / icon
            bindPlaceholder(
                resolvedPet = innerPet,
                view = this,
                color = color,
                originalPet = pet
            )
            loaded = true
            onFinish?.invoke()
        } else {

            //7.show text / icon first
            bindPlaceholder(
                resolvedPet = innerPet,
                view = this,
                color = color,
                originalPet = pet
            )

            //8. start load image
            val requestBuilder = viewContext.requestManager().asBitmap()
            // Friend pets go through the project's loadImage extension, which also receives
            // whether the pet's own imageUri is empty. Other pets use a plain load whose signature
            // is imageSignKey, so a changed key gives a different cache key and the image is
            // fetched again.
            val loadFlow = if (innerPet is IWalkFriendPet) {
                requestBuilder.apply(
                    RequestOptions().transform(
                        CenterCrop(),
                        CircleCrop()
                    ).dontAnimate()
                ).loadImage(url, innerPet.imageUri.isNullOrEmpty())
            } else {
                requestBuilder.apply(
                    RequestOptions().transform(
                        CenterCrop(),
                        CircleCrop()
                    ).signature(ObjectKey(innerPet.imageSignKey ?: "")).dontAnimate()
                ).load(url)
            }
            // In this mode Glide's ImageView target draws the bitmap and no loadId check is made;
            // the listener only updates the text, the flag and the callback.
            if (useImageTarget) {
                loadFlow.listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        AppLog.debugWithTag(TAG, "thread onResourceReady =  ${Thread.currentThread()}")
                        textview.text = ""
                        loaded = true
                        onFinish?.invoke()
                        // Returning false lets Glide carry on and set the bitmap on imageView
                        // itself.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Failure rebinds the placeholder so the coloured initial stays visible.
                        bindPlaceholder(
                            resolvedPet = innerPet,
                            view = this@WalkPetImageView,
                            color = color,
                            originalPet = pet
                        )
                        AppLog.debugWithTag(TAG, "thread onLoadFailed = ${Thread.currentThread()}")

                        loaded = false
                        onFinish?.invoke()
                        return false
                    }
                }).into(imageView)
            } else {
                // A custom target draws nothing by itself, so the bitmap is set by hand, and only
                // if currentLoadId still equals loadId. Example: load(A) captures 1 and load(B)
                // makes loadId 2, so A's late bitmap sees 1 != 2 and is only logged.
                loadFlow.into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if(currentLoadId == loadId){
                            textview.text = ""
                            imageView.setImageBitmapSafe(resource)
                            loaded = true
                            onFinish?.invoke()
                        }else {
                            AppLog.debugWithTag(TAG, "onResourceReady currentLoadId = $currentLoadId, loadId = $loadId")
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if(currentLoadId == loadId){
                            bindPlaceholder(
                                resolvedPet = innerPet,
                                view = this@WalkPetImageView,
                                color = color,
                                originalPet = pet
                            )
                            loaded = false
                            onFinish?.invoke()
                        }else {
                            AppLog.debugWithTag(TAG, "onLoadFailed currentLoadId = $currentLoadId, loadId = $loadId")
                        }
                    }

                    // For the current load only, the placeholder is re-bound and onFinish runs again,
                    // so onFinish can fire more than once for one load.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        if(currentLoadId == loadId){
                            bindPlaceholder(
                                resolvedPet = innerPet,
                                view = this@WalkPetImageView,
                                color = color,
                                originalPet = pet
                            )
                            onFinish?.invoke()
                        }else {
                            AppLog.debugWithTag(TAG, "onLoadCleared currentLoadId = $currentLoadId, loadId = $loadId")
                        }
                    }
                })
            }

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching drops the subscription holder. Attaching again does not create a new one; that
        // happens only on the next load.
        disposeSubscription()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Text scales with width: the width converted to dp, times 0.382, taken as sp since that
        // is the textSize unit. Example: a 64 dp wide view gets 64 × 0.382 ≈ 24.4 sp.
        binding.tvPet.textSize = (this.pxToDpOfView(w)) * 0.382f
    }

    companion object {
        private const val TAG = "WalkPetImageView"

        private val widthLazy = lazy {
            appDpToPx(64f)
        }

        private val width: Int
            get() = widthLazy.value;

        private fun bindPlaceholder(
            resolvedPet: IWalkPet,
            view: WalkPetImageView,
            color: Int,
            originalPet: IWalkPet
        ) {
            // The early return here leaves the background and text exactly as they were before
            // this call.
            if (resolvedPet.pid == -2L) {
                //pet id -2 uses the default header image
                view.binding.ivHeader.setImageResource(R.drawable.ic_pet_default_circle_header)
                return
            }
            // The bg_pet_header drawable is tinted with the online or offline colour and set
            // behind the image. The image is cleared so the letter underneath shows.
            val bgheader = getDrawableRes(R.drawable.bg_pet_header) as GradientDrawable
            bgheader.setColor(color)
            view.ivBg.background = (bgheader)
            view.imageView.setImageDrawable(null)

            val name = resolvedPet.name
            // The full-name case is keyed on the original pet's pid, not the unwrapped one, while
            // the name comes from the unwrapped pet.
            when {
                //pet id -1 shows the whole name
                originalPet.pid == -1L -> {
                    view.textview.text = name
                }
                name.isNullOrEmpty() -> {
                    view.textview.setText("")
                }
                else -> {
                    // Otherwise only the first character is shown, upper-cased: "bella" shows "B".
                    view.textview.text = name.substring(0, 1).uppercase()
                }
            }
        }
    }

}
