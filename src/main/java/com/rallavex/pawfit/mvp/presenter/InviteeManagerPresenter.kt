/*
 * Removes pet sharing, clears unbound trackers and renames invitees for an invitee management
 * screen. Each operation wraps a repository call in an Rx chain, moves to the main thread for UI
 * and user-state work, and passes its subscription to add from the delegated IDisposables. Both
 * remote removal paths set needToRefreshFriends on the shared AppUser, then reload walk friends on
 * the IO thread before reporting to the view. The local-only paths report through caller callbacks
 * or the log instead of the view.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.InviteeManagerContract
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository

class InviteeManagerPresenter(
    private val view : InviteeManagerContract.IView,
    private val userDataRepository: UserDataRepository,
    private val petDataRepository: PetDataRepository,
    private val pawfitWalkDataRepository: PawfitWalkDataRepository
) : InviteeManagerContract.Presenter , IDisposables by IDisposablesImpl() {
    override fun removeSharingFromLocal(
        pid: Long,
        onSuccess: (() -> Unit)?,
        onFail: ((Throwable) -> Unit)?
    ) {
        val user = AppUser.getInstance()
        // Unlike removeSharing, this removes the sharing locally only and shows no loading
        // dialog.
        petDataRepository.removePetSharing(user,pid, removeAll = false, toRemote = false)
            .observeOnMainThread()
            .subscribe({
                // Both callbacks are optional; when they are null the outcome is silently dropped.
                onSuccess?.invoke()
            },{
                onFail?.invoke(it)
            }).let { add(it) }
    }

    override fun handleTrackerUnbound(tid: Long) {
        val user = AppUser.getInstance()
        // Returns quietly when no invitee pet carries this tracker id; otherwise the match is
        // changed in place inside the shared list.
        val pet = user.inviteePets.firstOrNull { it.tid == tid } ?: return
        pet.tid = 0
        pet.identity = null
        pet.trackerExtras = null
        // The whole invitee pet list is saved, not just the changed pet; a save failure is only
        // logged and the in-memory changes stay.
        petDataRepository.saveInviteePets(user, user.inviteePets)
            .observeOnMainThread()
            .subscribe({}, { AppLog.errorWithTag("InviteeManagerPresenter", it.getErrorMessage()) })
            .let { add(it) }
    }

    override fun removeSharing(pet: PetRecord, invitee: InviteeRecord, notify: Boolean) {
        val user = AppUser.getInstance()
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        petDataRepository.removePetSharing(user, pet,invitee,notify)
            .observeOnMainThread()
            .doOnNext {
                // Set on the main thread before the friend reload, so the flag is raised even if
                // the reload later fails.
                user.needToRefreshFriends = true
            }
            .observeOnIo()
            .flatMap {
                // Reload the walk friends; fall back to empty lists on failure
                suspendToObservable {
                    pawfitWalkDataRepository.listFriends(user)
                }.onErrorReturnItem(emptyList<WalkFriendRecord>() to emptyList<WalkFriendRecord>())
            }
            .observeOnMainThread()
            .subscribe({
                // The reloaded friend lists are not used here; success is reported whenever
                // removal succeeded, because onErrorReturnItem turns reload errors into empty
                // lists.
                view.dismissLoadingDialog()
                view.showSuccess("RemoveInviteeSuccess")
            },{
                view.dismissLoadingDialog()
                view.showFail("RemoveInviteeFail",it.getErrorMessage())
            }).let { add(it) }
    }

    override fun removeInviteePet(pet: InviteePetRecord, notify: Boolean) {
        val user = AppUser.getInstance()
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        // Identifies the sharing by pet id alone, unlike removeSharing which takes the pet and
        // invitee records; the rest of the chain is the same as removeSharing's.
        petDataRepository.removePetSharing(user, pet.pid,notify, true)
            .observeOnMainThread()
            .doOnNext {
                user.needToRefreshFriends = true
            }
            .observeOnIo()
            .flatMap {
                // Reload the walk friends; fall back to empty lists on failure
                suspendToObservable {
                    pawfitWalkDataRepository.listFriends(user)
                }.onErrorReturnItem(emptyList<WalkFriendRecord>() to emptyList<WalkFriendRecord>())
            }
            .observeOnMainThread()
            .subscribe({
                view.dismissLoadingDialog()
                view.showSuccess("RemoveInviteeSuccess")
            },{
                view.dismissLoadingDialog()
                view.showFail("RemoveInviteeFail",it.getErrorMessage())
            }).let { add(it) }
    }

    override fun renameInvitee(invitee: InviteeRecord, name: String) {
        // Shows no loading dialog and reports no success; only failures reach the view, under
        // "RenameInviteeFail".
        userDataRepository.updateInviteeNickname(invitee,name)
            .observeOnMainThread()
            .subscribe({
            },{
                view.showFail("RenameInviteeFail",it.getErrorMessage())
            }).let { add(it) }
    }
}
