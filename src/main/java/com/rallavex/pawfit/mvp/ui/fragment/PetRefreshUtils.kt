/*
 * Builds the pet list for a pet-selection screen from the current AppUser and tells an
 * OnPetSelectedRefreshListener whether the list or the selection changed. recheckStatus filters
 * the user's pets by the constructor flags and can put an all-pets entry first. With sortSeq it
 * orders them by the user's sort list. It then compares the result with the snapshot kept in
 * status and calls the listener, and finally overwrites that snapshot. It runs on direct refresh
 * calls and on property changes of "pets" or "invitee_tracker", but changes are only received
 * between onHiddenChanged(false) and onHiddenChanged(true).
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.base.ext.runRxUIThread
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityFragmentStatus
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ProfilePetCompare
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.OnPetSelectedRefreshListener
import io.reactivex.Observable
import java.beans.PropertyChangeEvent

class PetRefreshUtils(
    private val showDisablePet: Boolean,
    private val showAll: Boolean = false,
    private val showNotTrackerPet: Boolean = false,
    private val sortSeq: Boolean = false,
    private val refreshUserHasAnyPet: Boolean = false,
    private val showHasBindPet: Boolean = false,
) {

    /**
     * Tracks whether the user's pet list was non-empty at the last check, so a change in that
     * state can force a change notification when refreshUserHasAnyPet is set.
     */
    private var hasPets = false
    /**
     * Snapshot of the last reported list and selection, which the next recheck is compared
     * against.
     */
    private var status = ActivityFragmentStatus()
    private val fieldChangeListener = FieldChangeRxListener()
    private var listener: OnPetSelectedRefreshListener? = null
    /**
     * Holds the subscriptions to property changes; it is disposed on hide and replaced on show.
     */
    private var subscriptioner = Subscriptioner()
    private var selectedIndex = 0
    /**
     * Makes the first recheck always count as a change, so the listener first gets onPetsChanged.
     */
    private var firstLoad = true

    init {
        // Each change to one of these user fields triggers a full recheck on the UI thread.
        fieldChangeListener.addRxListenerForFields(
            arrayOf("pets", "invitee_tracker")
        ) { observable -> subscribeChanges(observable) }
    }

    private val user: UserRecord
        get() = AppUser.getInstance()

    private fun subscribeChanges(observable: Observable<PropertyChangeEvent>) {
        val disposable = observable.runRxUIThread { recheckStatus() }
        subscriptioner.add(disposable)
    }

    private fun recheckStatus() {
        val result = java.util.ArrayList<BasePetRecord>()
        // Bound pets are included by tracker or bind alone and skip the enable check. Otherwise
        // showNotTrackerPet lets pets without a tracker through, and showDisablePet lets disabled
        // pets through.
        val pets = if (showHasBindPet) {
            user.allPets
                .asSequence()
                .filter { it.hasTracker() || it.hasBind() }
                .toList()
        } else {
            user.allPets
                .asSequence()
                .filter { showNotTrackerPet || it.hasTracker() }
                .filter { showDisablePet || it.hasTracker() && it.isEnable }
                .toList()
        }
        // The all-pets entry is only added when at least two pets remain, and it shifts every
        // selected index by one.
        if (showAll && pets.size > 1) {
            result.add(PetRecord.petOfAllRecords())
        }

        var isAdd = false
        // With sortSeq, pets follow the user's sort list and then unlisted pets follow in
        // ProfilePetCompare order. For example, sort list [5, 3] and pets 3, 5, 7 give 5, 3, 7
        // with isAdd true. Pids in the sort list that have no pet are skipped.
        if (!sortSeq) {
            result.addAll(pets)
        } else {
            val sortPets = pets.sortedWith(ProfilePetCompare)
            user.getPetSortList().forEach { pid ->
                val find = pets.firstOrNull { it.getPid() == pid }
                if (find != null) {
                    result.add(find)
                }
            }
            sortPets.forEach {
                val has = user.getPetSortList().contains(it.getPid())
                if (!has) {
                    result.add(it)
                    isAdd = true
                }
            }
        }
        var isPetsChange = false
        if (refreshUserHasAnyPet) {
            val hasAnyPet = user.getPets().isNotEmpty()
            if (hasPets != hasAnyPet) {
                hasPets = hasAnyPet
                isPetsChange = true
            }
        }

        val isPetChanged = !status.matchesPetsByPid(result) || firstLoad || isPetsChange
        // A newly appended pet becomes current; otherwise fall back to the first pet if the current one is gone
        if (isPetChanged && sortSeq && !firstLoad && result.isNotEmpty()){
            if (isAdd){
                user.currentPetId = result.last().getPid()
            }else{
                if (result.none { it.pid == user.currentPetId }){
                    user.currentPetId = result.first().pid
                }
            }
        }

        val index = result.indexOfFirst { it.getPid() == user.currentPetId }
        // With no current pet and no all-pets entry, or a current pid not in the list, the
        // selection falls back to index 0.
        selectedIndex = if (user.getCurrentPetId() == -1L && !showAll) {
            0
        } else if (index == -1) {
            0
        } else {
            index
        }

        // An unchanged list with the same selected pid only needs a light refresh, and anything
        // else sends the full list.
        if (status.selectedPid == user.currentPetId && !isPetChanged) {
            listener?.onPetRefresh()
        } else {
            listener?.onPetsChanged(result, isPetChanged, selectedIndex)
        }
        // The snapshot is written after notifying, so the listener is never compared against its
        // own update. Only PetRecord entries record their tracker by pid.
        status.pets = result
        status.trackers.clear()
        result.forEach {
            if (it is PetRecord) {
                status.trackers[it.pid] = it.tracker
            }
        }
        status.stateVersion = selectedIndex
        status.selectedPid = user.currentPetId
        firstLoad = false
    }

    fun refresh() {
        recheckStatus()
    }

    fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Rechecks first so the list is current, then needs a fresh Subscriptioner because the
            // previous one was disposed on hide.
            recheckStatus()
            subscriptioner = Subscriptioner()
            user.addPropertyChangeListener(fieldChangeListener)
        } else {
            user.removePropertyChangeListener(fieldChangeListener)
            subscriptioner.dispose()
        }
    }

    public fun getSelectedIndex(): Int {
        return this.selectedIndex
    }

    public fun setSelectedIndex(selectedIndex: Int): Unit {
        // The value holds only until the next recheck recomputes it.
        this.selectedIndex = selectedIndex
    }

    fun getListener(): OnPetSelectedRefreshListener? {
        return this.listener
    }

    fun setListener(listener: OnPetSelectedRefreshListener?) {
        this.listener = listener
    }

    companion object {
        const val TAG = "BaseMainPetRefresh"
    }
}
