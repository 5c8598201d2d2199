/*
 * Shows a pet's avatar as a circle-cropped image loaded with Glide, or, when there is no image or
 * loading fails, as a coloured circle with the pet's initial or full name. refreshFrom drops all
 * state held for the previous pet, bumps loadId and can register a change listener on the new pet,
 * then hands off to loadImage. loadImage draws the fallback header first and then starts the Glide
 * request. loadId is the shared counter that lets late Glide callbacks for an older load be
 * ignored. release, which also runs on detach, disposes the Rx subscriptions and unhooks the
 * listener from the pet.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.view.setPadding

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.glide.GlideContext
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.databinding.ViewHeaderImageBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.pxToDpOfView
import com.rallavex.pawfit.ext.setGrey
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

import io.reactivex.Observable

import java.beans.PropertyChangeEvent
import java.util.Locale

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

open class HeaderImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * FrameLayout.
     */
    private val binding = ViewHeaderImageBinding.inflate(LayoutInflater.from(context), this, true)
    private var subscriptioner: Subscriptioner? = null
    private var fieldChangeListener: FieldChangeRxListener? = null
    private var pet: BasePetRecord? = null
    /**
     * Pixel padding from the XML attribute, applied to the inner image view on every load.
     */
    private var padding = 0

    /**
     * White is also the default value, so a white attribute cannot be told apart from an absent
     * one and is stored as null.
     */
    @ColorInt
    private var color: Int? = null
    /**
     * Becomes true once an image is shown or when there is no image uri; subscribeRefresh reads it
     * to decide whether to reload.
     */
    var loaded = false
        private set
    /**
     * Each refresh increments this; the CustomTarget callbacks compare it with the id captured
     * when their load began.
     */
    private var loadId = 0L
    /**
     * Used whenever a caller passes no GlideContext.
     */
    private val viewGlideContext by lazy {
        GlideContext.ViewContext(this)
    }

    init {
        if (attrs != null) {
            val array =
                context.theme.obtainStyledAttributes(attrs, R.styleable.HeaderImageView, defStyleAttr, 0)
            // Only attributes actually set in XML are visited; each index is a position within the
            // styleable array.
            for (i in 0 until array.indexCount) {
                val attr = array.getIndex(i)
                // attribute positions within R.styleable.HeaderImageView
                when (attr) {
                    0 -> color =
                        array.getColor(attr, Color.WHITE).let {
                            if (it != Color.WHITE) {
                                it
                            } else {
                                null
                            }
                        }
                    1 -> padding =
                        array.getDimensionPixelSize(attr, 0)
                }
            }
            // The TypedArray must be recycled after reading, or the pooled instance is not
            // returned.
            array.recycle()
        }
    }

    val imageView: ImageView get() = binding.ivHeader

    val ivBg: ImageView get() = binding.ivBg

    val textview: TextView get() = binding.tvPet

    val text: String get() = binding.tvPet.text.toString()

    /**
     * Unhooks the listener from the old pet; without this the old pet would keep reloading this
     * view after it shows another pet.
     */
    open fun release() {
        subscriptioner?.dispose()
        subscriptioner = null
        fieldChangeListener?.let {
            it.clearListeners()
            pet?.removePropertyChangeListener(it)
        }
        fieldChangeListener = null
        pet = null
    }

    fun refreshFrom(
        pet: BasePetRecord,
        isOnline: Boolean = true,
        placeHolder: Boolean = false,
        glideContext: GlideContext? = null,
        useImageTarget: Boolean = true,
        registerRefreshListener: Boolean = true,
        onFinish: ((Boolean) -> Unit)? = null,
    ) {
        // Runs first so the listener and subscriptions tied to the previous pet are gone before
        // the new pet is stored.
        release()
        // Clears the previous pet's picture so it is not visible while the new one loads.
        imageView.setImageDrawable(null)
        this.pet = pet
        subscriptioner = Subscriptioner()
        // From here on, callbacks from a load that started earlier fail the loadId comparison.
        loadId++
        AppLog.debugWithTag(TAG, "refreshFrom ${pet.name}")
        if (registerRefreshListener) {
            // The listener is keyed on "name"; subscribeRefresh receives its observable and may
            // start a new load.
            fieldChangeListener = FieldChangeRxListener().also {
                it.addRxListener("name") {
                    subscribeRefresh(
                        this,
                        pet,
                        isOnline,
                        placeHolder,
                        glideContext,
                        useImageTarget,
                        onFinish,
                        it
                    )
                }
                pet.addPropertyChangeListener(it)
            }
        }
        loadImage(
            pet,
            isOnline,
            placeHolder,
            loadId,
            glideContext,
            useImageTarget,
            onFinish
        )
    }

    /**
     * Suspends until onFinish reports and returns that flag. Cancelling the coroutine does not
     * cancel the Glide request.
     */
    suspend fun suspendRefreshFrom(
        pet: BasePetRecord,
        isOnline: Boolean = true,
        placeHolder: Boolean = false,
        useImageTarget: Boolean = true,
        registerRefreshListener: Boolean = true,
        glideContext: GlideContext? = null,
    ) = suspendCancellableCoroutine<Boolean> {
        val continuation = ContinuationWrapper(it)
        refreshFrom(
            pet,
            isOnline,
            placeHolder,
            glideContext,
            useImageTarget,
            registerRefreshListener,
        ) {isSuccess ->
            continuation.resume(isSuccess)
        }
    }

    private fun loadImage(
        record: BasePetRecord,
        online: Boolean = true,
        placeHolder: Boolean,
        currentLoadId: Long,
        glideContext: GlideContext? = null,
        useImageTarget: Boolean,
        onFinish: ((Boolean) -> Unit)? = null
    ) {
        // Receives !online, so the offline state is passed to setGrey.
        imageView.setGrey(!online)
        loaded = false
        val uri = record.imageUri
        // The same colorIndex selects from the online palette or the offline palette.
        val color = if (online) {
            ColorsConstants.colorFor(record.colorIndex)
        } else {
            ColorsConstants.offlineColorFor(record.colorIndex)
        }
        // Both branches set all four sides to padding; when padding is 0, any earlier padding on
        // the shared image view is cleared.
        if (padding != 0) {
            imageView.setPadding(padding)
        } else {
            imageView.setPadding(0)
        }
        // Without a uri, the coloured header is the final result and is reported as loaded.
        if (uri == null) {
            updateHeader(record, this, color)
            loaded = true
            onFinish?.invoke(true)
            return
        }
        // The fallback is drawn before the request starts, so the initial is visible while Glide
        // works.
        updateHeader(record, this, color)
        // The cache signature is imageSignKey, or an empty key when it is null, so a changed key
        // forces a fresh load of the same uri.
        val request = (glideContext ?: viewGlideContext)
            .requestManager()
            .asBitmap()
            .apply(
                RequestOptions()
                    .circleCrop()
                    .signature(
                        ObjectKey(
                            record.imageSignKey ?: ""
                        )
                    )
                    .dontAnimate()
            )
            .load(uri)
        // into(imageView) lets Glide replace any earlier request on that ImageView, so this path
        // needs no loadId check.
        if (useImageTarget) {
            request.listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Failure redraws the fallback yet still reports true, so the flag means
                    // "finished" rather than "image shown".
                    updateHeader(record, this@HeaderImageView, color)
                    AppLog.debugWithTag(TAG, "thread onLoadFailed = ${Thread.currentThread()}")
                    loaded = false
                    onFinish?.invoke(true)
                    // Returning false lets Glide carry on with its normal handling of the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    AppLog.debugWithTag(TAG, "thread onResourceReady =  ${Thread.currentThread()}")
                    // Clears the initial so the text does not overlay the loaded image.
                    textview.text = ""
                    loaded = true
                    onFinish?.invoke(true)
                    return false
                }
            }).into(imageView)
        } else {
            // The bitmap is delivered here instead of to the ImageView, so this code sets it and
            // guards against stale results with loadId.
            request.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    AppLog.debugWithTag(
                        TAG,
                        "refreshFrom onResourceReady ${record.name} ${currentLoadId == loadId}"
                    )
                    AppLog.debugWithTag(
                        TAG,
                        "thread onResourceReady =  ${Thread.currentThread()}"
                    )
                    // Example: a load starts with id 3, a refresh raises loadId to 4, and then the
                    // first result arrives; 3 ≠ 4, so the bitmap is dropped.
                    if (currentLoadId == loadId) {
                        textview.text = ""
                        imageView.setImageBitmapSafe(
                            resource
                        )
                        loaded = true
                        onFinish?.invoke(true)
                    } else {
                        AppLog.errorWithTag(
                            TAG,
                            "onResourceReady currentLoadId =  $currentLoadId, loadId = $loadId"
                        )
                    }
                }

                // This is the only path that reports false to onFinish.
                override fun onLoadCleared(placeholder: Drawable?) {
                    loaded = false
                    AppLog.debugWithTag(TAG, "refreshFrom onLoadCleared ${record.name}")
                    onFinish?.invoke(false)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    AppLog.debugWithTag(TAG, "thread onLoadFailed = ${Thread.currentThread()}")
                    if (currentLoadId == loadId) {
                        updateHeader(record, this@HeaderImageView, color)
                        loaded = false
                        onFinish?.invoke(true)
                    } else {
                        AppLog.errorWithTag(
                            TAG,
                            "onLoadFailed currentLoadId =  $currentLoadId, loadId = $loadId"
                        )
                    }
                }

            })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Releasing on detach means a reattached view does not reload by itself; refreshFrom must be
     * called again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The text is sized at 0.382 of the width returned by pxToDpOfView; if that width is 64,
        // the text size is about 24.4.
        binding.tvPet.setTextSize(pxToDpOfView(w) * 0.382f)
    }

    fun setText(text: String?) {
        binding.tvPet.text = text
    }

    companion object {
        private const val TAG = "HeaderImageView"

        private val width by lazy {
            appDpToPx(64f)
        }

        /**
         * A pid of -2 shows only the default icon. Every other pid gets a background tinted with
         * padColor and text from the pet's name.
         */
        private fun updateHeader(pet: BasePetRecord, imageView: HeaderImageView, @ColorInt  padColor: Int) {
            // pid -2 only shows the default header icon, pid -1 shows the whole name
            if (pet.pid == -2L) {
                imageView.binding.ivHeader.setImageResource(R.drawable.ic_pet_default_circle_header)
            } else {
                // The drawable is cast to GradientDrawable so it can be tinted with the palette
                // colour.
                val shape = getDrawableRes(R.drawable.bg_pet_header) as GradientDrawable
                shape.setColor(padColor)
                imageView.ivBg.background = shape
                imageView.imageView.setImageDrawable(null)
                val name = pet.name
                when (pet.pid) {
                    -1L ->  imageView.textview.text = name
                    else -> {
                        // Only the first character is shown, uppercased in the default locale; for
                        // example "max" becomes "M", and a null or empty name shows nothing.
                        imageView.textview.text = if (!name.isNullOrEmpty()) {
                            name.substring(0, 1).uppercase(Locale.getDefault())
                        } else {
                            ""
                        }
                    }
                }
            }
        }

        /**
         * Subscribes to change events from the pet and may reload the avatar for each event.
         */
        private fun subscribeRefresh(
            imageView: HeaderImageView,
            record: BasePetRecord,
            online: Boolean,
            placeHolder: Boolean,
            glideContext: GlideContext?,
            useImageTarget: Boolean,
            onFinish: ((Boolean) -> Unit)?,
            it: Observable<PropertyChangeEvent>
        ) {
            // The handler passed to runRxUIThread receives each change event.
            val disposable = it.runRxUIThread {
                // The fresh id is passed to loadImage, so callbacks from earlier loads fail their
                // comparison.
                imageView.loadId++
                val currentLoadId = imageView.loadId
                //  图片地址为空，或者加载失败才刷新
                val uri = record.imageUri
                // A reload happens only when there is no image uri or the last load did not finish
                // with loaded true; a name change while an image is shown leaves it untouched.
                if (uri.isNullOrBlank() || !imageView.loaded) {
                    imageView.loadImage(
                        record,
                        online,
                        placeHolder,
                        currentLoadId,
                        glideContext,
                        useImageTarget,
                        onFinish
                    )
                }
            }
            // Stored in subscriptioner so that release disposes it together with the listener.
            imageView.subscriptioner?.add(disposable)
        }
    }
}
