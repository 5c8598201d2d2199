package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.jsonbean.AdData
import com.rallavex.pawfit.mvp.model.jsonbean.AdType
import com.rallavex.pawfit.mvp.model.source.ad.AdDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

/**
 * Hands out the stored ads; each type is shown at most once per session.
 */
class AdViewModel(
    private val adDataRepository: AdDataRepository
) : ViewModel() {

    private val adFinishedEvent = NoLiveData<Unit>()

    fun getAdFinishedEvent(): NoLiveData<Unit> = adFinishedEvent

    /**
     * onLoaded gets the ad of this type when there is one not yet shown, otherwise onEmpty runs.
     * recordShow false leaves marking it shown to whoever shows it (see recordDialogShown).
     */
    fun loadAd(
        type: AdType,
        recordShow: Boolean,
        onLoaded: (AdData) -> Unit,
        onEmpty: () -> Unit
    ) {
        val ad = adDataRepository.getAd(type)
        if (ad == null || adDataRepository.isShown(type)) {
            onEmpty()
            return
        }
        if (recordShow) {
            adDataRepository.recordShow(getCurrentUserRecord(), type)
        }
        onLoaded(ad)
    }

    fun loadAd(type: AdType, onLoaded: (AdData) -> Unit, onEmpty: () -> Unit) {
        loadAd(type, true, onLoaded, onEmpty)
    }

    /**
     * The dialog ad was shown (or skipped) by the main screen: it is not offered again.
     */
    fun recordDialogShown() {
        adDataRepository.recordShow(getCurrentUserRecord(), AdType.DIALOG)
    }

    fun onAdFinished() {
        adFinishedEvent.setNoLiveValue(Unit)
    }
}
