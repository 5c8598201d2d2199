/*
 * Logs a user in through a caller-supplied login observable and then prepares the app's data
 * before reporting success. The login result becomes a UserRecord that is marked logged in, kept
 * in a local cache and passed down the chain. Next comes the MQTT path lookup, then five parallel
 * requests combined with zip: user sync, invitee pets, tracker audio, walk refresh and location
 * caches. Only after every request emits does the success callback store the cached record and
 * notify the view. Any error dismisses the loading dialog and shows the failure message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.contract.LoginContract
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.User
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
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function5
import kotlin.properties.Delegates

/**
 * Subscriptions go to the delegated IDisposablesImpl through add, so they can be disposed together
 * with the presenter.
 */
class LoginPresenter(
    private val view: LoginContract.IView,
    private val appDataRepository: AppDataRepository,
    private val trackDataRepository: TrackDataRepository,
    private val recordDataRepository: RecordDataRepository,
    private val userDataRepository: UserDataRepository,
    private val petDataRepository: PetDataRepository,
    private val activityDataRepository: ActivityDataRepository,
    private val tripDataRepository: TripDataRepository,
    private val pawfitWalkDataRepository: PawfitWalkDataRepository
) : LoginContract.Presenter,
    IDisposables by IDisposablesImpl() {

    /**
     * loginType is recorded on the user record; callers pass 0 for account login and 1 for social
     * login. userCache uses a notNull delegate, so reading it before the first flatMap has
     * assigned it throws IllegalStateException.
     */
    private fun performLogin(loginFunction: Observable<User>, loginType: Int) {
        //登录后的用户记录，供后续步骤使用
        var userCache: UserRecord by Delegates.notNull()
        view.showLoadingDialog(R.string.title_login.getString2(), null)
        val stream = loginFunction
            .flatMap { user ->
                val record = UserToRecordConverter().toRecord(user)
                record.loginType = loginType
                // A fresh timestamp string is written on every login, so each session gets a
                // different image sign key.
                record.userSettingRecord.imageSignKey = System.currentTimeMillis().toString()
                //首先更新用户的最新纪录
                userDataRepository.setLoginState(record, true)
                // Activity records older than the default minimum day are removed for this user
                // right after login.
                activityDataRepository.deleteBefore(record, ActivityStatistics.defaultMinDayCalendar().timeInMillis)
                userCache = record
                Observable.just(record)
            }
            .flatMap { user ->
                appDataRepository.queryMqttPath(user, recordDataRepository.lastMqttHost)
                    .doOnNext {
                        // The host returned now becomes the lastMqttHost passed into the next
                        // login's query.
                        recordDataRepository.lastMqttHost = it
                    }
                    .map {
                        // The MQTT result is dropped so the next step still receives the user
                        // record.
                        user
                    }
            }
            .flatMap { loginUser ->
                val audioObservable = Observable.fromIterable(loginUser.allPets.filter { it.hasTracker() })
                    .flatMap {
                        // toList below waits for every pet's request and still emits an empty list
                        // when no pet has a tracker, so this stream always yields a single true on
                        // success.
                        trackDataRepository.queryPawfitAudio(loginUser, it)
                    }
                    .toList()
                    .toObservable()
                    .map { true }

                // Unlike the audio query above, which covers allPets, this one covers only pets.
                val requestTrackerExtra = Observable.fromIterable(loginUser.pets.filter { it.hasTracker() })
                    .flatMap {
                        trackDataRepository.queryLocationCache(loginUser, it)
                    }
                    .toList()
                    .toObservable()
                    .map { true }

                // zip waits for one item from each of the five sources before emitting, and an
                // error from any source fails the whole login.
                Observable.zip(
                    suspendToObservable { userDataRepository.syncUser(loginUser) },
                    //更新用户宠物信息
                    petDataRepository
                        .getInviteePets(loginUser)
                        .doOnNext {
                            // userCache is the same record that flows down as loginUser, so the
                            // invitee pets are visible to the success callback.
                            userCache.inviteePets = it
                        }
                        .flatMap { invitePets ->
                            Observable.fromIterable(invitePets.filter { it.hasTracker() })
                        }
                        .flatMap { invitePet ->
                            Observable.zip(//邀请宠物
                                trackDataRepository.queryPawfitAudio(loginUser, invitePet),
                                trackDataRepository.queryLocationCache(loginUser, invitePet), BiFunction<Any, Any, Boolean> { _, _ -> true }
                            )
                        }
                        .toList()
                        .toObservable()
                        .map { true },
                    audioObservable,
                    suspendToObservable {
                        //将服务器上的设置信息同步到PawfitWalk
                        pawfitWalkDataRepository.refreshWalks(loginUser)
                        //更新PawfitWalk的生命周期单例
                        pawfitWalkDataRepository.updateWalkFriends(loginUser)
                    }.map { true },
                    requestTrackerExtra,
                    Function5 { _: Boolean, _: Boolean, _: Boolean, _: Boolean, _: Boolean ->
                        true
                    }
                )
            }

        val disposable = stream.applySchedulers()
            .subscribe(
                {
                    // These steps run only after every request has succeeded: the update status is
                    // saved, the logged-in id is stored, and the global AppUser is refreshed
                    // before the view hears of success.
                    trackDataRepository.saveUpdateStatus(userCache, null)
                    recordDataRepository.loginUserId = userCache.id
                    AppUser.update(userCache)
                    view.showSuccess(LoginContract.loginSuccess)
                },
                {
                    it.printStackTrace()
                    // The dialog is closed first so the failure message is not hidden behind it.
                    view.dismissLoadingDialog()
                    view.showFail(
                        LoginContract.loginFail,
                        it.toErrorMessage()
                    )
                }
            )
        // Registering the subscription lets it be cancelled if the presenter is disposed
        // mid-login.
        add(disposable)
    }

    override fun login(account: String, password: String) {
        // Account login is recorded with loginType 0.
        performLogin(userDataRepository.login(account, password), 0)
    }

    override fun socialLogin(account: String, password: String, unionId: String?) {
        // Social login is recorded with loginType 1; unionId may be null.
        performLogin(userDataRepository.snLogin(account, password, unionId), 1)
    }
}
