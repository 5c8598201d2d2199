/*
 * Loads a pet's daily activity records for a day range and pushes them to the view, reading either
 * from the pet's request cache or from the repository. Each subscription goes into the presenter's
 * disposable set, so dispose() cancels any load still pending. The progress indicator is shown and
 * cleared only when the caller passes showLoading, on both the success path and the error paths.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.shouldShowToast
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.contract.ActivityContract
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ActivityPresenter(
    private val view: ActivityContract.IView,
    private val activityRepository: ActivityDataRepository
) : ActivityContract.Presenter, IDisposables {

    private val disposables = IDisposablesImpl()

    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun loadActivities(
        pet: BasePetRecord,
        startDay: Day,
        endDay: Day,
        showLoading: Boolean
    ) {
        val user = AppUser.getUser()
        if (showLoading) {
            view.showProgress()
        }
        Logger.d("queryDailyData start $startDay, end = $endDay")
        val requestCache = pet.requestCache
        // The remote fetch runs only when the pet's request cache allows it. Its result is written
        // back into that cache, so later calls within its cached range reuse it.
        val observable = if (requestCache.shouldRequestRange(startDay, endDay)) {
            Logger.d("queryDailyData use remote")
            activityRepository.queryDailyActivityStat(user, pet, startDay, endDay)
                .applySchedulers()
                .doOnNext {
                    pet.requestCache.putActivityRecords(
                        it, startDay, endDay
                    )
                }
        } else {
            Logger.d("queryDailyData use cache")
            // The cached branch emits a single list and then completes, so the success handler
            // runs once.
            Observable.just(requestCache.copyActivityRecords())
        }
        val disposable = observable
            .applySchedulers()
            .subscribe({
                Logger.d("queryDailyData: ${it.size}")
                view.showDailyRecords(it)
                if (showLoading) {
                    view.hideLoading()
                }
            }, {
                // Only a JsonResponse.Error carries a code; any other throwable yields null here
                // and so never takes the first branch.
                val errorCode = (it as? JsonResponse.Error)?.code
                // Code 121 gets a failure message built from the error with the pet passed in;
                // other errors get either a toast or a generic localized failure message.
                if (errorCode == 121) {
                    view.showFail(
                        "LoadActivityError",
                        it.getErrorMessage(
                            obj = pet
                        )
                    )
                } else if (it.shouldShowToast()) {
                    App.context.showToast(
                        it.toErrorMessage()
                    )
                    // the loading state is cleared after a toast
                    if (showLoading) {
                        view.hideLoading()
                    }
                    // Returning here skips the shared hideLoading call below, which is why this
                    // branch clears loading itself.
                    return@subscribe
                } else {
                    view.showFail("LoadActivityError", R.string.error_loading_activity_fail.getString2())
                }
                // Reached from the 121 branch and from the generic branch, so each error path
                // hides the loading state exactly once.
                if (showLoading) {
                    view.hideLoading()
                }
            })
        // Registered so that a later dispose() cancels this load along with its view callbacks.
        add(disposable)
    }
}
