/*
 * Decides where the splash screen goes next from the stored login state. It loads the local user
 * record for the saved login id; with no login it only sets that record as the current user and
 * asks for the session-expired screen. With a login it refreshes the user from the server, saves
 * it, prunes old activity rows and resolves the MQTT path. It then syncs the user and invitee pets
 * together before going to main. Failures other than a 403 still go to main with the stored
 * record, so only a rejected session forces the expired screen.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.mvp.contract.SplashContract
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.UserID
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.model.source.app.AppDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

@Deprecated("")
class SplashPresenter(
    private val view: SplashContract.IView,
    private val appDataRepository: AppDataRepository,
    private val recordDataRepository: RecordDataRepository,
    private val userDataRepository: UserDataRepository,
    private val petDataRepository: PetDataRepository,
    private val activityDataRepository: ActivityDataRepository,
    private val tripDataRepository: TripDataRepository,
) : SplashContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun checkSession() {
        val loginUserId = recordDataRepository.loginUserId
        // -1 marks no saved login; the record lookup below still runs with it, and its result is
        // what AppUser gets in the logged-out branch.
        val isLogin = loginUserId != -1L
        // Start point for the elapsed-millisecond logs written at each stage.
        var time = System.currentTimeMillis()
        userDataRepository.getUserRecord(loginUserId).toObservable()
            .applySchedulers()
            .subscribe(Consumer { record ->
                var userRecord: UserRecord? = null
                if (isLogin) {
                    userDataRepository.fetchUser(record.id, record.sessionId)
                        .flatMap {
                            Logger.d("start splash time finish getUser : ${(System.currentTimeMillis() - time)}ms")
                            // uid, sid, account and password are taken from the stored record and
                            // set on the fetched user before conversion, so the saved login state
                            // keeps the stored values for them.
                            it.setUserID(UserID(record.uid, record.sid))
                            it.setAccount(record.account)
                            it.setPassword(record.password)
                            val tmp =
                                UserToRecordConverter().toRecord(it, false)
                            userDataRepository.setLoginState(tmp, false)
                            // Activity rows dated before
                            // ActivityStatistics.defaultMinDayCalendar() are deleted for this user
                            // on every session check.
                            activityDataRepository.deleteBefore(
                                tmp,
                                ActivityStatistics.defaultMinDayCalendar().timeInMillis
                            )
                            userRecord = tmp
                            Observable.just(tmp)
                        }
                        .flatMap {
                            Logger.d("start splash time finish saveUser : ${System.currentTimeMillis() - time}ms")
                            // Queries with the last known host and stores whatever comes back as
                            // the new last host; the map then drops the path and passes the user
                            // record on, because its lambda names the path _ and it refers to the
                            // flatMap's record.
                            appDataRepository.queryMqttPath(
                                it,
                                recordDataRepository.lastMqttHost
                            ).doOnNext {
                                recordDataRepository.lastMqttHost = it
                            }
                                .map { _ -> it }

                        }
                        .flatMap { u ->
                            Observable.zip(
                                suspendToObservable { userDataRepository.syncUser(u) },
                                petDataRepository.getInviteePets(u).onErrorResumeNext(
                                    petDataRepository.queryInviteePets(u)
                                ).doOnNext {
                                    // Pets come from getInviteePets, or from queryInviteePets if
                                    // that errors, and are attached to the refreshed record; the
                                    // zip keeps only syncUser's Boolean, so the list matters only
                                    // through this side effect, and both sources must emit before
                                    // success runs.
                                    userRecord?.setInviteePets(it)
                                },
                                BiFunction<Boolean, List<InviteePetRecord>, Boolean> { t1, t2 -> t1 }
                            )
                        }
                        .applySchedulers().subscribe({
                            // The refreshed record is used when present, otherwise the stored one.
                            AppUser.setUser(userRecord ?: record)
                            Logger.d("startCount splash time login : ${(System.currentTimeMillis() - time)}ms")
                            view.navigateToMain()
                        }, {
                            Logger.e("Login fail ${it.getErrorMessage()}", it)
                            view.showFail("SplashLoginFail", it.getErrorMessage())
                            // Only a JsonResponse.Error with code 403 ends at the session-expired
                            // screen with true; the failure message is shown first in every case.
                            if (it is JsonResponse.Error) {
                                val code = it.code
                                if (code != null && code == 403) {
                                    AppUser.setUser(record)
                                    view.showSessionExpired(true)
                                    return@subscribe
                                }
                            }
                            // Every other failure still sets the stored record as the user and
                            // opens main.
                            AppUser.setUser(record)
                            view.navigateToMain()
                        }).also { add(it) }
                } else {
                    AppUser.setUser(record)
                    view.showSessionExpired(false)
                }
            }, Consumer {
                // If the stored record cannot be loaded at all, the view gets the session-expired
                // screen with false, as in the logged-out case but without setting a user.
                view.showSessionExpired(false)
            })
            .also { add(it) }
    }
}
