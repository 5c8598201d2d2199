/*
 * Produces bitmaps of a pet trip card and a start card from views inflated lazily on first use.
 * attachPetCard delivers a snapshot at once and another after the header image refreshes. It then
 * repeats the refresh every 10 seconds until release, and each snapshot updates the card width and
 * height that callers read along with the anchor point.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import com.rallavex.base.ext.toBitmap
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.LayoutInflater
import com.rallavex.base.ext.createViewBitmap
import com.rallavex.base.ext.createTransparentBitmap
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewPetTripCardBinding
import com.rallavex.pawfit.databinding.ViewPetTripStartCardBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PetTripCard {
    /**
     * Lazy, so the card view is inflated from the application context only when first accessed;
     * the start card is inflated separately and has its text set once at that point.
     */
    private val viewBindingLazy: Lazy<ViewPetTripCardBinding> = lazy {
        ViewPetTripCardBinding.inflate(getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    }
    private val startViewBindingLazy: Lazy<ViewPetTripStartCardBinding> = lazy {
        val binding = ViewPetTripStartCardBinding.inflate(getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        binding.tvStart.text = getString2(R.string.Start)
        binding
    }
    private val viewBinding: ViewPetTripCardBinding
        get() {
            return viewBindingLazy.value
        }
    private val startViewBinding: ViewPetTripStartCardBinding
        get() {
            return startViewBindingLazy.value
        }

    /**
     * This same instance is returned by getAnchorPoint, and its y value also scales cardHeight.
     */
    private val anchorPoint = PointF(0.5f, 0.95327103f)
    /**
     * The size stays 0 until a snapshot with non-zero dimensions is measured.
     */
    private var cardWidth: Int = 0
    private var cardHeight: Int = 0
    /**
     * Once set by release it is never reset, so every later header completion and timer tick is
     * ignored.
     */
    private var released = false
    private var refreshDisposable: Disposable? = null

    /**
     * 先刷新卡片, 并异步加载头像
     */
    fun attachPetCard(pet: BasePetRecord, onPetCardDrawFinishCallback: (bitmap: Bitmap) -> Unit) {
        if (!released) {
            // This snapshot is taken before the header image is loaded, so the callback usually
            // fires once early and again after each refresh.
            val firstBitmap: Bitmap = viewBinding.root.toBitmap()
            measureFromBitmap(firstBitmap)
            onPetCardDrawFinishCallback(firstBitmap)
        }
        fun refreshHeader() {
            viewBinding.ivPetHeader.refreshFrom(pet, true, false, null, false) {
                if (!released) {
                    val new = viewBinding.root.toBitmap()
                    measureFromBitmap(new)
                    onPetCardDrawFinishCallback(new)
                }
            }
        }

        refreshHeader()

        // Disposing the previous subscription keeps repeated calls from stacking timers; the
        // newest pet and callback replace the earlier ones.
        refreshDisposable?.dispose()
        // The first tick arrives 10 seconds after subscribing, and ticks are observed on the main
        // thread, where the view work runs.
        refreshDisposable = Observable.interval(10, TimeUnit.SECONDS).observeOnMainThread().subscribe({
            if (!released) {
                refreshHeader()
            }
        }, {

        })
    }

    /**
     * This also overwrites cardWidth and cardHeight, so the getters reflect whichever card was
     * captured last.
     */
    fun captureStartCard(): Bitmap {
        val final: Bitmap = startViewBinding.root.toBitmap()
        measureFromBitmap(final)
        return final
    }

    /**
     * Integer arithmetic truncates: width 100 gives 100*126/149 = 84, and height 1000 gives
     * (1000*0.95327103).toInt() = 953. A zero dimension leaves the previous value unchanged.
     */
    private fun measureFromBitmap(bm: Bitmap) {
        if (bm.width != 0) {
            cardWidth = bm.width * 126 / 149
        }
        if (bm.height != 0) {
            cardHeight = (bm.height * anchorPoint.y).toInt()
        }
    }

    fun createPlaceholder(): Bitmap {
        return createTransparentBitmap(appDpToPx(8f))
    }

    fun getAnchorPoint(): PointF {
        return anchorPoint
    }

    fun getCardWidth(): Int {
        return cardWidth
    }

    fun getCardHeight(): Int {
        return cardHeight
    }

    /**
     * Stops the periodic refresh and marks the card as released; the lazily inflated views are
     * kept.
     */
    fun release() {
        refreshDisposable = refreshDisposable?.let {
            it.disposeAndNull()
        }
        released = true
    }

}
