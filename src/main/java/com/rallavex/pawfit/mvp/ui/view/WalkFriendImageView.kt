/*
 * A circular avatar view that shows a walk friend's picture loaded through Glide or, failing that,
 * a coloured circle with the first letter of the friend's name. refreshFrom is the entry point: it
 * clears the previous state and image, bumps requestId and hands the record to loadImage.
 * loadImage either lets Glide draw straight into the ImageView through a listener, or uses a
 * CustomTarget that drops results whose captured load id no longer matches requestId. The outcome
 * is reported through `loaded` and an optional onFinish callback, which suspendRefreshFrom turns
 * into a suspending call. Detaching from the window cancels the current state, and size changes
 * rescale the letter.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.glide.GlideContext
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.databinding.ViewHeaderImageBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.loadFriendImage
import com.rallavex.pawfit.ext.pxToDpOfView
import com.rallavex.pawfit.ext.setGrey
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

import java.util.Locale

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

@SuppressLint("SetTextI18n")
class WalkFriendImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the header views are children of this FrameLayout from
     * construction on.
     */
    private val binding = ViewHeaderImageBinding.inflate(LayoutInflater.from(context), this, true)

    val imageView get() = binding.ivHeader

    val textview get() = binding.tvPet

    // Bumped on every refresh so that callbacks of an older load are ignored
    private var requestId = 0L

    /**
     * False at the start of each load and after a failed or cleared load; true once the bitmap is
     * shown, or at once when the record has no image URI.
     */
    var loaded = false
        private set

    private var tintColor: Int? = null

    /**
     * Pixel size from ivImagePadding, applied on all four sides at every load; 0 resets the
     * padding.
     */
    private var padding: Int = 0

    init {
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.HeaderImageView, defStyleAttr, 0)
            // indexCount and getIndex cover only attributes set in XML or style, so unset ones
            // keep the field defaults.
            for (i in 0 until typedArray.indexCount) {
                when (val attr = typedArray.getIndex(i)) {
                    R.styleable.HeaderImageView_ivTintColor -> {
                        // White maps to null through takeIf, so a tint of #FFFFFF is stored the
                        // same as no tint.
                        tintColor = typedArray.getColor(attr, Color.WHITE).takeIf { it != Color.WHITE }
                    }
                    R.styleable.HeaderImageView_ivImagePadding -> padding = typedArray.getDimensionPixelSize(attr, 0)
                }
            }
            typedArray.recycle()
        }
    }

    private val viewGlideContext by lazy {
        GlideContext.ViewContext(this)
    }

    private var record: WalkFriendRecord? = null

    private var subscriptioner: Subscriptioner? = null

    fun cancel() {
        subscriptioner?.dispose()
        subscriptioner = null
        record = null
    }

    /**
     * loadId is the requestId that refreshFrom captured; placeHolder chooses between the letter
     * placeholder and the default header drawable while the image loads.
     */
    private fun loadImage(record: WalkFriendRecord, isOnline: Boolean = true, placeHolder: Boolean, loadId: Long, useImageTarget: Boolean = true, onFinish: ((Boolean) -> Unit)? = null) {
        imageView.setGrey(!isOnline)
        this.loaded = false
        val uri = record.imageUriWithDefault
        val color = if (isOnline) ColorsConstants.primaryColor else ColorsConstants.primaryColorOffline
        if (padding != 0) {
            imageView.setPadding(padding, padding, padding, padding)
        } else {
            imageView.setPadding(0, 0, 0, 0)
        }
        // Without a URI no Glide request is made: the letter placeholder is the final result and
        // onFinish gets true immediately.
        if (uri == null) {
            drawPlaceholder(color, record)
            loaded = true
            onFinish?.invoke(true)
        } else {
            // A placeholder is drawn only into an empty view; refreshFrom clears the drawable
            // right before calling here.
            if (imageView.drawable == null) {
                if (placeHolder) {
                    drawPlaceholder(color, record)
                } else {
                    imageView.setImageResource(R.drawable.ic_default_header_with_bg)
                }
            }

            val builder = viewGlideContext
                    .requestManager()
                    .asBitmap()
                    .apply(RequestOptions()
                            .circleCrop()
                            .dontAnimate())
                    .loadFriendImage(record)

            // The listener path lets Glide own the ImageView; the CustomTarget path sets the
            // bitmap by hand and can ignore stale results.
            if (useImageTarget) {
                builder.listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        AppLog.debugWithTag(TAG, "thread onResourceReady =  ${Thread.currentThread()}")
                        textview.text = ""
                        loaded = true
                        onFinish?.invoke(true)
                        // Returning false lets Glide go on and put the bitmap into imageView
                        // itself.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        drawPlaceholder(color, record)
                        AppLog.debugWithTag(TAG, "thread onLoadFailed = ${Thread.currentThread()}")
                        loaded = false
                        // onFinish gets true here although loaded is false; in this method only
                        // onLoadCleared passes false.
                        onFinish?.invoke(true)
                        return false
                    }

                })
                        .into(imageView)
            } else {
                builder.into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Stale-result check: calling refreshFrom twice bumps requestId from 1 to
                        // 2, so a bitmap arriving for loadId 1 is dropped.
                        if (this@WalkFriendImageView.requestId == loadId) {
                            textview.text = ""
                            imageView.setImageBitmapSafe(resource)
                            loaded = true
                            onFinish?.invoke(true)
                        }
                    }

                    // Runs without the requestId check, redraws the letter placeholder and reports
                    // false.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        drawPlaceholder(color, record)
                        loaded = false
                        onFinish?.invoke(false)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (this@WalkFriendImageView.requestId == loadId) {
                            drawPlaceholder(color, record)
                            loaded = false
                            onFinish?.invoke(true)
                        }
                    }

                })
            }
        }
    }

    /**
     * Order: cancel and clear first, store the new record, then bump requestId so that any earlier
     * CustomTarget callbacks fail the id check.
     */
    fun refreshFrom(friend: WalkFriendRecord, isOnline: Boolean = true, placeHolder: Boolean = false, useImageTarget: Boolean = true, onFinish: ((Boolean) -> Unit)? = null) {
        cancel()
        imageView.setImageDrawable(null)
        this.record = friend
        subscriptioner = Subscriptioner()
        requestId++
        loadImage(friend, isOnline, placeHolder, requestId, useImageTarget, onFinish)
    }

    /**
     * Suspends until onFinish fires and returns its boolean.
     */
    suspend fun suspendRefreshFrom(friend: WalkFriendRecord, isOnline: Boolean = true, placeHolder: Boolean = false, useImageTarget: Boolean = true): Boolean {
        return suspendCancellableCoroutine {
            val wrapper = ContinuationWrapper(it)
            refreshFrom(friend, isOnline, placeHolder, useImageTarget) { success ->
                wrapper.resume(success)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposes the subscriptioner and forgets the record.
        cancel()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The letter size is 0.382 times the width converted by pxToDpOfView; a converted width of
        // 100 gives 38.2, which TextView reads as sp.
        binding.tvPet.textSize = pxToDpOfView(w) * 0.382f
    }

    private fun drawPlaceholder(color: Int, record: WalkFriendRecord) {
        // The bg_pet_header drawable is cast to GradientDrawable so that setColor can fill it with
        // the online or offline colour.
        val background = getDrawableRes(R.drawable.bg_pet_header) as GradientDrawable
        background.setColor(color)
        ivBg.background = background
        imageView.setImageDrawable(null)
        val first = record.name.orEmpty()
        // Shows the first character of the name, uppercased in the default locale; a null or empty
        // name clears the text.
        if (first.length >= 1) {
            textview.text = first.substring(0, 1).uppercase(Locale.getDefault())
        } else {
            textview.text = ""
        }
    }

    /**
     * Reads and writes the letter TextView directly.
     */
    var text: String?
        get() = textview.text.toString()
        set(value) {
            textview.text = value
        }

    val ivBg: ImageView
        get() = binding.ivBg

    companion object {
        private const val TAG = "HeaderImageView"

        private val width by lazy {
            appDpToPx(64f)
        }
    }
}
