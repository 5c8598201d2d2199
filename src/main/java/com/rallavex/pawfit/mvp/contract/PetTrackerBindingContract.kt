/*
 * Declares binding a tracker to a PetRecord by identity, unbinding it, looking up its TrackerType
 * and querying its power by identity. The presenter offers plain, callback-based and call-prefixed
 * variants of bind, as well as plain and call-prefixed variants of unbind. The plain unbindTracker
 * takes an isAuto flag, and the companion declares separate auto-unbind keys next to the
 * call-prefixed ones. The view receives tracker ids on bind and unbind success, a restore flag and
 * a power value.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PetTrackerBindingContract {
    interface Presenter : BaseSimplePresenter {

        /**
         * 绑定追踪器
         */
        fun bindTracker(pet: PetRecord, identity: String)

        /**
         * 解绑当前追踪器
         */
        fun unbindTracker(pet: PetRecord, isAuto: Boolean)

        /**
         * Both TrackerType and the error are nullable in the callback, so the caller must check
         * each rather than assume exactly one is set.
         */
        fun bindTrackerWithCallback(
            pet: PetRecord,
            identity: String,
            callback: (type: TrackerType?, error: Throwable?) -> Unit
        )

        /**
         * The call-prefixed bind takes no callback or flag, and its declared outcomes include
         * callBindSuccessAlready alongside plain success and failure.
         */
        fun callBindTracker(pet: PetRecord, identity: String)

        fun callUnbindTracker(pet: PetRecord)

        /**
         * Looks the tracker up; a tracker on this user's pet counts as owned.
         */
        fun queryTrackerType(
            pet: PetRecord,
            identity: String,
            callback: (TrackerType?, Throwable?) -> Unit
        )

        /**
         * This method takes only the pet, with no identity or callback.
         */
        fun markTrackerBaseSettingSuccess(pet: PetRecord)

        fun startQueryTrackerPowerByIdentity(pet: PetRecord, identity: String)

    }

    interface IView : ILoadingDialogView, ShowStatusView {

        fun showBindSuccess(tid: Long)

        fun showUnbindSuccess(tid: Long)

        fun showRestoreState(restore: Boolean)

        /**
         * The power value arrives as a Long with no unit or range declared here.
         */
        fun showPower(power: Long)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val callBindSuccess = "CallBindSuccess"

        const val callBindSuccessAlready = "CallBindSuccessAlready"

        const val callBindFail = "CallBindFail"

        const val callUnbindSuccess = "CallUnbindSuccess"

        const val callUnbindFail = "CallUnbindFail"

        const val callAutoUnbindSuccess = "CallAutoUnbindSuccess"

        const val callAutoUnbindFail = "CallAutoUnbindFail"
    }
}
