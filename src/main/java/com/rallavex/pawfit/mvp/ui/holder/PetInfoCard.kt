/*
 * Renders a collapsed pet card off screen and hands the card's bitmap, with a computed offset, to
 * a callback each time it is redrawn. A redraw is triggered by a change of anchorIndex, by an
 * "imageSignKey" property change on the pet, and every 20 seconds while the header image has not
 * loaded. release detaches the property listener, releases the header view and stops the timer.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View

import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.toBitmap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.databinding.ViewPetInfoBinding
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.abs

class PetInfoCard(
    private val pet: BasePetRecord,
    private val onPetCardDrawFinishCallback: (Bitmap, PointF) -> Unit,
) {

    /**
     * The binding is inflated from the application context and is never attached to a window. It
     * exists only to be rendered into bitmaps.
     */
    private val viewBindingLazy: ViewPetInfoBinding by lazy {
        val layoutInflater = getAppContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        ViewPetInfoBinding.inflate(layoutInflater)
    }

    private val fieldChangeListener = FieldChangeRxListener()

    private val requireViewBinding: ViewPetInfoBinding
        get() = viewBindingLazy

    /**
     * 底图在背景中的位置索引
     */
    var anchorIndex = 0
        set(value) {
            val old = field
            field = value
            if (old != value) {
                setBackGroundAnchor()
            }
        }

    private var intervalSubscription: Disposable? = null

    /**
     * This is set from ivPetHeader.loaded after each redraw, and it is what stops the 20-second
     * timer from redrawing.
     */
    private var headerLoaded = false

    init {
        initPetCard()
    }


	private fun initPetCard() {
        headerLoaded = false;
		val binding = requireViewBinding
        binding.root
		binding.ivBg.setImageResource(R.drawable.ic_pet_collapse_card)

        binding.tvPetName.text = pet.name
        binding.tvPetName.visibility = View.GONE

        binding.ivSignalStatus.visibility = View.GONE
        binding.ivPowerStatus.visibility = View.GONE
        binding.ivIcLocateStatus.visibility = View.GONE
        binding.tvLocateStatus.visibility = View.GONE
        binding.ivIcWaitTime.visibility = View.GONE
        binding.tvWaitTime.visibility = View.GONE

		setBackGroundAnchor()


        // Only changes reported under "imageSignKey" on the pet lead to bindImageSign.
        fieldChangeListener.addRxListener(
            "imageSignKey",
            PetInfoCard@ this::bindImageSign
        )
        pet.addPropertyChangeListener(fieldChangeListener)

        // Redraw periodically until the header image has loaded
        val observable: Observable<Long> = Observable.interval(20, TimeUnit.SECONDS).observeOnMainThread()
        intervalSubscription = observable.subscribe({
            if (!headerLoaded)
                setBackGroundAnchor()
        }, {

        })

    }

	private fun bindImageSign(observable: Observable<*>) {
        // The redraw runs on the UI thread, since it touches views.
        observable.runRxUIThread() {
            setBackGroundAnchor()
        }
    }

    private fun setBackGroundAnchor() {
        val pair = PetCardView.anchorOffsets[anchorIndex]
        // abs makes both offset components non-negative. For example, if collapsedPadRatio were
        // 0.1 and pair.x were -0.3, offsetX would be 0.2.
        val offsetX = abs(PetCardView.collapsedPadRatio + pair.x)
        val offsetY = abs(PetCardView.collapsedOffsetY + pair.y)
        val offset = PointF(offsetX, offsetY)

        val scaleF = PetCardView.collapsedCornerScales[anchorIndex]
        val binding = requireViewBinding
        binding.ivBg.scaleX = scaleF.x.toFloat()
        binding.ivBg.scaleY = scaleF.y.toFloat()
        // The callback runs only after the header has refreshed, so the bitmap includes the header
        // as loaded at that point. The offset was computed before the refresh and is passed on
        // unchanged.
        binding.ivPetHeader.refreshFrom(
            pet,
        ) {
            headerLoaded = binding.ivPetHeader.loaded
            onPetCardDrawFinishCallback
                .invoke(binding.root.toBitmap(), offset)

        }
    }

	/**
	 * Call this once when the card is no longer shown. Without it, the pet keeps a reference to
	 * the listener and the timer keeps firing.
	 */
	fun release() {
		pet.removePropertyChangeListener(fieldChangeListener)
        requireViewBinding.ivPetHeader.release()
        intervalSubscription?.dispose()
        intervalSubscription = null
	}


}
