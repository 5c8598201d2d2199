/*
 * Relays bind-setting calls to the host context. attach casts that context to
 * IProfileBindSettingActivityCallback and release clears it. Tag and temp tracker info live in
 * that callback, so before attach or after release reads give null, writes and clicks are dropped,
 * and hasTracker2 gives false.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IProfileBindSettingActivityCallback

class NeoProfileBindSettingHolder : INeoProfileBindSettingHolder {

    private var callback: IProfileBindSettingActivityCallback? = null

    override fun attach(context: Context) {
        // The cast throws ClassCastException if the context does not implement the callback
        // interface.
        callback = context as IProfileBindSettingActivityCallback
    }

    override fun release() {
        callback = null
    }

    override fun getHolder(): INeoProfileBindSettingHolder {
        return this
    }

    override fun getPetRecord(): PetRecord {
        // Unlike the other members, this throws NullPointerException when detached or when the
        // callback returns null.
        return callback?.getPetRecord()!!
    }


    override var bindTrackerTag: BindTrackerTag?
        get() = callback?.bindTrackerTag
        set(value) {
            callback?.bindTrackerTag = value
        }

    override var tempTrackerInfo: TempTrackerInfo?
        get() = callback?.tempTrackerInfo
        set(value) {
            callback?.tempTrackerInfo = value
        }

    override fun onNextClick() {
        callback?.onNextClick()
    }

    override fun setNextEnabled(isEnable: Boolean) {
        callback?.setNextEnabled(isEnable)
    }

    override fun hasTracker2(): Boolean {
        return callback?.hasTracker2() ?: false
    }

    override fun onBackClick() {
        callback?.onBackClick()
    }
}
