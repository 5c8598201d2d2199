/*
 * Pre-fills a home Wi-Fi step with the Wi-Fis from the host activity's last pet setting, allows up
 * to 10 selections, and advances the reset flow once they are synced. The host activity must
 * supply both the pet record and the last setting.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.toWifiData
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.ResetTrackerDataActivity
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import io.reactivex.Observable
import kotlin.jvm.JvmStatic

@Deprecated("不需要恢复旧配置，使用ProfileBindSettingActivity")
class ResetHomeWifiFragment : HomeWifiFragment(), StepFinishCallback {

    companion object {
        @JvmStatic
        fun newInstance(): ResetHomeWifiFragment {
            return ResetHomeWifiFragment()
        }
    }
    /**
     * Fetched from the host activity on every access; the cast throws if the host is not a
     * LastPetSettingProvider.
     */
    private val lastPetSetting: LastPetSettingRecord
        get() = (act as LastPetSettingProvider).getLastPetSetting()

    override fun getFinishObservable(): Observable<Boolean> {
        // When the home Wi-Fi is already synced, the stream emits true and completes at once.
        return Observable.create { Emitter ->
            if (isHomeWifiSynced()) {
                Emitter.onNext(true)
                Emitter.onComplete()
            } else {
                // An unsynced selection neither emits nor completes the stream: it is saved, and
                // the saved list moves the flow on through finishPage.
                onSaveClick()
            }
        }
    }

    override val pet: PetRecord
        get() {
            val activity = act
            // Throws if the host is not a PetRecordProvider or returns null.
            return (activity as? PetRecordProvider)?.getPetRecord()!!
        }

    override fun getMaxSizeValue(): Int {
        return 10
    }

    override fun loadInitWifis() {
        // Clearing first makes the last setting's Wi-Fis replace any current selection rather than
        // add to it.
        selectedWifis.clear()
        selectedWifis.addAll(
            lastPetSetting.allWifis().map {
                it.toWifiData()
            }
        )
    }

    /**
     * Does nothing when the host is not a ResetTrackerDataActivity.
     */
    override fun finishPage() {
        (act as? ResetTrackerDataActivity)?.goToNext()
    }
}
