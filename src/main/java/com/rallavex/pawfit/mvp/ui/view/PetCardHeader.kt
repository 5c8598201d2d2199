/*
 * Shows a pet's avatar header and keeps it current by polling the pet record every two seconds on
 * the main thread. setPet cancels any running loop through cancelJob, then starts a fresh scope
 * that redraws when the image key, online flag or name change. clearPet stops polling and drops
 * the record. A failed redraw is retried after ten further polls.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.orhanobut.logger.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PetCardHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HeaderImageView(context, attrs, defStyleAttr){

    private val attached : Boolean
    private var jobScope: CoroutineScope? = null
    private var pet2: BasePetRecord? = null

    init {
        attached = true
    }

    /**
     * Ends the current polling scope and calls the base release. Nulling jobScope lets repeated
     * calls skip the cancel, so at most one loop drives this view.
     */
    fun cancelJob() {
        AppLog.debugWithTag(TAG3,"cancelJob, pet = ${pet2?.name} ")
        super.release()
        if (jobScope != null) {
            jobScope?.cancel()
        }
        jobScope = null
    }

    fun clearPet(){
        cancelJob()
        pet2 = null
    }

    fun setPet(pet: BasePetRecord) {
        pet2 = pet
        cancelJob()
        // Each pet gets its own Job, so cancelling it stops only this view's loop.
        jobScope = CoroutineScope(Job() + Dispatchers.Main)
        jobScope?.launch {
            var avatarStatus: Boolean? = null
            var petName = ""
            var avatarImage: String? = pet.imageSignKey
            // Since imageRefreshed starts false, the first pass that finds tracker extras always
            // refreshes.
            var imageRefreshed = false
            // -1 means the last refresh succeeded; otherwise counts loops since a failed refresh
            var timeRefreshedWithoutSuccessTime = -1

            while (isActive) {
                try {
                    if (attached) {
                        pet.trackerExtras?.also { extras ->
                            // check changed
                            if (
                                avatarImage != pet.imageSignKey
                                || avatarStatus != extras.isOnline
                                || petName != pet.name
                            ) {
                                imageRefreshed = false
                                avatarStatus = extras.isOnline
                                petName = pet.name
                                avatarImage = pet.imageSignKey
                            }

                            // Example: a failed refresh leaves the counter at 0. It rises by one
                            // per poll, and at 10 it is reset to 0 and a retry is forced, so a
                            // failing avatar is retried roughly every 20 seconds.
                            if(timeRefreshedWithoutSuccessTime != -1){
                                timeRefreshedWithoutSuccessTime++
                                if(timeRefreshedWithoutSuccessTime >= 10){
                                    timeRefreshedWithoutSuccessTime = 0
                                    imageRefreshed = false
                                }
                            }
                            if (!imageRefreshed) {
                                val refreshWithTrue = suspendRefreshFrom(
                                    pet, avatarStatus == true
                                )
                                // Success gives -1, which freezes the counter above. Failure
                                // restarts it at 0.
                                timeRefreshedWithoutSuccessTime = if (refreshWithTrue) -1 else 0
                                imageRefreshed = timeRefreshedWithoutSuccessTime == -1
                                AppLog.debugWithTag(
                                    TAG3,
                                    "${pet.name} suspendRefreshFrom $timeRefreshedWithoutSuccessTime"
                                )
                            }


                        }

                    }
                } catch (e: Throwable) {
                    // Cancellation is swallowed without logging. Once the scope is cancelled, the
                    // delay below throws and ends the loop.
                    if (e !is CancellationException) {
                        Logger.t("PetCardHeader").d(Log.getStackTraceString(e))
                    }
                }
                // The wait sits outside the try, so the loop still pauses when extras are null or
                // a refresh throws.
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }


    companion object {
        const val TAG3 = "PetCardHeader"

        const val REFRESH_INTERVAL_MS = 2000L
    }

}
