/*
 * Holds the view side of a pet-sharing request for a host screen. It passes presenter results to
 * the host through `Shower`. Loading-dialog calls go straight to the supplied dialog. The
 * presenter is resolved lazily with this holder as its view, on first use.
 */
package com.rallavex.pawfit.mvp.ui.module

import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.RequestSharingContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.value.ConstValue

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class RequestSharingModuleHolder(
    private val app: App,
    private val shower: Shower,
    private val loadingDialog: ILoadingDialogView,
) : RequestSharingContract.IView, ILoadingDialogView by loadingDialog {

    /**
     * Calling `destroy` before any other method still creates the presenter just to dispose it.
     */
    private val presenter by app.inject<RequestSharingContract.Presenter> { parametersOf(this) }

    private fun requestSharing() {
        presenter.start()
    }

    /**
     * The tag is ignored and only the message reaches the host.
     */
    override fun showFail(tag: String, msg: String?) {
        shower.showToast(msg)
    }

    fun onViewReady() {
    }

    override fun showSuccess(tag: String, msg: String?) {
        shower.onRequestSuccess()
    }

    fun sendSharingRequest(
        token: String
    ) {
        // The limit check runs before any request. For example, with a limit of 5 and 5 invitee
        // pets, the user gets a toast and the presenter is never called.
        if (AppUser.currentUser().inviteePets.size >= ConstValue.getPaidPetLimit()) {
            app.showToast(R.string.pet_share_out_size)
        } else {
            presenter.requestSharing(token)
        }
    }

    fun startSharing() {
        requestSharing()
    }

    /**
     * Ends the holder with its screen: the presenter's pending requests are disposed.
     */
    fun destroy() {
        presenter.dispose()
    }

    interface Shower {
        fun onRequestSuccess()

        fun showToast(msg: String?)
    }
}
