/*
 * Loads safe zones for the owners of the current user's invitee pets, using the user's invitee
 * safe-zone cache to skip queries. queryInviteeSafeZone handles one owner and skips the query
 * while that owner's cache entry has not expired. refreshInviteeSafeZone queries every owner whose
 * cache is empty. Both report the same success key to the view.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.withCount
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.InviteeSafeZoneContract
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable

class InviteeSafeZonePresenter(
    private val view: InviteeSafeZoneContract.IView,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : InviteeSafeZoneContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun queryInviteeSafeZone(oid: Long) {
        val user = AppUser.getUser()
        // An unexpired entry still sends the same success key, so the view reacts the same way
        // whether or not a query ran.
        if (user.inviteeSafeZoneManager.isCacheExpired(oid)) {
            val subscription = safeZoneDataRepository.querySafeZonesByUser(user, oid)
                .observeOnMainThread().subscribe(
                    { view.showSuccess("QueryInviteeSafeZoneSuccess") },
                    { t -> view.showFail("QueryInviteeSafeZoneFail", t.getErrorMessage()) }
                )
            add(subscription)
        }
        else {
            view.showSuccess("QueryInviteeSafeZoneSuccess")
        }
    }

    override fun refreshInviteeSafeZone() {
        val user = AppUser.getUser() ?: return
        val cachedManager = user.inviteeSafeZoneManager
        val pets = user.inviteePets
        // The set drops duplicate owners, and only owners with an empty cache remain; pets with
        // oids 7, 7 and 9, where 9 is cached, yield one query for 7.
        val oids = pets.map { it.oid }
            .toSet()
            .filter { cachedManager.isCacheEmpty(it) }

        // A failing owner yields an empty list so the other owners still load
        val subscription = Observable.fromIterable(oids)
            .withCount(4) {
                flatMap { oid ->
                    safeZoneDataRepository.querySafeZonesByUser(user, oid)
                        .onErrorResumeNext(Observable.just(emptyList()))
                }
            }
            .toList()
            .observeOnMainThread()
            .subscribe(
                { view.showSuccess("QueryInviteeSafeZoneSuccess") },
                { },
            )
        add(subscription)
    }

}
