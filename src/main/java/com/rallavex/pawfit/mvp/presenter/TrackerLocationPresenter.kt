/*
 * Presents live tracking of pets' trackers. It turns requests to switch GPS, light, speaker and
 * voice into repository or Bluetooth calls, and turns incoming location and switch responses back
 * into view updates. Each request first sets a requesting flag on the BasePetRecord. When the
 * request returns, it sets a waiting flag and starts a timeout of Const.getPetPeriod seconds. A
 * later onSwitchResponse or onLocationReceived clears the waiting state and cancels that timeout;
 * if neither arrives, the timeout asks the view for a function check. Low GPS countdowns,
 * per-function timeouts and queued location timeouts are kept in three maps, other subscriptions
 * go to the delegated disposables, and dispose releases all of them.
 */
package com.rallavex.pawfit.mvp.presenter

import android.annotation.SuppressLint
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.withCount
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.observable.BluetoothListenerObservable
import com.rallavex.pawfit.ext.disposeAll
import com.rallavex.pawfit.ext.disposeAllCollections
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isLowGps
import com.rallavex.pawfit.ext.isOutOfLocation
import com.rallavex.pawfit.ext.isSupportBluetooth
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.runDelayed
import com.rallavex.pawfit.ext.setGpsWaiting
import com.rallavex.pawfit.ext.setLightWaiting
import com.rallavex.pawfit.ext.setLocationWaiting
import com.rallavex.pawfit.ext.setSpeakerWaiting
import com.rallavex.pawfit.mvp.contract.TrackerLocationContract
import com.rallavex.pawfit.mvp.holder.P3LiveCheckerHolder
import com.rallavex.pawfit.mvp.model.exceptions.BleTransmittedException
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseLocationResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseSwitchResponse
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerWithFunc
import com.rallavex.pawfit.mvp.model.protocol.RetrofitCreator
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Implements IDisposables by delegation to the disposables argument, so add and dispose from
 * outside reach the same container that the presenter's own subscriptions are added to. The view
 * and trackDataRepository are public so the getter extensions below can hand them to helper
 * classes such as QueryBluetoothLocationMapper.
 */
