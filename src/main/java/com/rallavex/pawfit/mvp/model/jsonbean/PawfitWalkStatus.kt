/*
 * Holds the user's walk state: the current and previous walk record, the walk history and the pets
 * chosen for walking, kept sorted and changed under a lock on that list. startWalk ties each
 * walking pet's walkExtras either to the phone's last location or to its tracker's property
 * changes, and keeps the listeners and Rx disposables so a later startWalk or stopWalk can detach
 * them. stopWalk turns the record's pets into report pets, moves the record to lastRecord and
 * rebuilds the selection through reloadSelectedPets. reloadSelectedPets rebuilds the selection
 * from the user's saved walk choices and snapshots them; syncSelectedPets prunes the selection and
 * adds only saved choices missing from that snapshot. Every selection change fires
 * CHANGE_SELECT_KEY through changeSupport.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeListener
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.ext.findPetByIdentity
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.isStarted
import com.rallavex.pawfit.ext.toLocationData
import com.rallavex.pawfit.ext.toWalkReportPets
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.UserWalkSelectedPetRecord
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class PawfitWalkStatus (
    private val user: UserRecord
) {

    companion object {

        const val CHANGE_SELECT_KEY = "ChangeSelect"

        /**
         * Sorts by typeRank from high to low, because rank1 comes from o2 and rank2 from o1: a
         * PetRecord (2) before an InviteePetRecord (1) gives 1 - 2 = -1, so o1 goes first. Pets of
         * equal rank fall back to ascending pid.
         */
        private fun comparePets(
            status: PawfitWalkStatus,
            o1: IWalkPet,
            o2: IWalkPet
        ): Int {
            val rank1 = status.typeRank(o2)
            val rank2 = status.typeRank(o1)
            val diff = rank1 - rank2
            return if (diff == 0) {
                o1.pid.compareTo(o2.pid)
            } else diff
        }

    }

    /**
     * 当前遛狗
     */
    var walkRecord: PawfitWalkRecord? = null
        set(value) {
            field = value
            AppLog.debug("pawfitWalkRecord = $value")
        }

    /**
     * 上一次遛狗
     */
    var lastRecord: PawfitWalkRecord? = null

    /**
     * Both startWalk and stopWalk reset this to false.
     */
    var isLocating: Boolean = false

    /**
     * 待处理
     */
    var pendingCount: Int = 0

    /**
     * 遛狗历史
     */
    val history: MutableList<PawfitWalkRecord> = ArrayList()

    /**
     * The listener that startWalk attached to each tracker's extras, kept so it can be removed on
     * the next startWalk or on stopWalk.
     */
    private val listeners = HashMap<TrackerExtras, FieldChangeListener>()

    /**
     * Rx subscriptions made by the tracker listeners during one walk; they are disposed before a
     * new start and on stop.
     */
    private var disposables: IDisposables? = null

    /**
     * 上次同步时的遛狗选择记录
     */
    private val walkSelections: MutableList<UserWalkSelectedPetRecord> = ArrayList()

    /**
     * The getter locks only while returning the reference, so a caller's iteration runs outside
     * the lock; the mutators below take the same lock for their changes.
     */
    val selectedPets: MutableList<IWalkPet> = ArrayList()
        get() {
            synchronized(field) {
                return field
            }
        }

    var selectedPet: IWalkPet? = null

    /**
     * Every selection mutator fires CHANGE_SELECT_KEY with old value false and new value true,
     * whether or not the list changed.
     */
    val changeSupport = ChangeSupportOwner(this)

    /**
     * Returns at once without a current walkRecord. With queryLast true, no current phone or
     * tracker position is copied into the pets' locations at start.
     */
    fun startWalk(queryLast: Boolean = false) {
        val record = this.walkRecord ?: return
        val pets = record.pets
        // The previous walk's subscriptions and tracker listeners are dropped first, so calling
        // startWalk again does not stack a second listener on the same tracker.
        disposables?.dispose()
        listeners.forEach {
            it.key.removePropertyChangeListener(it.value)
        }
        listeners.clear()
        // 开始遛狗已超过30秒
        isLongWalk = System.currentTimeMillis() - record.startTime > 30000L
        isLocating = false
        val newDisposable = IDisposablesImpl()
        pets.forEach { pet ->
            val walkExtras = pet.walkExtras
            walkExtras.lastNiceLocationReceiveTime = System.currentTimeMillis()
            if (walkExtras.isUseMobile) {
                //手机
                val location = getApp().lastDeviceLocation
                if (location != null && !queryLast) {
                    walkExtras.location = LocationData(
                        location.latLng,
                        location.accuracy.toDouble(),
                        System.currentTimeMillis()
                    )
                }
            } else {
                // 查找绑定该设备的宠物
                val mvpPet =
                    user.allPets.firstOrNull { it.deviceId == walkExtras.deviceId }
                val trackerExtras = mvpPet?.trackerExtras
                // 有远程实体就交给远程实体去通知位置变化
                if (trackerExtras != null) {
                    val listener = FieldChangeRxListener()
                    // Each location change is applied on the UI thread; the good-location time
                    // refreshes only for Bluetooth, GPS or Wi-Fi fixes, hasLocated and online are
                    // set only for non-cached fixes, and the location itself is copied in every
                    // case.
                    listener.addRxListener("Location") { observable ->
                        observable.runRxUIThread {
                            if (trackerExtras.isBluetoothLocation || trackerExtras.isGpsLocation || trackerExtras.isWiFiLocation) {
                                walkExtras.lastNiceLocationReceiveTime =
                                    System.currentTimeMillis()
                            }
                            if (!trackerExtras.isCacheLocation) {
                                walkExtras.hasLocated = true
                                walkExtras.online = true
                            }
                            walkExtras.location = trackerExtras.toLocationData()
                        }.let(newDisposable::add)
                    }
                    listener.addRxListener("isOnline") { observable ->
                        observable.runRxUIThread {
                            walkExtras.online = trackerExtras.isOnline
                        }.let(newDisposable::add)
                    }
                    trackerExtras.addPropertyChangeListener(listener)
                    listeners[trackerExtras] = listener
                    // 非查询上次位置时，直接使用追踪器当前位置
                    if (!queryLast) {
                        walkExtras.location = trackerExtras.toLocationData()
                    }
                } else {
                    // 没有远程实体，标记为不在线
                    walkExtras.online = false
                }
            }
        }
        this.disposables = newDisposable
    }

    /**
     * isLongWalk and isLocating are reset even when there is no walk record to stop.
     */
    fun stopWalk() {
        AppLog.debugDefaultTag("stopWalk started")
        isLongWalk = false
        isLocating = false
        val record = this.walkRecord ?: return
        // Reports are taken from the pets before their walkExtras are cleared, and then replace
        // record.pets, so lastRecord holds the report pets.
        val reports = record.toWalkReportPets()
        val pets = record.pets
        disposables?.dispose()
        disposables = null
        pets.forEach {
            it.walkExtras.clear()
        }
        this.lastRecord = record
        record.pets = reports
        this.walkRecord = null
        listeners.forEach {
            it.key.removePropertyChangeListener(it.value)
        }
        listeners.clear()
        // After a walk ends, the selection is rebuilt from the user's saved choices.
        reloadSelectedPets()
        AppLog.debugDefaultTag("stopWalk finish ${this.lastRecord == null}")
    }

    private fun typeRank(pet: IWalkPet): Int {
        return when (pet) {
            is PetRecord -> {
                2
            }

            is InviteePetRecord -> {
                1
            }

            else -> {
                0
            }
        }
    }

    /**
     * Called only from inside the selectedPets lock by addPet, addPets and setSelectedPets.
     */
    private fun sortPets() {
        selectedPets.sortWith { p0, p1 -> comparePets(this, p0!!, p1!!) }
    }

    fun setHistory(newHistory: List<PawfitWalkRecord>) {
        // The identity check matters: passing history itself would otherwise clear it before
        // addAll, leaving it empty.
        if (this.history !== newHistory) {
            this.history.clear()
            this.history.addAll(newHistory)
        }
    }

    fun addPet(pet: IWalkPet) {
        synchronized(selectedPets) {
            selectedPets.add(pet)
            sortPets()
        }
        changeSupport.firePropertyChange(CHANGE_SELECT_KEY, false, true)
    }

    /**
     * No re-sort is needed since removal keeps order; the change is fired even if the pet was not
     * in the list.
     */
    fun removePet(pet: IWalkPet?) {
        synchronized(selectedPets) {
            selectedPets.remove(pet)
        }
        changeSupport.firePropertyChange(CHANGE_SELECT_KEY, false, true)
    }

    fun clearPets() {
        synchronized(selectedPets) {
            selectedPets.clear()
        }
        changeSupport.firePropertyChange(CHANGE_SELECT_KEY, false, true)
    }

    fun addPets(pet: Collection<IWalkPet>) {
        synchronized(selectedPets) {
            selectedPets.addAll(pet)
            sortPets()
        }
        changeSupport.firePropertyChange(CHANGE_SELECT_KEY, false, true)
    }

    fun setSelectedPets(newValue: List<IWalkPet>) {
        synchronized(selectedPets) {
            // Same identity guard as setHistory; sorting the given pets means callers need not
            // pass them ordered.
            if (newValue !== selectedPets) {
                selectedPets.clear()
                selectedPets.addAll(newValue)
                sortPets()
            }
        }
        changeSupport.firePropertyChange(CHANGE_SELECT_KEY, false, true)
    }

    fun isWalking(): Boolean {
        // True if the current record has started, or if the newest history entry has; an empty
        // history gives false.
        return walkRecord?.isStarted == true || history.getOrNull(0)?.isStarted == true
    }

    /**
     * 重新加载已选遛狗者
     */
    fun reloadSelectedPets() {
        // Snapshot of the saved choices; syncSelectedPets treats only pids missing from it as new.
        walkSelections.clear()
        walkSelections.addAll(user.userWalkSelectedPetRecords)
        // A user who has never walked gets every own pet with an enabled tracker, and the saved
        // choices are ignored.
        if(!user.isHasUseWalk) {
            //未使用过遛狗，直接选中所有启用追踪器的宠物
            setSelectedPets(user.pets.filter(PetRecord::hasEnableTracker))
            return
        }
        val list = ArrayList<IWalkPet>()
        val myPets = this.user.allPets
        val familyPets = this.user.familyFriends.flatMap { it.pets }
        val otherPets = this.user.otherFriends.flatMap { it.pets }

        // tmpDone keeps the first record per pid; tmpDevice lets each device be claimed by one pet
        // only.
        val tmpDone = HashSet<Long>()
        val tmpDevice = HashSet<String>()

        user.userWalkSelectedPetRecords.forEach { input: UserWalkSelectedPetRecord ->
            //遍历每一个记录
            if(tmpDone.contains(input.pid)) {
                //不允许重复添加
                return@forEach
            }
            tmpDone.add(input.pid)
            // SELF looks in all the user's own pets, FAMILY in family friends' pets, and any other
            // category in other friends' pets.
            val target: IWalkPet? = when {
                input.category == "SELF" -> {
                    myPets.firstOrNull { it.pid == input.pid }
                }
                input.category == "FAMILY" -> {
                    familyPets.firstOrNull { it.pid == input.pid }
                }
                else -> {
                    otherPets.firstOrNull { it.pid == input.pid }
                }
            }
            val isFamily = input.category == "FAMILY"
            if (target != null) {
                val deviceId = input.deviceId
                // A usable device wins over phone location, even if it was already claimed:
                // records A and B both on device X add only A with tempDevice X, and B is then
                // skipped rather than tried with the phone. A blank or unusable device falls
                // through to the useMobile check, and a pet with neither is left out.
                if (!deviceId.isNullOrBlank()) {
                    //设备号不为空，校验设备是否可用
                    val canTrack = if (isFamily) {
                        // Family pets are checked with getBasePetByIdentity, all others with
                        // findPetByIdentity.
                        user.getBasePetByIdentity(deviceId) != null
                    }else{
                        user.findPetByIdentity(deviceId) != null
                    }
                    if(canTrack) {
                        //设备可用，同一设备只添加一次
                        if(!tmpDevice.contains(deviceId)) {
                            list.add(target)
                            tmpDevice.add(deviceId)
                            target.walkExtras.tempDevice = deviceId
                        }
                        return@forEach
                    }
                }
                if (input.useMobile) {
                    //使用手机定位
                    target.walkExtras.tempUseMobile = true
                    list.add(target)
                    return@forEach
                }
            }

        }
        setSelectedPets(list)
    }

    /**
     * 同步已选遛狗者
     */
    fun syncSelectedPets() {
        // Both maps are keyed by pid, so a later record with the same pid replaces an earlier one.
        val userSelectionMap = HashMap<Long, UserWalkSelectedPetRecord>()
        val imutableSelectionMap = HashMap<Long, UserWalkSelectedPetRecord>()
        val tmpDone = HashSet<Long>()
        // 用户的遛狗记录
        user.userWalkSelectedPetRecords.forEach {
            userSelectionMap[it.pid] = it
        }
        // 上次同步时的遛狗选择记录
        walkSelections.forEach {
            imutableSelectionMap[it.pid] = it
        }
        /**
         * 同步规则：
         *  1.遍历当前已选宠物，剔除已不可见或设备不可用的宠物
         *  2.从用户的遛狗记录中找出新增且未处理过的记录
         *  3.仅自己的宠物且启用了追踪器时补充到列表
         * 最后整理对象列表
         */
        val newWalkPets = ArrayList<IWalkPet>()
        // Family pets stay visible if an invitee pet or a family friend has the pid, others if
        // another friend has it; own pets always pass.
        selectedPets.forEach { pet ->
            val verify = when (pet.getCategory()) {
                WalkPetCategory.FAMILY -> {
                    val invitee = user.getInviteePetById(pet.pid)
                    invitee != null || user.familyFriends.any { f -> f.pets.any { it.pid == pet.pid } }
                }
                WalkPetCategory.OTHERS -> {
                    user.otherFriends.any { f -> f.pets.any { it.pid == pet.pid } }
                }
                else -> {
                    true
                }
            }
            if (!verify) {
                return@forEach
            }
            if (pet.walkExtras.isUseMobile) {
                newWalkPets.add(pet)
            } else {
                val identity = pet.walkExtras.deviceId
                // A tracker pet stays only while its non-blank deviceId still resolves to a pet.
                if (!identity.isNullOrBlank() && user.getBasePetByIdentity(identity) != null) {
                    newWalkPets.add(pet)
                }
            }
            // A pid is marked done even if dropped for its device, so step 2 cannot add it back.
            tmpDone.add(pet.pid)
        }
        //②，③
        userSelectionMap.forEach { (pid, record) ->
            if (imutableSelectionMap[pid] != null) {
                //是重复的，跳过
                return@forEach
            }
            // A pid counts as new only if it is missing from the snapshot and was not already
            // selected; e.g. a new SELF record for pid 7 is added if pet 7 exists and has an
            // enabled tracker.
            if (tmpDone.contains(pid)) {
                //也是重复的，跳过
                return@forEach
            }
            //不是重复的，仅处理自己的宠物
            if (record.category == "SELF") {
                //启用了追踪器的宠物加入列表
                val pet = user.getPetsById(pid)
                if (pet != null && pet.hasEnableTracker()) {
                    newWalkPets.add(pet)
                }
                return@forEach
            }
        }
        setSelectedPets(newWalkPets)
        // The snapshot is refreshed after applying, so the next sync treats today's saved choices
        // as already seen.
        walkSelections.clear()
        walkSelections.addAll(user.userWalkSelectedPetRecords)
    }

    /**
     * Set by startWalk from the walk's age and cleared by stopWalk.
     */
    var isLongWalk: Boolean = false

}
