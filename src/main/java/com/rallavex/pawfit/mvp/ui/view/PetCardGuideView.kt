/*
 * Draws a demo pet card in which one status indicator is forced into a chosen state so a guide can
 * point at it. setPet stores the pet and the PetCardGuideType, shows only the matching highlight
 * overlay and binds the card at once. After that it rebinds every 500 ms on the main thread, so
 * live values keep updating while the guided indicator stays fixed. The timer is replaced on each
 * setPet and stopped on detach. animatedPower and animatedSignal persist across these rebinds
 * because PetCardView reads and writes them through FunctionValue wrappers.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.interfaces.FunctionValue
import com.rallavex.pawfit.databinding.ViewGuidePetCardBinding
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.jsonbean.PetCardGuideType
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.holder.PetCardView
import com.rallavex.pawfit.mvp.ui.holder.PetCardViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class PetCardGuideView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val binding = ViewGuidePetCardBinding.inflate(LayoutInflater.from(context), this, true)

    private var pet: BasePetRecord? = null
    /**
     * Animation state kept between refreshes; it is only changed through the FunctionValue passed
     * to bindPowerStatus.
     */
    private var animatedPower = -1
    private var animatedSignal = 0
    private var refreshDisposable: Disposable? = null
    private var guideType: PetCardGuideType = PetCardGuideType.NONE

    private fun refreshPetCard() {
        // Without a pet (before the first setPet) each refresh does nothing.
        val pet = this.pet ?: return
        val trackerExtras = pet.notNullTrackerExtras
        //petname
        PetCardView.bindPetName(
            this.binding.tvPetName, pet.name, trackerExtras.isOnline
        )
        //signal
        if(guideType == PetCardGuideType.NO_SIGNAL){
            // NO_SIGNAL forces signal level 0 and turns off the Bluetooth-location flag, whatever
            // the tracker reports.
            PetCardView.bindSignalStatus(
                this.binding.ivSignalStatus,
                pet.isTR3OrAbove(),
                trackerExtras.networkType,
                0,
                false
            )
        }else if(guideType == PetCardGuideType.SIGNAL){
            // SIGNAL keeps the real level but lifts it to at least 1: a real 0 shows as 1, while a
            // real 3 stays 3.
            PetCardView.bindSignalStatus(
                this.binding.ivSignalStatus,
                pet.isTR3OrAbove(),
                trackerExtras.networkType,
                max(1,trackerExtras.signalLevel),
                false
            )
        }else{
            PetCardView.bindSignalStatus(
                this.binding.ivSignalStatus,
                pet.isTR3OrAbove(),
                trackerExtras.networkType,
                trackerExtras.signalLevel,
                trackerExtras.isBluetoothLocation
            )
        }
        //power
        val realPower = trackerExtras.power
        // This local shadows the field of the same name; it is only the power value passed into
        // this bind. LOW_POWER caps it at 1, so a real 60 shows as 1 and a real 0 stays 0.
        val animatedPower = if(guideType == PetCardGuideType.LOW_POWER){
            min(realPower,1)
        }else if(guideType == PetCardGuideType.CHARGING){
            // CHARGING ignores the real level and passes a fixed value chosen by isTR3OrAbove.
            if (pet.isTR3OrAbove()) -1 else 5//charging
        }else{
            realPower
        }
        PetCardView.bindPowerStatus(
            this.binding.ivPowerStatus,
            this.binding.ivP3PowerStatus,
            pet.isTR3OrAbove(),
            animatedPower,
            pet.isPowerSavingMode,
            trackerExtras.isOnline,
            object : FunctionValue<Int> {
                // The qualified reference is needed here because the local animatedPower above
                // would otherwise hide the field.
                override fun get(): Int = this@PetCardGuideView.animatedPower

                override fun set(t: Int) {
                    this@PetCardGuideView.animatedPower = t
                }
            },
            object : FunctionValue<Int> {
                override fun get(): Int = animatedSignal

                override fun set(t: Int) {
                    animatedSignal = t
                }
            }
        )
        //location
        if(guideType == PetCardGuideType.GPS_WEAK){
            // GPS_WEAK and GPS_FOUND force the located flag to false or true. All other types use
            // the tracker's real isGpsLocation.
            PetCardView.bindLocateStatus(
                this.binding.ivIcLocateStatus,
                this.binding.tvLocateStatus,
                false,
                trackerExtras.isOnline
            )
        }else if(guideType == PetCardGuideType.GPS_FOUND){
            PetCardView.bindLocateStatus(
                this.binding.ivIcLocateStatus,
                this.binding.tvLocateStatus,
                true,
                trackerExtras.isOnline
            )
        }else{
            PetCardView.bindLocateStatus(
                this.binding.ivIcLocateStatus,
                this.binding.tvLocateStatus,
                trackerExtras.isGpsLocation,
                trackerExtras.isOnline
            )
        }
        //wait time
        PetCardView.bindWaitTime(
            this.binding.ivIcWaitTime,
            this.binding.tvWaitTime,
            trackerExtras.utcDateSecond,
            trackerExtras.isOnline
        )
        //icon
        binding.ivDot.setImageBitmapSafe(PetMarkerCardViewHolder.createColorDotBitmap(pet.colorIndex))
    }

    private fun disposeRefreshTimer(){
        // Stores the result so the reference is cleared once the subscription is disposed.
        refreshDisposable = refreshDisposable?.disposeAndNull()
    }

    private fun hideAllIndicators(){
        binding.vShowPower.visibility = View.GONE
        binding.vShowSignal.visibility = View.GONE
        binding.vShowTime.visibility = View.GONE
        binding.vShowLocate.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the 500 ms refresh so it does not keep running for a view that is no longer shown.
        disposeRefreshTimer()
    }

    fun setPet(pet: BasePetRecord,type: PetCardGuideType){
        // Clear every overlay first so only the one matching the new type ends up visible.
        hideAllIndicators()
        this.pet = pet
        val extras = pet.notNullTrackerExtras
        guideType = type
        binding.ivPetHeader.refreshFrom(pet,extras.isOnline,true)
        // Ends any earlier timer before a new one is started; otherwise repeated setPet calls
        // would stack several refresh streams.
        disposeRefreshTimer()
        when(type){
            PetCardGuideType.CHARGING,PetCardGuideType.LOW_POWER -> binding.vShowPower.visibility = View.VISIBLE
            PetCardGuideType.LOCATION_TIME -> binding.vShowTime.visibility = View.VISIBLE
            PetCardGuideType.NO_SIGNAL,PetCardGuideType.SIGNAL -> binding.vShowSignal.visibility = View.VISIBLE
            PetCardGuideType.GPS_FOUND,PetCardGuideType.GPS_WEAK -> binding.vShowLocate.visibility = View.VISIBLE
            else -> {}
        }

        // Bind right away, because interval emits its first tick only after the 500 ms period. The
        // error handler in the subscription is empty, so a failure ends the refresh without any
        // report.
        refreshPetCard()
        refreshDisposable = Observable.interval(500,TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .subscribe({
                refreshPetCard()
            },{})
    }
}