class TrackerLocationPresenter(
    val view: TrackerLocationContract.IView,
    private val petDataRepository: PetDataRepository,
    val trackDataRepository: TrackDataRepository,
    private val disposables: IDisposables = IDisposablesImpl(),
) : TrackerLocationContract.Presenter, IDisposables by disposables {

    /**
     * Carries the Bluetooth requests for light, speaker and voice. dispose stops it, and onStop
     * calls ensureScope on it before low GPS countdowns restart.
     */
    val liveCheckerHolder = P3LiveCheckerHolder()

    /**
     * Holds one pending waiting timeout per tracker and function pair. setWaitingOfType and
     * removeFunctionDisposable replace or cancel the entry, so a pair never has two live timeouts.
     */
    private val functionDisposables = HashMap<TrackerWithFunc, Disposable>()

    /**
     * Holds per-tracker queues of location (type 4) timeouts. Each waiting call appends one, and
     * each received location removes the oldest through disposeFirstWaiting.
     */
    private val waitingDisposables = HashMap<Long, LinkedList<Disposable>>()
    /**
     * Stops the live checker before the disposables are released. The three maps are disposed
     * through extension helpers, and the maps themselves are not cleared here.
     */
    override fun dispose() {
        liveCheckerHolder.stop()
        disposables.dispose()
        lowGpsDisposables.disposeAll()
        waitingDisposables.disposeAllCollections()
        functionDisposables.disposeAll()
    }

    /**
     * Maps a tracker id to its pending low GPS countdown. createLowGpsCountDownTime replaces the
     * entry, and a GPS fix or switching GPS off cancels and removes it.
     */
    private val lowGpsDisposables = HashMap<Long, Disposable>()

    private val ignoredErrorCodes = setOf(118, 117)

    // type: 0 = gps, 1 = speaker, 2 = light, 4 = location
    private fun setRequestingOfType(pet: BasePetRecord, type: Int, isStart: Boolean) {
        AppLog.debug("setRequestingOfType trakcer = ${pet.tid}, type =  $type, isStart = $isStart")
        when (type) {
            0 -> pet.isGpsRequesting = isStart
            2 -> {
                pet.isLightRequesting = isStart
                if (isStart) {
                    pet.lightBeforeRequestTimer = System.currentTimeMillis()
                }
            }

            1 -> {
                pet.isSpeakerRequesting = isStart
                if (isStart) {
                    pet.speakerBeforeRequestTimer = System.currentTimeMillis()
                }
            }

            4 -> pet.locationRequesting = isStart
        }
    }

    /**
     * Sets the pet's waiting flag for the type and always cancels the pending timeout for that
     * tracker and type first. A new timeout is armed only when both isWaiting and isShowError are
     * true. Type 4 appends to the per-tracker queue instead of the single-entry map. Example:
     * after a light-on request (type 2) returns, this is called with isWaiting true. It arms a
     * timer of Const.getPetPeriod(pet) seconds, which onSwitchResponse cancels by calling back
     * here with isWaiting false.
     */
    private fun setWaitingOfType(
        pet: BasePetRecord,
        type: Int,
        isOpen: Boolean,
        isWaiting: Boolean,
        isShowError: Boolean = true,
        error: Throwable? = null
    ) {
        // A missing current user returns before any flag is touched or any timeout is cancelled.
        val record = AppUser.getCurrentUser() ?: return
        AppLog.debug("setWaitingOfType trakcer = ${pet.tid}, type =  $type, isWaiting = $isWaiting")
        when (type) {
            0 -> pet.setGpsWaiting(isWaiting)
            2 -> pet.setLightWaiting(isWaiting)
            1 -> pet.setSpeakerWaiting(isWaiting)
            4 -> pet.setLocationWaiting(isWaiting)
        }
        val function = TrackerWithFunc(pet.tid, type)
        // Removing here, before a new timeout is armed, is what lets a later call with isWaiting
        // false cancel the timer started by an earlier call with isWaiting true.
        removeFunctionDisposable(function)

        if (isWaiting && isShowError) {
            // Location timeouts are queued rather than replaced, because each request waits for
            // its own location. Unlike the other types, their timeout only shows the function
            // check and leaves the location waiting flag as it is.
            if (type == 4) {
                val list = waitingDisposables.getOrPut(pet.tid) {
                    LinkedList()
                }
                list?.add(
                    Observable.just(0).delay(
                        Const.getPetPeriod(pet), TimeUnit.SECONDS
                    ).observeOnMainThread().subscribe(
                        {
                            // The last argument is false when the original failure was a
                            // BleTransmittedException, so the check for a Bluetooth-sent command
                            // is shown with that flag off.
                            view.showFunctionCheck(
                                pet,
                                type,
                                isOpen,
                                error !is BleTransmittedException
                            )
                        },
                        { }
                    )
                )
            } else {
                val flagDisposable = Observable.just(0).delay(
                    Const.getPetPeriod(pet), TimeUnit.SECONDS
                ).observeOnMainThread().subscribe(
                    {
                        // Clears the waiting flag with isShowError false, so this call cancels its
                        // own map entry and arms no new timer before the view shows the check.
                        setWaitingOfType(pet, type, isOpen, false, false)
                        view.showFunctionCheck(pet, type, isOpen, error !is BleTransmittedException)
                    },
                    { }
                )
                functionDisposables[function] = flagDisposable
            }
        }
    }

    /**
     * Sets the requesting flag of the function type, for the helper classes of a switch request.
     */
    fun applyRequestingOfType(pet: BasePetRecord, type: Int, isStart: Boolean) {
        setRequestingOfType(pet, type, isStart)
    }

    /**
     * Applies the outcome of a function request to its waiting state (and its timeout), for the
     * helper classes of a switch request.
     */
    fun applyFunctionResult(
        pet: BasePetRecord,
        type: Int,
        isOpen: Boolean,
        isWaiting: Boolean,
        isShowError: Boolean = true,
        error: Throwable? = null
    ) {
        setWaitingOfType(pet, type, isOpen, isWaiting, isShowError, error)
    }

    /**
     * Disposing an absent key does nothing, and remove then drops the entry, so this is safe to
     * call when no timeout is pending.
     */
    private fun removeFunctionDisposable(function: TrackerWithFunc) {
        functionDisposables[function]?.dispose()
        functionDisposables.remove(function)
    }

    /**
     * Sends one network switch request per enabled function of liveTrackSwitch, in the order GPS,
     * light, speaker. Each function gets its own Rx chain with its own requesting and waiting
     * flags. The optional callback is invoked at most once across all chains. When closing, it
     * fires before any request is sent. When opening, it fires with the first result or error
     * reported by any chain. Pets without a tracker return without calling the callback.
     */
    private fun changeLiveTrackSwitch(
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        isOpen: Boolean,
        requestActiveState: RequestActiveState? = null,
        bleError: Throwable? = null,
        callback: ((Throwable?) -> Unit)? = null
    ) {
        AppLog.infoWithTag(
            TAG,
            "changeLiveTrackSwitch, pet = ${pet.name}, liveTrackSwitch = $liveTrackSwitch, isOpen = $isOpen"
        )
        val record = AppUser.getCurrentUser()
        if (!pet.hasTracker()) {
            return
        }
        // isSwitch is false only when opening in long battery life mode. In that case the result
        // is delayed by 1000 ms and the waiting state is set without a timeout. Example: battery
        // mode on and isOpen true give isSwitch false; battery mode on and isOpen false give true.
        val isSwitch = !pet.isLongBatteryLifeMode || !isOpen
        val arrayList = mutableListOf<Int>()
        if (liveTrackSwitch.gps) {
            arrayList.add(0)
        }
        if (liveTrackSwitch.light) {
            arrayList.add(2)
        }
        if (liveTrackSwitch.speaker) {
            arrayList.add(1)
        }
        // Shared by every chain below and only read and written in callbacks on the main thread,
        // so whichever chain reports first wins.
        var isCallbackHasCall = false
        arrayList.forEach { i ->
            var isNeedRequest = false
            // Only opening GPS is wrapped in requestGpsLocation before the switch and
            // stopGpsLocation after it. Light, speaker and every close start from
            // Observable.just(0).
            if (i == 0 && isOpen) {
                pet.gpsRequestTime = System.currentTimeMillis()
                isNeedRequest = true
            }
            AppLog.debug("setWaitingOfType startTracking")
            setRequestingOfType(pet, i, true)
            // When closing, the caller learns right away that it may proceed, without waiting for
            // the network. switchLiveCheckSwitchByBleThenNetwork relies on this to start the
            // Bluetooth close at once.
            if (!isOpen && !isCallbackHasCall) {
                callback?.invoke(null)
                isCallbackHasCall = true
            }
            (if (isNeedRequest) {
                trackDataRepository.requestGpsLocation(
                    record,
                    pet
                )
            } else {
                Observable.just(0)
            })
                .flatMap {
                    trackDataRepository
                        .changeLiveTrackSwitch(record, pet, liveTrackSwitch, isOpen)
                }
                .observeOnMainThread()
                .doOnNext {
                    if (isOpen && !isCallbackHasCall) {
                        callback?.invoke(null)
                        isCallbackHasCall = true
                    }
                }
                .doOnError {
                    if (isOpen && !isCallbackHasCall) {
                        callback?.invoke(it)
                        isCallbackHasCall = true
                    }
                }
                // long battery life mode needs a short pause before opening
                .let {
                    if (!isSwitch) it.delay(1000L, TimeUnit.MILLISECONDS) else it
                }
                .observeOnMainThread()
                .flatMap {
                    if (isNeedRequest) {
                        trackDataRepository.stopGpsLocation(
                            record,
                            pet
                        )
                    } else {
                        Observable.just(0)
                    }
                }
                .observeOnMainThread()
                .subscribe(
                    {
                        setRequestingOfType(pet, i, false)
                        // A successful switch still leaves the function waiting, because the
                        // tracker itself has not yet confirmed. With isSwitch true, a timeout is
                        // armed that onSwitchResponse must cancel. bleError is passed so a timeout
                        // after a Bluetooth attempt shows the check with its flag off.
                        setWaitingOfType(pet, i, isOpen, true, isSwitch, bleError)
                        view.showFunctionState(pet, i, isOpen)
                        view.showLiveCheckerSuccess(pet, requestActiveState, liveTrackSwitch)
                    }, {
                        setRequestingOfType(pet, i, false)
                        // On failure the function is still marked waiting and always gets a
                        // timeout, even in long battery life mode, so the view will later show a
                        // function check as well as the immediate failure.
                        setWaitingOfType(
                            pet,
                            i,
                            isOpen,
                            isWaiting = true,
                            isShowError = true,
                            error = bleError
                        )
                        view.showLiveCheckerFail(pet, liveTrackSwitch, it)
                    }
                ).also { add(it) }

        }

    }


    /**
     * Only the oldest queued timeout is disposed. The tracker's entry leaves the map once its
     * queue is empty.
     */
    private fun disposeFirstWaiting(pet: BasePetRecord) {
        val list = waitingDisposables[pet.tid] ?: return
        // A location that arrives with no queued timeout removes nothing, and the entry is then
        // dropped only if its queue is already empty.
        list.iterator().also {
            if (it.hasNext()) {
                val next = it.next()
                if (!next.isDisposed) {
                    next.dispose()
                }
                it.remove()
            }
        }
        if (list.isEmpty()) {
            waitingDisposables.remove(pet.tid)
        }
    }


    /**
     * Arms a 90 second timer for the tracker that replaces any earlier one; when it fires, the pet
     * card is shown if the pet still belongs to the current user. With checkOldTimer, no timer is
     * armed unless at least 90 seconds are left of the 10 minute window that started at
     * gpsLiveCheckTimer. Example: 480000 ms elapsed leaves 120000 ms, so the timer is armed;
     * 540000 ms elapsed leaves 60000 ms, so it returns.
     */
    private fun createLowGpsCountDownTime(pet: BasePetRecord, checkOldTimer: Boolean) {
        if (checkOldTimer) {
            val currentTimeMillis = System.currentTimeMillis()
            val oldTimer = currentTimeMillis - pet.gpsLiveCheckTimer
            // remaining part of the 10 minute live check window
            val lowGpsTimeShow = 600000L - oldTimer
            Logger.d("remaningTime = ${lowGpsTimeShow}")
            if (lowGpsTimeShow < 90000L) {
                return
            }
        }
        val id = pet.tid
        lowGpsDisposables[id]?.dispose()
        lowGpsDisposables[id] = runDelayed(
            90L,
            TimeUnit.SECONDS,
        ) {
            // If the pet is gone, neither the card is shown nor the map entry removed; the entry
            // is replaced or disposed later.
            if (AppUser.getCurrentUser()?.allPets?.any { it.pid == pet.pid } == true) {
                view.showPetCard(pet)
                lowGpsDisposables.remove(id)
            }
        }
    }

    /**
     * Called from onStop. It restarts countdowns for enabled, tracker-carrying pets that are in
     * low GPS, each checked against its remaining live check window.
     */
    private fun startLowGpsCountDowns() {
        val lowGpsPets = getCurrentUserRecord().allPets
            .filter { pet ->
                pet.isEnable && pet.hasTracker()
            }
            .filter { pet -> pet.isLowGps() }
        Logger.d("remaningTime: ${lowGpsPets.size}")
        lowGpsPets.forEach { createLowGpsCountDownTime(it, true) }
    }

    // 判断是否为应忽略的错误
    private fun isIgnoredError(e: Throwable): Boolean {
        // Any throwable that is not a JsonResponse.Error gives a null code, which the set never
        // contains, so the result is false.
        return ignoredErrorCodes.contains((e as? JsonResponse.Error)?.code)
    }

    /**
     * Applies a confirmed switch of one function: it clears requesting and waiting, which also
     * cancels the pending timeout, then refreshes the view. Unknown tracker ids are ignored. For
     * GPS, switching on starts a fresh 90 second low GPS countdown with no window check, and
     * switching off cancels any pending one.
     */
    private fun onTrackerFunctionChanged(trackId: Long, type: Int, isOpen: Boolean) {
        val record = AppUser.getCurrentUser()
        val pet = record.getBasePetByTid(trackId)
        if (pet == null) return

        setRequestingOfType(pet, type, false)
        setWaitingOfType(pet, type, isOpen, false)
        view.showFunctionState(pet, type, isOpen)
        view.openPetCards(pet.pid, false)

        if (type == 0) {
            if (isOpen) {
                createLowGpsCountDownTime(pet, false)
            } else {
                lowGpsDisposables[trackId]?.dispose()
                lowGpsDisposables.remove(trackId)
            }
        }
    }

    /**
     * Voice uses type 5, which setWaitingOfType has no flag for. The call only cancels a pending
     * type 5 timeout, because isWaiting is false. isSuccess is passed as isOpen.
     */
    override fun onVoiceResult(trackerId: Long, isSuccess: Boolean) {
        val record = AppUser.getCurrentUser() ?: return
        val pet = record.getBasePetByTid(trackerId) ?: return
        val type = 5
        setWaitingOfType(pet, type, isSuccess, false)
        if (!isSuccess) {
            view.showFail("startFunctionFail", getString2(R.string.error_play_voice))
        }
    }

    /**
     * Fires a GPS location request for every enabled pet with a tracker; the flatMap is applied
     * through withCount with 4. Results are collected and dropped, and errors are swallowed;
     * answers arrive later through onLocationReceived.
     */
    override fun queryPets(pets: List<BasePetRecord>) {
        val record = AppUser.getCurrentUser()
        pets
            .filter {
                it.hasTracker()
            }
            .run {
                Observable
                    .fromIterable(this)
            }
            .filter {
                it.isEnable
            }
            .withCount(4) {
                flatMap { trackDataRepository.requestGpsLocation(record, it) }
            }
            .toList()
            .observeOnMainThread()
            .subscribe(
                { },
                { }
            )
            .also { add(it) }
    }

    /**
     * Handles one location push: it ends the location request, retires the oldest location timeout
     * and updates the signal counters that pick the view state. Unknown trackers and pets without
     * a tracker are ignored.
     */
    override fun onLocationReceived(trackId: Long, response: FireBaseLocationResponse) {
        Logger.d("onLocationUpdate")
        val record = AppUser.getCurrentUser()
        val pet = record.getBasePetByTid(trackId) ?: return
        if (!pet.hasTracker()) return

        val type = 4
        setRequestingOfType(pet, type, false)
        disposeFirstWaiting(pet)

        // Any fix with GPS data cancels the pending low GPS countdown, so the pet card is not
        // shown for this tracker.
        if (response.hasGps()) {
            pet.allGpsCount += 1
            lowGpsDisposables[trackId]?.dispose()
            lowGpsDisposables.remove(trackId)
        }


        // An accuracy above 25.0 counts as a low signal, and a good fix resets the streak.
        // Example: accuracies 30 then 40 give lowSignalSeqCount 2; 30 then 10 give 0, and
        // gpsOpenReceiverCount goes up by one.
        if (response.accuracy > 25.0) {
            pet.lowSignalSeqCount += 1
        } else {
            pet.lowSignalSeqCount = 0
            pet.gpsOpenReceiverCount += 1
            // Only the first good fix since the counter was last reset asks the view to jump to
            // this pet's location.
            if (pet.gpsOpenReceiverCount == 1) {
                view.showPidLocation(pet.pid)
            }
        }

        // Two or more low-accuracy fixes in a row select the pet, provided canLowGpsTimeShow
        // allows it; otherwise the pet is shown as loading.
        if (pet.lowSignalSeqCount >= 2 && pet.canLowGpsTimeShow()) {
            view.showPetSelected(pet)
        } else {
            view.showPetLoading(pet)
        }

        view.showPetLocate(pet.pid)

    }

    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun openLiveCheckSwitch(
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        requestActiveState: RequestActiveState?,
        bleError: Throwable?
    ) {
        changeLiveTrackSwitch(pet, liveTrackSwitch, true, requestActiveState, bleError)
    }

    /**
     * Sends light or speaker (TR3 or above) or voice (TR3 or above with a nonzero
     * lastPlayingAudioId) over Bluetooth through the live checker. Any other type and model
     * combination does nothing. A success shows a message only when opening. A failure clears
     * requesting and leaves the function waiting only when isOpenOrCloseByBle is false. The error
     * argument takes precedence over the callback's error.
     */
    override fun requestFunctionByBle(
        pet: BasePetRecord,
        type: Int,
        isOpen: Boolean,
        error: Throwable?,
        isOpenOrCloseByBle: Boolean
    ) {
        AppLog.infoWithTag(
            TAG,
            "requestFunctionByBlE, pet = ${pet.name}, type = $type, isOpen = $isOpen"
        )

        val record = AppUser.getCurrentUser()

        val success: () -> Unit = {
            if (isOpen) {
                view.showSuccess("startFunctionSuccess")
            }
        }

        // The function check flag is computed from the error argument alone, not from the
        // callback's error, so a null argument always shows the check with its flag on.
        val function: (Throwable?) -> Unit =
            { e: Throwable? ->
                setRequestingOfType(pet, type, false)
                setWaitingOfType(pet, type, isOpen, !isOpenOrCloseByBle, error = error ?: e)
                view.showFunctionCheck(pet, type, isOpen, error !is BleTransmittedException)
            }

        if (pet.isTR3OrAbove() && type == 1) {
            liveCheckerHolder.requestSpeaker(
                record,
                pet,
                isOpen,
                false,
                callback = { e1: Throwable? ->
                    AppLog.debug("requestFunctionByBle, pet = ${pet.name}, isOpen = $isOpen, e = ${e1.toString()}")
                    if (e1 == null) {
                        //当且仅当蓝牙执行成功的时候才设置成功状态
                        success.invoke()
                    } else {
                        function.invoke(e1)
                    }
                }
            )
        } else if (pet.isTR3OrAbove() && type == 2) {
            liveCheckerHolder.requestLight(
                record,
                pet,
                isOpen,
                false,
                callback = { e1: Throwable? ->
                    AppLog.debug("requestFunctionByBle, pet = ${pet.name}, isOpen = $isOpen, e = ${e1.toString()}")
                    if (e1 == null) {
                        //当且仅当蓝牙执行成功的时候才设置成功状态
                        success.invoke()
                    } else {
                        function.invoke(e1)
                    }
                }
            )
        } else if (type == 5 && pet.isTR3OrAbove() && pet.lastPlayingAudioId != 0L) {
            liveCheckerHolder.requestPawfitVoice(
                record,
                pet,
                pet.lastPlayingAudioId.toInt(),
                callback = { e1: Throwable? ->
                    if (e1 == null) {
                        success.invoke()
                    } else {
                        function.invoke(e1)
                    }
                }
            )
        }
    }

    override fun onTrackerNotified(trackId: Long) {
    }

    /**
     * Plays audio over the network and keeps isVoiceRequesting true until the result arrives. In
     * long battery life mode the result is delayed by 1000 ms. Pets without a tracker return
     * before the flag is set.
     */
    override fun playVoice(
        pet: BasePetRecord,
        audio: AudioData,
        requestActiveState: RequestActiveState?
    ) {
        AppLog.infoWithTag(TAG, "playVoice, pet = ${pet.name}")
        val record = getCurrentUserRecord()
        if (!pet.hasTracker()) {
            return
        }
        val isSwitch = !pet.isLongBatteryLifeMode
        pet.isVoiceRequesting = true
        trackDataRepository
            .playVoice(record, pet, audio)
            .let {
                if (!isSwitch) it.delay(1000L, TimeUnit.MILLISECONDS) else it
            }
            .observeOnMainThread()
            .subscribe(
                {
                    view.showPlayVoiceSuccess(pet, requestActiveState)
                    pet.isVoiceRequesting = false
                },
                {
                    pet.isVoiceRequesting = false
                    view.showPlayVoiceFail(pet, it)
                }
            )
            .also { add(it) }
    }

    override fun closeLiveCheckSwitch(
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        requestActiveState: RequestActiveState?,
        bleError: Throwable?
    ) {
        changeLiveTrackSwitch(pet, liveTrackSwitch, false, requestActiveState, bleError)
    }

    /**
     * Restarts the low GPS countdowns each time this is called, after the live checker has ensured
     * its scope.
     */
    override fun onStop() {
        liveCheckerHolder.ensureScope()
        startLowGpsCountDowns()
    }

    /**
     * Tries Bluetooth first. Any Bluetooth error falls back to the network playVoice, which then
     * owns resetting isVoiceRequesting and reporting success or failure.
     */
    override fun playVoiceByBleThenNetwork(
        pet: BasePetRecord,
        audio: AudioData,
        requestActiveState: RequestActiveState?,
    ) {
        AppLog.infoWithTag(
            TAG,
            "playVoiceByBlEThenNetwork, pet = ${pet.name}"
        )
        val record = AppUser.getCurrentUser()
        pet.isVoiceRequesting = true
        liveCheckerHolder.requestPawfitVoice(
            record,
            pet,
            audio.audioId.toInt(),
            callback = { e: Throwable? ->
                if (e == null) {
                    pet.isVoiceRequesting = false
                    view.showPlayVoiceSuccess(pet, requestActiveState)
                } else {
                    playVoice(pet, audio, requestActiveState)
                }
            }
        )
    }

    /**
     * Queries the location cache of every enabled pet with a tracker in one call. showErr only
     * controls whether a failure reaches the view, and success is always reported.
     */
    override fun queryAllLocationCache(showErr: Boolean) {
        val record = AppUser.getCurrentUser()
        val pets = record.allPets.filter {
            it.hasTracker() && it.isEnable
        }
        trackDataRepository.queryLocationCacheList(
            record, pets
        )
            .observeOnMainThread()
            .subscribe(
                {
                    view.showSuccess("queryLocationCacheSuccess")
                },
                {
                    if (showErr) {
                        view.showFail("queryLocationCacheFail", it.getErrorMessage())
                    }
                }
            )
            .also { add(it) }
    }

    /**
     * Same as queryAllLocationCache for a single pet, except that failures are always reported.
     */
    override fun refreshPetLocation(pet: BasePetRecord) {
        val record = AppUser.getCurrentUser()
        trackDataRepository.queryLocationCache(record, pet)
            .observeOnMainThread()
            .subscribe(
                {
                    view.showSuccess("queryLocationCacheSuccess")
                }, {
                    view.showFail("queryLocationCacheFail", it.getErrorMessage())
                }
            )
            .also { add(it) }
    }

    /**
     * Picks the pets with a tracker that supports Bluetooth and is out of location or in low GPS,
     * and maps each through QueryBluetoothLocationMapper, with the flatMap applied through
     * withCount with 4. Results and errors are discarded. An empty selection subscribes to
     * nothing.
     */
    override fun onBluetoothChanged(
        bluetoothListenerObservable: BluetoothListenerObservable,
        pets: List<BasePetRecord>
    ) {
        AppLog.debug("openBlueTooth start")
        val record = getCurrentUserRecord()
        val petNeedToLocation = pets
            .filter {
                it.hasTracker() && it.isSupportBluetooth() && (it.isOutOfLocation() || it.isLowGps())
            }
        if (petNeedToLocation.isNotEmpty()) {
            Observable
                .fromIterable(petNeedToLocation)
                .withCount(4) {
                    flatMap { pet ->
                        QueryBluetoothLocationMapper(this@TrackerLocationPresenter, record, bluetoothListenerObservable).invoke(pet)
                    }
                }
                .toList()
                .toObservable()
                .observeOnMainThread()
                .subscribe(
                    { },
                    { }
                )
                .also { add(it) }
        }
    }

    /**
     * Sends the network switch first with BleTransmittedException as bleError, then, for light or
     * speaker, repeats the switch over Bluetooth. The Bluetooth step runs only if the network call
     * succeeded or failed with a network error. Light takes precedence when both flags are set,
     * and with neither flag only the network switch is sent. Opening waits 10000 ms before the
     * Bluetooth request; closing sends it at once, since changeLiveTrackSwitch invokes the
     * callback before the network call.
     */
    override fun switchLiveCheckSwitchByBleThenNetwork(
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        isOpen: Boolean,
        requestActiveState: RequestActiveState?,
    ) {
        AppLog.infoWithTag(
            TAG,
            "switchLiveCheckSwitchByBleThenNetwork, pet = ${pet.name}, liveTrackSwitch = $liveTrackSwitch, isOpen = $isOpen"
        )
        val record = AppUser.getCurrentUser()

        //若是关灯扬声器，则不需要延迟。
        val delay = if (isOpen) {
            10000L
        } else {
            0L
        }

        if (liveTrackSwitch.light) {
            changeLiveTrackSwitch(
                pet,
                liveTrackSwitch,
                isOpen,
                requestActiveState,
                bleError = BleTransmittedException(),
                callback = { e: Throwable? ->
                    if (e == null || RetrofitCreator.isNetworkError(e)) {
                        liveCheckerHolder.requestLight(
                            record,
                            pet,
                            isOpen,
                            true,
                            delay,
                            callback = { e1: Throwable? ->
                                if (e1 != null) {
                                    // A Bluetooth failure ends the light request without leaving
                                    // it waiting, which cancels its timeout, and shows the
                                    // function in the requested state.
                                    setRequestingOfType(pet, 2, false)
                                    setWaitingOfType(pet, 2, isOpen, false)
                                    view.showFunctionState(pet, 2, isOpen)
                                }
                            }
                        )
                    }
                }
            )


        } else if (liveTrackSwitch.speaker) {
            changeLiveTrackSwitch(
                pet,
                liveTrackSwitch,
                isOpen,
                requestActiveState,
                bleError = BleTransmittedException(),
                callback = { e: Throwable? ->
                    if (e == null || RetrofitCreator.isNetworkError(e)) {
                        liveCheckerHolder.requestSpeaker(
                            record,
                            pet,
                            isOpen,
                            true,
                            delay,
                            callback = { e1: Throwable? ->
                                if (e1 != null) {
                                    // Same reset as for light, applied to the speaker type 1.
                                    setRequestingOfType(pet, 1, false)
                                    setWaitingOfType(pet, 1, isOpen, false)
                                    view.showFunctionState(pet, 1, isOpen)
                                }
                            }
                        )
                    }
                }
            )
        } else {
            changeLiveTrackSwitch(pet, liveTrackSwitch, isOpen, requestActiveState)
        }
    }

    /**
     * Persists the confirmed switch through the repository before applying it to the pet's flags,
     * timeouts and view. A null response or a tracker id that no pet matches is ignored.
     */
    @SuppressLint("SwitchIntDef")
    override fun onSwitchResponse(response: FireBaseSwitchResponse?, type: Int, isOpen: Boolean) {
        if (response == null) return
        val trackId = response.trackId
        val record = AppUser.getCurrentUser()
        val pet = record.getBasePetByTid(trackId) ?: return

        trackDataRepository.setLiveTrackOpen(record, pet, LiveTrackSwitch.forType(type), isOpen)
        onTrackerFunctionChanged(trackId, type, isOpen)
    }

    companion object {
        const val TAG = "TrackerFunctionsTag"
    }
}

/** The presenter's view, for the helper classes that ask for it as a getter. */
fun TrackerLocationPresenter.getView(): TrackerLocationContract.IView = view

/** The presenter's tracker repository, for the helper classes that ask for it as a getter. */
fun TrackerLocationPresenter.getTrackDataRepository(): TrackDataRepository = trackDataRepository
