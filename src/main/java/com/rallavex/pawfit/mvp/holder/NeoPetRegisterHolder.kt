/*
 * Forwards pet registration reads and writes to the Context passed to attach. That Context must
 * implement NeoPetRecordProvider and may implement IPetRegisterActivityCallback and
 * PetRegisterPidCallback. attach must run before any call. After release, the callback-backed
 * setters do nothing, their getters return null and isNextEnabled returns false.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterActivityCallback
import com.rallavex.pawfit.mvp.ui.callback.NeoPetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRegisterPidCallback

/**
 * 宠物注册数据管理
 */
class NeoPetRegisterHolder : INeoPetRegisterHolder {

    private var activityCallback: IPetRegisterActivityCallback? = null
    private var pidCallback : PetRegisterPidCallback? = null
    private lateinit var recordProvider : NeoPetRecordProvider
    private val self = this

    /**
     * 绑定，可用[release]方法解绑
     */
    override fun attach(context: Context) {
        // as? yields null when the context lacks the interface. The plain as on the next line
        // throws ClassCastException instead, so a context without NeoPetRecordProvider fails here.
        activityCallback = context as? IPetRegisterActivityCallback
        pidCallback = context as? PetRegisterPidCallback
        recordProvider = context as NeoPetRecordProvider
    }

    /**
     * 返回此holder自身
     */
    override fun getHolder(): INeoPetRegisterHolder {
        return self
    }

    override fun setPid(pid: Long) {
        pidCallback?.setPid(pid)
    }

    override fun setTempTrackerInfo(value: TempTrackerInfo?) {
        activityCallback?.setTempTrackerInfo(value)
    }

    override fun getTempTrackerInfo(): TempTrackerInfo? {
        return activityCallback?.getTempTrackerInfo()
    }

    /**
     * Throws UninitializedPropertyAccessException if attach has not run. release leaves
     * recordProvider set, so this still answers after release.
     */
    override fun getPetRecord(): PetRecord {
        return recordProvider.getPetRecord()
    }

    override fun setBindTrackerTag(value: BindTrackerTag?) {
        activityCallback?.setBindTrackerTag(value)
    }

    override fun getSelectedPetRecord(): PetRecord? {
        return recordProvider.getSelectedPetRecord()
    }

    override fun getBindTrackerTag(): BindTrackerTag? {
        return activityCallback?.getBindTrackerTag()
    }

    override fun onBindFinished() {
        activityCallback?.onBindFinished()
    }

    override fun isNextEnabled(): Boolean {
        // Reports false when no activity callback is attached.
        return activityCallback?.isNextEnabled() ?: false
    }

    override fun setNextEnabled(isEnable: Boolean) {
        activityCallback?.setNextEnabled(isEnable)
    }

    override fun onBackClick() {
        activityCallback?.onBackClick()
    }

    override fun onNextClick() {
        activityCallback?.onNextClick()
    }

    /**
     * 解绑
     */
    override fun release() {
        activityCallback = null
        pidCallback = null
    }

}
