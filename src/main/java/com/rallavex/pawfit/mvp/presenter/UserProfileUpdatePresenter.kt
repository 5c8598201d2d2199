/*
 * Sends a map of setting changes for the current AppUser through UserDataRepository and reports
 * success or failure to the view. A loading dialog can be shown during the request; the
 * subscription is held through add.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository

class UserProfileUpdatePresenter(
    private val view: UserProfileUpdateContract.IView,
    private val userDataRepository: UserDataRepository
) : IDisposables by IDisposablesImpl(), UserProfileUpdateContract.Presenter {

    override fun updateUserProfile(values: HashMap<String, Any>, showDialog: Boolean) {
        // The current user is read at call time, so each update targets whoever is signed in when
        // it is called.
        val record = AppUser.currentUser()
        if (showDialog) {
            view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        }
        // showDialog is also passed to the repository, along with the record and values.
        add(
            userDataRepository.updateUserSetting(record, values, showDialog)
                .observeOnMainThread()
                .subscribe({
                    // Here the success message is shown before the dialog is dismissed, the
                    // reverse of the upload presenter's order.
                    view.showSuccess("updateSuccess")
                    if (showDialog) {
                        view.dismissLoadingDialog()
                    }
                }, {
                    view.showFail("updateFail", it.getErrorMessage())
                    if (showDialog) {
                        view.dismissLoadingDialog()
                    }
                })
        )
    }
}
