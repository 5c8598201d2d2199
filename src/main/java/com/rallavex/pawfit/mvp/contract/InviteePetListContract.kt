/*
 * Defines a contract whose presenter refreshes invitee pets with optional success and failure
 * callbacks. The view adds no members of its own.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface InviteePetListContract {

    interface IView

    interface Presenter : BaseSimplePresenter {
        fun refreshInviteePets(onSuccess: (() -> Unit)? = null, onFail: ((Throwable) -> Unit)? = null)
    }

    interface View : BaseSimpleView<InviteePetListContract.Presenter>, IView
}
