package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.BaseAppHolder
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.httpObservable
import com.rallavex.pawfit.mvp.contract.GetUserContract
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.UserID
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.model.source.app.AppDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.orhanobut.logger.Logger
import io.reactivex.Observable

class GetUserPresenter(
    private val view: GetUserContract.IView,
    private val appDataRepository: AppDataRepository,
    private val recordDataRepository: RecordDataRepository,
    private val userDataRepository: UserDataRepository,
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository,
    private val activityDataRepository: ActivityDataRepository,
    private val tripDataRepository: TripDataRepository,
    private val pawfitWalkDataRepository: PawfitWalkDataRepository
) : GetUserContract.Presenter, IDisposables by IDisposablesImpl() {

    private fun showUserStatus() {
        if (AppUser.isLoggedIn()) {
            view.showFail("QueryUserFail")
        } else {
            view.showFail("QueryUserNone")
        }
    }

    /**
     * 获取当前用户信息，并刷新宠物相关数据
     */
    override fun queryCurrentUser(timeOutType: Int, timeOut: HttpTimeOut) {
        // The user id and hasUser are read once, before the async load, and are not re-read inside
        // the callbacks.
        val uid = recordDataRepository.getUserId()
        val hasUser = recordDataRepository.hasUser()
        val appHolder = BaseAppHolder.getInstance()
        val  disposable = userDataRepository.loadUser(uid)
            .applySchedulers()
            .subscribe({ user ->
                if (hasUser){
                    // The timeout settings apply only while this refresh runs; both subscribers
                    // reset them.
                    appHolder?.setTimeOutType(timeOutType)
                    appHolder?.setTimeOut(timeOut)
                    var userRecord: UserRecord? = null
                    val disposable = userDataRepository.getUser(user.id, user.sessionId)
                        .flatMap {
                            // The fetched user keeps the locally stored id, account and password,
                            // so these are copied onto it before it is converted and saved.
                            it.id = UserID(user.uid, user.sid)
                            it.account = user.account
                            it.password = user.password
                            Observable.just(UserToRecordConverter().convert(it,false).apply {
                                userDataRepository.saveUser(this, false)
                                activityDataRepository.loadActivities(this, ActivityStatistics.getCalendar().timeInMillis)
                                // userRecord is captured here so the subscribers can prefer the
                                // freshly converted record over the locally loaded user.
                                userRecord = this
                            })
                        }
                        .flatMap { user ->
                            appDataRepository.queryAppData(user, recordDataRepository.getAppData())
                                .doOnNext { json -> recordDataRepository.saveAppData(json) }
                                .map { user }
                        }
                        .flatMap { user ->
                            val pushS = Observable.fromIterable(user.pets.filter { it.hasTracker() })
                                .flatMap { pet -> trackDataRepository.queryPawfitAudio(user, pet) }
                                .toList()
                                .toObservable()
                                .map { true }
                            
                            // toList emits even when no pet has a tracker, so this stream and
                            // pushS always yield one true and never stall the zip.
                            val pushO =  Observable.fromIterable(user.pets.filter { it.hasTracker() })
                                .flatMap { pet -> trackDataRepository.getTrackerExtra(user, pet) }
                                .toList()
                                .toObservable()
                                .map { true }

                            val walkPetOb = httpObservable {
                                pawfitWalkDataRepository.refreshWalks(user)
                                pawfitWalkDataRepository.getWalks(user)
                            }.map { true }

                            // zip emits only when all five streams have emitted, so the chain
                            // succeeds only if every refresh succeeds, and any single error goes
                            // to the error handler.
                            Observable.zip(
                                userDataRepository.syncUser(user),
                                //副宠物项圈
                                petDataRepository.getInviteePets(user)
                                    .doOnNext {
                                        // Invitee pets are attached to the same record that
                                        // AppUser receives on success.
                                        userRecord?.setInviteePets(it)
                                    }
                                    .flatMap { Observable.fromIterable(it.filter { pet -> pet.hasTracker() }) }
                                    .flatMap { pet ->
                                        Observable.zip(
                                            trackDataRepository.queryPawfitAudio(user,pet),
                                            trackDataRepository.getTrackerExtra(user, pet),
                                            { t1, t2 -> true })
                                              }
                                    .toList()
                                    .toObservable()
                                    .map { true },
                                pushS,
                                walkPetOb,
                                pushO
                            ) { bool, pets, bool1, bool2, bool3 -> true }
                        }
                        .applySchedulers()
                        .subscribe({
                            // The reset runs before the view is notified, so the next request uses
                            // the default timeouts.
                            appHolder?.resetTimeOut()
                            appHolder?.resetTimeOutType()
                            if (userRecord != null) {
                                AppUser.setUser(userRecord!!)
                            } else {
                                AppUser.setUser(user)
                            }
                            if (userRecord != null) {
                                Logger.d("GetUser success")
                                view.showSuccess("QueryUserSuccess")
                            } else {
                                Logger.d("GetUser fail")
                                view.showFail("QueryUserFail")
                            }
                        }, { error ->                            AppLog.d("GetUser", AppLog.stackTrace(error))
                            Logger.d("GetUser error ${error.message}")
                            appHolder?.resetTimeOut()
                            appHolder?.resetTimeOutType()
                            with(error) {
                                // Falls back to the locally loaded user when the failure happened
                                // before conversion, so AppUser is set on every path.
                                val userRecord = userRecord ?: user
                                // A 403 error is reported as an expired session rather than a
                                // generic failure.
                                if (error is JsonResponse.Error && error.code == 403) {
                                    AppUser.setUser(userRecord)
                                    view.showError("QueryUserOutSession",this.getErrorMessage())
                                } else {
                                    AppUser.setUser(userRecord)
                                    view.showError("QueryUserFail", this.getErrorMessage())
                                }
                            }
                        })
                    // The inner subscription is tracked separately so that clearing the
                    // presenter's disposables also cancels the refresh.
                    add(disposable)
                } else {
                    AppUser.setUser(user)
                    view.showFail("QueryUserNone")
                }}, {
                // A failure to load the local user is reported the same way as having no stored
                // user.
                view.showFail("QueryUserNone")
            }
        )
        add(disposable)
    }

}
