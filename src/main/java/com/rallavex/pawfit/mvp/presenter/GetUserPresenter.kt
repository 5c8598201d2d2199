/*
 * Loads the stored record of the logged-in user, refreshes it from the server and then refreshes
 * the data that depends on it: MQTT path, tracker audio and location caches, walks, user sync and
 * invitee pets. The outcome goes to the view as a status string. queryCurrentUser nests a network
 * chain inside the subscription on the stored record, and both disposables go into the shared
 * IDisposables set. The app holder's HTTP retry and timeout are raised before the network chain
 * and reset in both of its handlers. A captured userRecord lets the converted server record, when
 * one exists, replace the stored record as AppUser's current user.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.BaseAppHolder
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.suspendToObservable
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

/**
 * Subscriptions are collected through add(), which is delegated to IDisposablesImpl, so every
 * chain started here is disposed together with the presenter's set.
 */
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

    /**
     * Chooses the failure code from AppUser's login state: QueryUserFail when logged in,
     * QueryUserNone otherwise.
     */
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
        val uid = recordDataRepository.loginUserId
        // -1L means no logged-in user. The record is still read with that uid, and the success
        // branch decides whether to go to the network.
        val hasUser = uid != -1L
        val appHolder = BaseAppHolder.appHolder
        // Outer chain reads the stored record. If that read fails, the result is reported as
        // QueryUserNone.
        val  disposable = userDataRepository.getUserRecord(uid).toObservable()
            .applySchedulers()
            .subscribe({ user ->
                if (hasUser){
                    // These custom retry and timeout values apply only while the network chain
                    // runs. The no-argument calls in both handlers below restore the holder's
                    // defaults.
                    appHolder?.setHttpRetryTime(timeOutType)
                    appHolder?.setHttpTimeOut(timeOut)
                    // Shared by the lambdas below. The first flatMap writes it, the invitee step
                    // adds pets to it, and the final handlers read it to pick the user to publish.
                    var userRecord: UserRecord? = null
                    val disposable = userDataRepository.fetchUser(user.id, user.sessionId)
                        .flatMap {
                            // Copies identity and credentials from the stored record onto the
                            // fetched object before conversion, so the new record keeps the same
                            // uid/sid, account and password.
                            it.userID = UserID(user.uid, user.sid)
                            it.account = user.account
                            it.password = user.password
                            Observable.just(UserToRecordConverter().toRecord(it,false).apply {
                                userDataRepository.setLoginState(this, false)
                                // Removes activity data older than the default minimum day as soon
                                // as the fresh record is built.
                                activityDataRepository.deleteBefore(this, ActivityStatistics.defaultMinDayCalendar().timeInMillis)
                                userRecord = this
                            })
                        }
                        .flatMap { user ->
                            appDataRepository.queryMqttPath(user, recordDataRepository.lastMqttHost)
                                .doOnNext { json -> recordDataRepository.lastMqttHost = json }
                                .map { user }
                        }
                        .flatMap { user ->
                            val pushS = Observable.fromIterable(user.pets.filter { it.hasTracker() })
                                .flatMap { pet -> trackDataRepository.queryPawfitAudio(user, pet) }
                                .toList()
                                .toObservable()
                                .map { true }
                            
                            // Queries the location cache for the same tracker pets. As with pushS,
                            // toList turns all inner results into one emission, mapped to true.
                            // With no tracker pets it emits an empty list, so zip is not held
                            // back.
                            val pushO =  Observable.fromIterable(user.pets.filter { it.hasTracker() })
                                .flatMap { pet -> trackDataRepository.queryLocationCache(user, pet) }
                                .toList()
                                .toObservable()
                                .map { true }

                            // Refreshes walks and then reads them, one after the other inside the
                            // suspend block.
                            val walkPetOb = suspendToObservable {
                                pawfitWalkDataRepository.refreshWalks(user)
                                pawfitWalkDataRepository.getWalks(user)
                            }.map { true }

                            // Waits for one item from each of the five sources and discards the
                            // values. An error from any one of them ends the whole chain in the
                            // error handler.
                            Observable.zip(
                                suspendToObservable { userDataRepository.syncUser(user) },
                                //副宠物项圈
                                petDataRepository.getInviteePets(user)
                                    .doOnNext {
                                        // Attaches invitee pets to the captured record before
                                        // their tracker audio and location caches are queried in
                                        // pairs.
                                        userRecord?.setInviteePets(it)
                                    }
                                    .flatMap { Observable.fromIterable(it.filter { pet -> pet.hasTracker() }) }
                                    .flatMap { pet ->
                                        Observable.zip(
                                            trackDataRepository.queryPawfitAudio(user,pet),
                                            trackDataRepository.queryLocationCache(user, pet),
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
                            appHolder?.setHttpTimeOut()
                            appHolder?.setHttpRetryTime()
                            // Publishes the converted server record when there is one, else falls
                            // back to the stored record.
                            if (userRecord != null) {
                                AppUser.setUser(userRecord!!)
                            } else {
                                AppUser.setUser(user)
                            }
                            // The user-facing result depends on whether a fresh record was
                            // produced, not on which record was published.
                            if (userRecord != null) {
                                Logger.d("GetUser success")
                                view.showSuccess("QueryUserSuccess")
                            } else {
                                Logger.d("GetUser fail")
                                view.showFail("QueryUserFail")
                            }
                        }, { error ->                            AppLog.d("GetUser", AppLog.stackTrace(error))
                            Logger.d("GetUser error ${error.message}")
                            appHolder?.setHttpTimeOut()
                            appHolder?.setHttpRetryTime()
                            with(error) {
                                // Shadows the outer variable and falls back to the stored record,
                                // so AppUser is still set when the refresh fails.
                                val userRecord = userRecord ?: user
                                // An HTTP 403 in JsonResponse.Error is reported as an expired
                                // session. Every other error is reported as QueryUserFail. Both
                                // carry the error's message.
                                if (error is JsonResponse.Error && error.code == 403) {
                                    AppUser.setUser(userRecord)
                                    view.showFail("QueryUserOutSession",this.getErrorMessage())
                                } else {
                                    AppUser.setUser(userRecord)
                                    view.showFail("QueryUserFail", this.getErrorMessage())
                                }
                            }
                        })
                    // The nested subscription goes into the same set, so disposing the presenter
                    // also cancels an in-flight refresh.
                    add(disposable)
                } else {
                    // No logged-in uid: the record read for -1 is published as-is, and the view is
                    // told there is no user.
                    AppUser.setUser(user)
                    view.showFail("QueryUserNone")
                }}, {
                // A failed read of the stored record reports the same status as having no user.
                view.showFail("QueryUserNone")
            }
        )
        add(disposable)
    }

}
