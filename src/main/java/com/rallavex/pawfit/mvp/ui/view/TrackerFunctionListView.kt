/*
 * Shows a row of three tracker function slots (GPS, light, speaker) for one pet and keeps them
 * refreshed while a pet is attached. setPet stores the record and starts a main-thread coroutine
 * scope that calls refreshFunctions in an endless loop. Each pass either hides the whole row or
 * passes each slot's time value to its TrackerFunctionStatusView, then suspends briefly. setPet
 * cancels any earlier scope first, so each view runs at most one loop. dispose cancels the loop
 * and drops the pet.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewTrakcerFunctioinListBinding
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.gpsTime
import com.rallavex.pawfit.ext.isLight
import com.rallavex.pawfit.ext.isSpeak
import com.rallavex.pawfit.ext.lightTime
import com.rallavex.pawfit.ext.speakTime
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TrackerFunctionListView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
): LinearLayout(context, attr, defStyle){
    /**
     * Read again on every loop pass; null after dispose, which makes refreshFunctions hide the
     * row.
     */
    private var pet: BasePetRecord? = null

    /**
     * Owns the refresh loop and is null when no loop runs. Cancelling it stops the loop at its
     * next delay.
     */
    private var scope: CoroutineScope? = null

    companion object {
        const val TAG = "TrackerFunctionListView"
    }

    private val binding = ViewTrakcerFunctioinListBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    init {
        // Both icons must be set here, before any updateStatus call chooses between them.
        binding.vFunctionGps.enableDrawable = getDrawableRes(R.drawable.ic_gps_on_enable)
        binding.vFunctionGps.disableDrawable = getDrawableRes(R.drawable.ic_gps_on_disable)
        binding.vFunctionLight.enableDrawable = getDrawableRes(R.drawable.ic_light_on_enable)
        binding.vFunctionLight.disableDrawable = getDrawableRes(R.drawable.ic_light_on_disable)
        binding.vFunctionSpeaker.enableDrawable = getDrawableRes(R.drawable.ic_speak_on_enable)
        binding.vFunctionSpeaker.disableDrawable = getDrawableRes(R.drawable.ic_speak_on_disable)
    }

    private fun cancelJob(){
        AppLog.debugWithTag(TAG, "cancelJob ${pet?.name}")
        scope?.cancel()
        scope = null
    }


    /**
     * The caller loops with no pause of its own. The 300 ms delay on hidden paths and the 100 ms
     * delay after an update set the polling rate and give cancellation a point to take effect.
     */
    private suspend fun refreshFunctions() {
        val pet = pet ?: run {
            binding.root.visibility = View.GONE
            delay(300L)
            return
        }
        if (!pet.hasTracker()) {
            binding.root.visibility = View.GONE
            delay(300L)
            return
        }
        val isGpsSupport = pet.isGps()
        val isLightEnable = pet.isLight()
        val isSpeakEnable = pet.isSpeak()
        // The row is shown if at least one function applies. A slot whose function is off still
        // gets updateStatus(0), which shows its disabled icon and an empty bar.
        if (!isGpsSupport && !isLightEnable && !isSpeakEnable){
            binding.root.visibility = View.GONE
            delay(300L)
            return
        } else {
            binding.root.visibility = View.VISIBLE
        }

        if (isGpsSupport){
            // The time is truncated by toInt. For example, a value of 300 fills half the bar.
            binding.vFunctionGps.updateStatus(pet.gpsTime().toInt())
        } else {
            binding.vFunctionGps.updateStatus(0)
        }
        if (isLightEnable){
            binding.vFunctionLight.updateStatus(pet.lightTime().toInt())
        } else {
            binding.vFunctionLight.updateStatus(0)
        }
        if (isSpeakEnable){
            binding.vFunctionSpeaker.updateStatus(pet.speakTime().toInt())
        } else {
            binding.vFunctionSpeaker.updateStatus(0)
        }
        delay(100L)
    }

    /**
     * Stops the main-thread loop, for example when the view is recycled. A later setPet can start
     * it again.
     */
    fun dispose(){
        AppLog.debugWithTag(TAG, "disposed ${pet?.name}")
        cancelJob()
        pet = null
    }

    fun setPet(pet: BasePetRecord) {
        this.pet = pet
        AppLog.debugWithTag(TAG, "setPet ${pet.name}")
        scope?.cancel()
        // A fresh Job keeps this scope independent of others. Main dispatcher is used because
        // refreshFunctions touches views.
        scope = CoroutineScope(Job() + Dispatchers.Main)
        scope?.launch {
            while (isActive){
                refreshFunctions()
            }
        }
    }

}
