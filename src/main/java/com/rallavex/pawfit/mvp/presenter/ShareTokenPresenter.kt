/*
 * Fetches a share token for a pet and hands it to the view. The token request is zipped with an
 * invitee request, so no result is reported until both have emitted. The zipper drops the invitee
 * list, and invitee errors are replaced by an empty list, so only token failures reach the error
 * path.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.contract.ShareTokenContract
import com.rallavex.pawfit.mvp.model.jsonbean.ShareToken
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class ShareTokenPresenter(
    private val view: ShareTokenContract.IView,
    private val petDataRepository: PetDataRepository
) : ShareTokenContract.Presenter, IDisposables by IDisposablesImpl() {


    override fun createShareToken(pet: PetRecord) {
        val user = AppUser.getUser()
        val shareTokenObservable = petDataRepository.getShareToken(user, pet)
        // Invitees already cached for this pet are not fetched again
        val inviteeObservable =
            if (user.petInviteeCache.isCached(pet.pid)) Observable.just(listOf())
            else petDataRepository.getInviteeOfPet(user, pet)
                .onErrorResumeNext(Observable.just(listOf()))
        view.showLoadingDialog(getString(R.string.msg_requesting))
        Observable.zip(
            shareTokenObservable,
            inviteeObservable,
            BiFunction<ShareToken, List<*>, ShareToken> { token, invitee -> token }).observeOnMainThread().subscribe({ record ->
                if (record.token.isNullOrEmpty()) {
                    view.showFail("CreateTokenFail", getString(R.string.error_send_request))
                } else {
                    view.showSuccess(
                        "CreateTokenSuccess",
                        record.token
                    )
                }
            }, {
                // Errors here come from the token request, because invitee errors were already
                // turned into an empty list upstream.
                view.showFail("CreateTokenFail", it.getErrorMessage())
        }).also { add(it) }
    }
}
