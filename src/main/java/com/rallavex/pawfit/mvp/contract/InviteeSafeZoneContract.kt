/*
 * Defines the contract for an invitee's safe zone: the presenter queries by an oid or refreshes
 * without one, and two outcome strings name success and failure.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView

interface InviteeSafeZoneContract {

    interface IView : ShowStatusView

    interface Presenter : BaseSimplePresenter {
        fun queryInviteeSafeZone(oid: Long)
        fun refreshInviteeSafeZone()
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val queryInviteeSafeZoneSuccess = "QueryInviteeSafeZoneSuccess"
        const val queryInviteeSafeZoneFail = "QueryInviteeSafeZoneFail"
    }
}
