/*
 * Sends a sharing request with the given token for the current AppUser through UserDataRepository
 * and reports the result to the view. The loading dialog is shown before the call and dismissed in
 * both callbacks. After that, the success callback calls showSuccess and the error callback calls
 * showFail, each with a fixed tag. The subscription is passed to add on the IDisposables delegate,
 * so the presenter keeps it with its other subscriptions.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.contract.RequestSharingContract.IView
import com.rallavex.pawfit.mvp.contract.RequestSharingContract.Presenter
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository

class RequestSharingPresenter(
    private val view: IView,
    private val userDataRepository: UserDataRepository
) : Presenter, IDisposables by IDisposablesImpl() {
    override fun requestSharing(token: String) {
        val currentUser = AppUser.currentUser()
        view.showLoadingDialog(getString(R.string.msg_requesting))
        userDataRepository.requestSharing(currentUser, token)
            .observeOnMainThread()
            .subscribe(
                {
                    view.dismissLoadingDialog()
                    view.showSuccess("RequestSharingSuccess")
                },
                {
                    view.dismissLoadingDialog()
                    view.showFail(
                        "RequestSharingFail",
                        when (it) {
                            is JsonResponse.Error ->
                                when (it.code) {
                                    // A JsonResponse.Error with code 122 shows the
                                    // pet_share_out_size string instead of the server's message.
                                    // Any other Error code, and any other throwable, falls back to
                                    // getErrorMessage.
                                    122 -> getString(R.string.pet_share_out_size)
                                    else -> it.getErrorMessage()
                                }
                            else -> it.getErrorMessage()
                        }
                    )
                }
            )
            .also { add(it) }
    }

}
