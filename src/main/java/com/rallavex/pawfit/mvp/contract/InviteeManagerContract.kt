/*
 * Defines the contract for managing invitees and shared pets. The presenter removes sharing,
 * renames invitees and handles an unbound tracker. The view's status and dialog members carry
 * defaults, so implementers override only what they need.
 */
package com.rallavex.pawfit.mvp.contract

import android.app.Dialog
import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface InviteeManagerContract {

    // Status and dialog callbacks are no-ops by default for this contract
    interface IView : ShowStatusView, ILoadingDialogView {
        override fun showSuccess(tag: String, msg: String?) {}

        /**
         * Both dialog members return null by default, so callers must accept a null Dialog.
         */
        override fun showLoadingDialog(title: String?, msg: String?): Dialog? = null

        override fun showFail(tag: String, msg: String?) {}

        override fun hideLoadingDialog(): Dialog? = null
    }

    interface Presenter : BaseSimplePresenter {
        fun removeSharing(pet: PetRecord, invitee: InviteeRecord, notify: Boolean)
        fun removeInviteePet(pet: InviteePetRecord, notify: Boolean)
        fun renameInvitee(invitee: InviteeRecord, name: String)
        /**
         * The success and failure callbacks default to null, so a call may pass only the pid.
         */
        fun removeSharingFromLocal(pid: Long, onSuccess: (() -> Unit)? = null, onFail: ((Throwable) -> Unit)? = null)

        /**
         * The owner unbound the tracker of an invitee pet: the local invitee pet drops it.
         */
        fun handleTrackerUnbound(tid: Long)
    }

    interface View : BaseSimpleView<Presenter>, IView

    /**
     * Outcome strings for removing an invitee.
     */
    companion object {
        const val removeInviteeSuccess = "RemoveInviteeSuccess"
        const val removeInviteeFail = "RemoveInviteeFail"
    }
}
