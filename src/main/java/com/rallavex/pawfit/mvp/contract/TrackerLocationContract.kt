/*
 * Declares the contract for showing pets' tracker locations and switching tracker functions. The
 * presenter receives pet records, live-track switches, audio and Bluetooth state. It also receives
 * location updates through the broadcast listener it extends. The view is told results per pet or
 * pet id, often through paired success and fail calls that carry a Throwable on failure. Many view
 * methods have empty default bodies, so a view overrides only those it reacts to.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.broadcast.MessagePushBroadcast
import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.common.util.observable.BluetoothListenerObservable
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

interface TrackerLocationContract {
    interface Presenter : BaseSimplePresenter, MessagePushBroadcast.OnLocationUpdateListener {

        /**
         * 检测关闭服务亮灯
         */
        fun closeLiveCheckSwitch(
            pet: BasePetRecord,
            liveTrackSwitch: LiveTrackSwitch,
            requestActiveState: RequestActiveState? = null,
            bleError: Throwable? = null
        )

        /**
         * Takes the same parameters as closeLiveCheckSwitch. Because defaults declared on an
         * interface method carry over to every override, an implementation cannot change the null
         * defaults of requestActiveState and bleError.
         */
        fun openLiveCheckSwitch(
            pet: BasePetRecord,
            liveTrackSwitch: LiveTrackSwitch,
            requestActiveState: RequestActiveState? = null,
            bleError: Throwable? = null
        )

        /**
         * showErr defaults to true, so a call with no arguments passes true.
         */
        fun queryAllLocationCache(showErr: Boolean = true)

        fun queryPets(pets: List<BasePetRecord>)

        fun playVoice(pet: BasePetRecord, audio: AudioData, requestActiveState: RequestActiveState? = null)

        fun playVoiceByBleThenNetwork(pet: BasePetRecord, audio: AudioData, requestActiveState: RequestActiveState? = null)

        /**
         *操作前先检测蓝牙
         *@param [overrideError] 错误使用到
         *@param [canCloseByBle] 关闭时候没有蓝牙的前提下是否可以使用网络
         */
        fun requestFunctionByBle(
            pet: BasePetRecord,
            type: Int,
            isOpen: Boolean,
            overrideError: Throwable? = null,
            canCloseByBle: Boolean
        )

        /**
         * Receives the Bluetooth observable together with the pet list that it applies to.
         */
        fun onBluetoothChanged(bluetoothListenerObservable: BluetoothListenerObservable, pets: List<BasePetRecord>)

        /**
         * Unlike openLiveCheckSwitch and closeLiveCheckSwitch, this single method takes the
         * direction from isOpen.
         */
        fun switchLiveCheckSwitchByBleThenNetwork(
            pet: BasePetRecord,
            liveTrackSwitch: LiveTrackSwitch,
            isOpen: Boolean,
            requestActiveState: RequestActiveState? = null
        )

        fun onStop()

        /**
         * 单只宠物刷新位置
         */
        fun refreshPetLocation(pet: BasePetRecord)
    }

    /**
     * Members with a body are optional callbacks with empty defaults. Those without one, such as
     * showActiveStatus, showLiveCheck, showFunctionState and the live-check and play-voice success
     * and fail calls, must be implemented.
     */
    interface IView : ShowStatusView {
        /**
         * 显示选中宠物信息
         */
        fun showPetSelected(pet: BasePetRecord){

        }

        /**
         * 开启宠物卡片
         */
        fun showPetCard(pet: BasePetRecord){

        }

        /**
         * force defaults to true, so openPetCards(pid) passes force = true.
         */
        fun openPetCards(pid: Long,force: Boolean = true){}

        /**
         * 显示宠物定位信息
         */
        fun showPetLocate(pid: Long){

        }

        fun showPetLoading(pet: BasePetRecord){

        }

        /**
         * 显示宠物错误信息
         */
        fun showPetError(pet: BasePetRecord, err: Throwable){

        }

        /**
         * This is the batch form of showPetError, keyed by pet record. Lookups in the map rely on
         * BasePetRecord's equals and hashCode.
         */
        fun showErrorPets(pets: Map<BasePetRecord, Throwable>) {

        }

        /**
         * 显示注册状态
         */
        fun showActiveStatus(statusLastActive: TrackerActiveStatus)

        /**
         * Takes the same parameters as showFunctionPending plus the checkBle flag.
         */
        fun showFunctionCheck(pet: BasePetRecord, type: Int, isOpen: Boolean, checkBle: Boolean){

        }

        fun showFunctionPending(pet: BasePetRecord, type: Int, isOpen: Boolean){

        }

        /**
         * 显示宠物亮灯信息
         */
        fun showLiveCheck(isOpen: Boolean)

        /**
         * 显示宠物操作信息
         */
        fun showFunctionState(pet: BasePetRecord, type: Int, isOpen: Boolean)

        /**
         * 显示宠物操作切换
         */
        fun showFunctionSwitch(pet: BasePetRecord, type: Int, isOpen: Boolean){

        }

        /**
         * 显示设备跳转启动
         */
        fun showPidLocation(pid: Long){

        }

        /**
         * The server took the live check switch (open or close) of the pet's functions.
         */
        fun showLiveCheckerSuccess(
            pet: BasePetRecord,
            requestActiveState: RequestActiveState?,
            liveTrackSwitch: LiveTrackSwitch
        )

        /**
         * The live check switch of the pet's functions failed with [err].
         */
        fun showLiveCheckerFail(pet: BasePetRecord, liveTrackSwitch: LiveTrackSwitch, err: Throwable)

        /**
         * The tracker took the voice to play.
         */
        fun showPlayVoiceSuccess(pet: BasePetRecord, requestActiveState: RequestActiveState?)

        /**
         * Playing the voice failed with [err].
         */
        fun showPlayVoiceFail(pet: BasePetRecord, err: Throwable)
    }

    /**
     * A concrete view implements both the base view bound to this Presenter and IView.
     */
    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        /**
         * The values differ from the constant names; for example, queryCacheSuccess holds
         * "queryLocationCacheSuccess". Code that compares these strings must therefore use the
         * constants, not their names.
         */
        const val queryCacheSuccess = "queryLocationCacheSuccess"
        const val queryCacheFail = "queryLocationCacheFail"
        const val queryNoCache = "queryLocationNoCache"

        const val querySuccess = "queryLocationSuccess"
        const val queryFail = "queryLocationFail"

        /**
         * Start and stop each have their own success and fail pair, while setFunctionTimeout
         * stands alone with no paired value.
         */
        const val startFunctionSuccess = "startFunctionSuccess"
        const val startFunctionFail = "startFunctionFail"

        const val stopFunctionSuccess = "stopFunctionSuccess"
        const val stopFunctionFail = "stopFunctionFail"

        const val setFunctionTimeout = "setFunctionTimeout"

    }
}
