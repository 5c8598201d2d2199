/*
 * Shows a pet avatar inside a FrameLayout: either a coloured disc with text or an image fetched by
 * Glide. Data binding calls loadHeader, which hands every value to updateHeader. updateHeader
 * draws the optional stroke and picks the placeholder or a Glide bitmap request. Glide callbacks
 * post back to the view, and they act only if their target is still headerRequest, so results from
 * a replaced request are dropped. Each path ends in notifyListeners, and addListener replays that
 * finish event to listeners added afterwards.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.impl.ListenersImpl
import com.rallavex.pawfit.common.interfaces.HeaderLoadingFinishListener
import com.rallavex.pawfit.common.interfaces.Listeners
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.common.util.glide.GreyPicTransform
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.ext.getDrawableRes
import java.util.AbstractCollection

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import com.rallavex.pawfit.databinding.ViewHeaderImageBinding

class LifecycleHeaderImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver,
    Listeners<HeaderLoadingFinishListener> {
    /**
     * Holds the registered finish listeners; listeners, clearListeners and removeListener all
     * delegate to it.
     */
    private val listenersImpl = ListenersImpl<HeaderLoadingFinishListener>()
    /**
     * Border width in pixels, read from styled attribute index 1; zero means no stroke and no
     * padding.
     */
    private var strokeWidth = 0
    /**
     * Null makes the stroke use the pet colour; init turns an explicit white into null.
     */
    private var strokeColor: Int? = null
    /**
     * Set by observeLifecycle; while false, detaching from the window calls onActivityDestroy
     * directly.
     */
    private var lifecycleObserved = false
    /**
     * True after a bitmap is shown or when there is no url; a failed load leaves it false even
     * though the placeholder is drawn.
     */
    var loaded = false
        private set
    /**
     * Set by notifyListeners and cleared at the start of each update, so addListener replays only
     * the current load's finish.
     */
    private var loadingFinished = false
    /**
     * The in-flight request; callbacks compare their target to it by identity to ignore superseded
     * loads.
     */
    private var headerRequest: FutureTarget<Bitmap>? = null

    val imageView: ImageView
        get() = binding.ivHeader

    private fun updateHeader(
        name: String?,
        signKey: String?,
        url: String?,
        petId: Long,
        colorId: Int,
        isOnline: Boolean,
        placeholder: Boolean
    ) {
        // Reset first so that a finish from the previous load is not replayed to listeners added
        // during this one.
        loaded = false
        loadingFinished = false
        // Cancel and drop the old request so any callback it has already posted fails the identity
        // check.
        headerRequest?.cancel(true)
        headerRequest = null
        val color = colorId.let {
            if (isOnline) {
                ColorsConstants.colorFor(it)
            } else {
                ColorsConstants.offlineColorFor(it)
            }
        }

        // Padding is one pixel less than the stroke, e.g. strokeWidth 4 gives padding 3 on every
        // side.
        if (strokeWidth != 0) {
            val drawable = getDrawableRes(R.drawable.bg_pet_card_2dp) as GradientDrawable
            drawable.setStroke(strokeWidth, strokeColor ?: color)
            binding.ivHeader.background = drawable
            binding.ivHeader.setPadding(
                strokeWidth - 1,
                strokeWidth - 1,
                strokeWidth - 1,
                strokeWidth - 1
            )
        } else {
            // Clears padding that an earlier update may have set.
            binding.ivHeader.setPadding(0, 0, 0, 0)
        }

        // Pet ids -2 and -3 show the guide header; any other id shows a coloured disc with text
        fun showPlaceHolder() {
            // Id -1 shows the whole name; other ids show the first character uppercased, e.g.
            // "bella" gives "B" and null gives an empty text.
            if (petId != -3L && petId != -2L) {
                val pic = getDrawableRes(R.drawable.bg_pet_header) as GradientDrawable
                pic.setColor(color)
                imageView.setImageDrawable(pic)
                if (petId == -1L) {
                    getTextview().text = name
                } else {
                    getTextview().text = (name ?: "").take(1).uppercase()
                }
            } else {
                GlideImageLoader.load(
                    binding.ivHeader,
                    GlideResource(R.drawable.ic_pet_guide_header),
                    GlideImageOptions().apply { transform(CircleCrop(), CenterCrop()) }
                )
            }
        }

        // Without a url the placeholder is final, so loaded is true and listeners are told at
        // once, on the calling thread.
        if (url == null) {
            showPlaceHolder()
            loaded = true
            notifyListeners()
        } else {
            // With placeholder false, the view keeps its current image and text until the request
            // answers.
            if (placeholder) {
                showPlaceHolder()
            }
            // The ObjectKey signature caches the bitmap by url plus signKey, so a new key forces a
            // fresh load of the same url; submit() runs the request off the view.
            headerRequest = Glide.with(context).asBitmap()
                .apply(RequestOptions().centerCrop().signature(ObjectKey(signKey ?: "")).dontAnimate()).listener(object :
                    RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true tells Glide the listener handled the failure; the view
                        // update is posted so it runs on the UI thread.
                        post {
                            if (target !== headerRequest) return@post
                            showPlaceHolder()
                            // A failure still notifies listeners, so they learn the load ended
                            // even though loaded is false.
                            loaded = false
                            notifyListeners()
                        }
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        post {
                            if (target !== headerRequest) return@post
                            // Clears any placeholder text so it does not cover the bitmap.
                            binding.tvPet.text = ""
                            if (isOnline) {
                                binding.ivHeader.setImageBitmap(resource)
                            } else {
                                // Offline pets get a greyscale copy of the bitmap.
                                binding.ivHeader.setImageBitmap(GreyPicTransform.toGreyBitmap(resource))
                            }
                            loaded = true
                            notifyListeners()
                        }
                        return true
                    }

                }).load(url).submit()
        }
    }

    /**
     * Call before detaching matters; once observed, detaching no longer triggers onActivityDestroy
     * directly.
     */
    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
        lifecycleObserved = true
    }

    fun setText(text: String?) {
        binding.tvPet.text = text
    }

    fun getText(): String {
        return binding.tvPet.text.toString()
    }

    fun getTextview(): TextView {
        return binding.tvPet
    }

    override fun clearListeners() {
        listenersImpl.clearListeners()
    }

    override val listeners: AbstractCollection<HeaderLoadingFinishListener>
        get() = listenersImpl.listeners

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AppLog.debugWithTag(TAG, "onViewAttached")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppLog.debugWithTag(TAG, "onViewDetached")
        if (!lifecycleObserved) {
            onActivityDestroy()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The textSize setter takes sp, so the text is 0.382 of the width in dp, e.g. a width of
        // 100 dp gives 38.2 sp.
        binding.tvPet.textSize = w.pxToDp() * 0.382f
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
    }

    private val binding: ViewHeaderImageBinding

    /**
     * The layout is inflated and attached to this view before attributes are read, so binding is
     * ready for every method.
     */
    init {
        binding = ViewHeaderImageBinding.inflate(LayoutInflater.from(context), this, true)
        attrs?.let {
            val typedArray = context.theme.obtainStyledAttributes(
                it, R.styleable.HeaderImageView, defStyleAttr, 0
            )
            // Walks only the attributes actually set; index 0 is the stroke colour and index 1 the
            // stroke width.
            for (i in 0 until typedArray.indexCount) {
                typedArray.getIndex(i).run {
                    when (this) {
                        0 -> {
                            strokeColor = typedArray.getColor(this, Color.WHITE)
                            // White counts as unset, so the stroke falls back to the pet colour.
                            if (strokeColor == Color.WHITE) {
                                strokeColor = null
                            }
                        }
                        1 ->
                            strokeWidth = typedArray.getDimensionPixelSize(this, 0)
                    }
                }
            }
            // The TypedArray must be recycled after reading.
            typedArray.recycle()
        }
    }

    override fun removeListener(listener: HeaderLoadingFinishListener) {
        listenersImpl.removeListener(listener)
    }

    /**
     * A listener added after loading finished is called at once, so it never misses the event.
     */
    override fun addListener(listener: HeaderLoadingFinishListener) {
        super.addListener(listener)
        if (loadingFinished) {
            listener.onLoadingFinish()
        }
    }

    /**
     * Marks loading finished before calling listeners, so any listener added afterwards is
     * replayed.
     */
    private fun notifyListeners() {
        loadingFinished = true
        listeners.forEach { listener ->
            listener.onLoadingFinish()
        }
    }

    companion object {
        private const val TAG = "LifecycleHeaderImageView"

        /**
         * With requireAll false, data binding passes defaults for missing attributes (0, null or
         * false), so an absent pet_id of 0 shows the disc with the name's first letter.
         */
        @JvmStatic
        @BindingAdapter(
            value = ["android:pet_id", "android:pet_name", "android:sign_key", "android:image_url", "android:color_index", "android:is_online", "android:place_holder"],
            requireAll = false
        )
        fun loadHeader(
            view: LifecycleHeaderImageView,
            petId: Long,
            name: String?,
            signKey: String?,
            url: String?,
            colorId: Int,
            isOnline: Boolean,
            placeholder: Boolean
        ) {
            AppLog.log("name = $name, key = $signKey url =$url, pid = $petId, color = $colorId, isOnline = $isOnline")
            view.updateHeader(name, signKey, url, petId, colorId, isOnline, placeholder)

        }
    }
}
