/*
 * Loads and creates the current user's billing items through the payment repository and hands the
 * results to the view on the main thread. Every method reads the current user record at call time
 * and chains repository Observables. Each subscription is added to the delegated disposables so
 * they can be released together. Listing first fetches the existing items, then creates items for
 * subscribable trackers that lack one, and then fetches the list again.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.BillingListContract
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import io.reactivex.Observable

class BillingListPresenter (
    private val view : BillingListContract.IView,
    private val paymentDataRepository : PaymentDataRepository
) : BillingListContract.Presenter,IDisposables by IDisposablesImpl() {

    override fun makeBillingItems(identity: String, callback: ((Throwable?) -> Unit)?) {
        val user = getCurrentUserRecord()
        // Item creation runs only after the customer cache query emits. The callback gets null
        // once per emitted item and the error on failure, and it is never called if the chain
        // completes without emitting.
        paymentDataRepository.queryPayCustomerCache(user)
            .flatMap {
                paymentDataRepository.queryOrCreateBillingItem(user,identity)
            }.observeOnMainThread()
            .subscribe({
               callback?.invoke(null)
            },{
                callback?.invoke(it)
            }).let { add(it) }
    }

    override fun refreshBillingList() {
        val user = getCurrentUserRecord()
        paymentDataRepository.queryBillingItems(user,true)
            .observeOnMainThread()
            .subscribe({
                // Subscribable trackers of the user's pets that have no billing item yet
                val needQueryPrice = ArrayList<TrackerRecord>()
                user.pets.mapNotNull { pet -> pet.tracker }.forEach { tracker->
                    if(tracker.isSubscribable && it.firstOrNull { item -> item.identity == tracker.identity } == null){
                        needQueryPrice.add(tracker)
                    }
                }
                if(needQueryPrice.isEmpty()){
                  view.showItems(it)
                    view.showSuccess("QueryItemsSuccess")
                }else{
                   // toList waits until every queued item is created before querying again, so the
                   // view gets one complete list. Any single failure goes to showFail instead.
                   Observable.fromIterable(needQueryPrice).flatMap {
                     paymentDataRepository.queryOrCreateBillingItem(user,it.identity)
                   }.toList()
                       .toObservable()
                       .flatMap {
                           paymentDataRepository.queryBillingItems(user,true)
                       }.observeOnMainThread()
                       .subscribe({items->
                           view.showItems(items)
                           view.showSuccess("QueryItemsSuccess")
                       },{
                           view.showFail("QueryItemsFail",it.getErrorMessage())
                       }).let { add(it) }
                }
            },{
                view.showFail("QueryItemsFail",it.getErrorMessage())
            }).let { add(it) }
    }


    override fun queryBillingByDevice(deviceID: String) {
        val user = getCurrentUserRecord()
        paymentDataRepository.queryOrCreateBillingItem(user,deviceID,true)
            .observeOnMainThread()
            .subscribe({
                view.showItems(listOf(it))
                view.showSuccess("QueryItemsSuccess")
            },{
                view.showFail("QueryItemsFail",it.getErrorMessage())
            }).let { add(it) }
    }

}
