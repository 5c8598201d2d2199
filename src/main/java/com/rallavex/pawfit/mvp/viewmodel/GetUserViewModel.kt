/*
 * Loads the signed-in user for the app's startup and reports the outcome through the tagSuccess
 * and tagError channels instead of return values. queryCurrentUser reads the last user from local
 * storage and either stops there or refreshes that user from the server. It then hands off to
 * initUser, which clears old data, loads ads and runs loginInitTime before publishing the user
 * through AppUser. Any failure is routed to handleQueryError, which picks the user record to keep
 * and the tag to emit.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getThirdPartLogin
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.jsonbean.UserID
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.model.source.ad.AdDataRepository
import com.rallavex.pawfit.mvp.model.source.app.AppDataRepository
import com.rallavex.pawfit.mvp.model.source.badge.BadgeDataRepository
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.model.source.feedback.FeedbackRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel

import io.reactivex.Observable

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await

/**
 * Several repositories are declared internal rather than private, which exposes them to other code
 * in the module, such as extension functions that receive this ViewModel.
 */
class GetUserViewModel(internal val appDataRepository: AppDataRepository
                       , internal val recordDataRepository: RecordDataRepository
                       , internal val userDataRepository: UserDataRepository
                       , internal val petDataRepository: PetDataRepository
                       , internal val trackDataRepository: TrackDataRepository
                       , internal val activityDataRepository: ActivityDataRepository
                       , internal val tripDataRepository: TripDataRepository
                       , internal val pawfitWalkDataRepository: PawfitWalkDataRepository
                       , private val adDataRepository: AdDataRepository
                       , internal val badgeDataRepository: BadgeDataRepository
                       , private val feedbackRepository: FeedbackRepository
                       , internal val bindPetDataRepository : BindPetDataRepository
):TagStatusNoLiveViewModel(){
                       companion object{
                           const val LOG_TAG = "GetUserViewModel"
                           /**
                            * Emitted both after an offline start from the stored user and after a
                            * full online initialisation.
                            */
                           const val SUCCESS_TAG = "QueryUserSuccess"
                           //本地有数据，网络报错
                           const val FAIL_TAG = "QueryUserFail"
                           /**
                            * Emitted when no stored user is found for the saved login id; AppUser
                            * is cleared in that case.
                            */
                           const val NONE_TAG = "QueryUserNone"
                           //session 过期
                           const val OUT_SESSION_TAG = "QueryUserOutSession"
                       }

    /**
     * The receiver scope is unused; a failed location cache query cancels initScope with the HTTP
     * error as the cancellation cause, which performUserInit later unwraps to report the real
     * error. A successful query's content is discarded.
     */
    internal suspend fun CoroutineScope.initPetList(initScope: CoroutineScope,
                                                   currentUser: UserRecord,
                                                   pets:Iterable<BasePetRecord>){
        val response = trackDataRepository.queryLocationCacheList(currentUser, pets.toList())
                .toSuspendRequestSingle()
        when (response) {
            //请求失败时取消整个初始化作用域
            is HttpResponse.Error -> {
                initScope.cancel(message = "", cause = response.error)
            }
            is HttpResponse.Content -> Unit
        }
    }

    /**
     * Both branches store a user before signalling. A JsonResponse.Error with code 403 becomes
     * OUT_SESSION_TAG, and any other error becomes FAIL_TAG. For example, a 500 error with
     * currentUser null and record R stores R and emits FAIL_TAG.
     */
    private fun handleQueryError(e:Throwable, record: UserRecord?, currentUser : UserRecord?){
        AppLog.debugWithTag("GetUser", AppLog.getStackTraceString2(e))
        //currentUser 非空时优先使用，否则使用 record 保存
        val realRecord = currentUser ?: record
        if (e is JsonResponse.Error){
            val code = e.code
            if (code == 403){
                AppUser.setCurrentUser(realRecord)
                tagError.setNoLiveValue(TagThrowable(OUT_SESSION_TAG, e))
                return
            }
        }
        AppUser.setCurrentUser(realRecord)
        tagError.setNoLiveValue(TagThrowable(FAIL_TAG, e))
    }

   private suspend fun performUserInit(scope: CoroutineScope,
                                       currentUser: UserRecord?,
                                       record: UserRecord,
                                       isLogin:Boolean,
                                       onInitFinish : (suspend (UserRecord) -> Unit)? = null){
       // The login-state write and the activity purge run on the IO dispatcher before ads load and
       // before initialisation starts.
       withContext(Dispatchers.IO){
           userDataRepository.setLoginState(record,false)
           //清除指定时间之前的 activity
           activityDataRepository.deleteBefore(record, ActivityStatistics.defaultMinDayCalendar().getTimeInMillis())
       }
       adDataRepository.loadAds(record)
       val startTime = System.currentTimeMillis()
       try{
           // The async runs as a child of the scope passed in from initUser. Awaiting it makes
           // this method wait for loginInitTime to finish.
           scope.async { loginInitTime(record, this@GetUserViewModel) }.await()
       }catch (e: Throwable){
           // When initialisation is cancelled through a scope cancel, as initPetList does, the
           // HTTP error is carried as the cause. Reporting that cause surfaces the network failure
           // instead of a bare cancellation. If there is no cause, a blank Throwable is reported.
           val realError = if (e is CancellationException){
               e.cause
           } else {
               e
           }
           // The arguments land in handleQueryError's parameters in reverse order, so the freshly
           // built record fills the preferred slot and is the one stored.
           handleQueryError(realError?:Throwable(""), currentUser,record)
           AppLog.debugWithTag("GetUserViewModel","init fail = ${realError?.message}")
           AppLog.debugWithTag("GetUserViewModel", AppLog.getStackTraceString2(e))
           return
       }
       AppLog.logWithTag("GetUserViewModel","loginInitTime usage time = ${System.currentTimeMillis() - startTime}")
       // On success, the session time is stamped and the user is published. onInitFinish then
       // completes before SUCCESS_TAG is emitted, so observers see the finished state.
       App.instance.sessionTime = System.currentTimeMillis()
       AppUser.setCurrentUser(record)
       onInitFinish?.invoke(record)
       tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_TAG))
   }

    /**
     * 初始化用户数据，成功时通知 tagSuccess，失败时通知 tagError
     */
    suspend fun initUser(currentUser: UserRecord?,
                         record: UserRecord,
                         isLogin:Boolean,
                         onInitFinish : (suspend (UserRecord) -> Unit)? = null) {
        // coroutineScope provides the scope that the async initialisation step runs in. This call
        // returns only after that step and all its children complete.
        return coroutineScope{ performUserInit(this, currentUser, record, isLogin,onInitFinish) }
    }

    fun startQueryCurrentUser(retryCount : Int, timeOut: HttpTimeOut){
        // Runs in viewModelScope, so the retrying query stops when the ViewModel is cleared.
        viewModelScope.launch {
            queryCurrentUserWithRetry(retryCount, timeOut)
        }
    }

    suspend fun CoroutineScope.queryCurrentUser(){
        val userId = recordDataRepository.loginUserId
        val isFirstOpen = recordDataRepository.firstOpen
        //本地获取 user 数据
        val currentUser: UserRecord? = withContext(Dispatchers.IO) {
            try {
                userDataRepository.getUserRecord(userId).await()
            }catch (e:Throwable){
                null
            }
        }
       //如果不存在上一个已登录用户
        if (currentUser == null){
            AppUser.setCurrentUser(null)
            tagSuccess.setNoLiveValue(TagSuccess(NONE_TAG))
            return
        }
        // Reached only when a stored user exists.
        recordDataRepository.autoLogin = false
        getThirdPartLogin().setLoginState(true)
        //如果不是第一次打开 则以离线方式初始化数据
        if (!isFirstOpen){
            AppUser.setCurrentUser(currentUser)
            tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_TAG))
            return
        }

        val startTime = System.currentTimeMillis()

        //从服务器获取用户数据
        val request: Observable<User> = userDataRepository.fetchUser(currentUser.id, currentUser.sessionId)
        val response = request.toSuspendRequestSingle()
        val fetchedUser = when(response){
            is HttpResponse.Content -> response.value
            is HttpResponse.Error -> {
                // The record argument is null here, so handleQueryError falls back to the stored
                // currentUser. The app keeps the local user and emits FAIL_TAG, or OUT_SESSION_TAG
                // on a 403.
                handleQueryError(response.error, currentUser,null)
                return
            }
        }
        // The stored user's ids, account and password are copied onto the fetched user so the
        // converted record carries them.
        fetchedUser.setUserID(UserID(currentUser.uid,currentUser.sid))
        fetchedUser.setAccount(currentUser.account)
        fetchedUser.setPassword(currentUser.password)
        val record = UserToRecordConverter().toRecord(fetchedUser, false)
        AppLog.logWithTag("GetUserViewModel","getUserTime usage time = ${System.currentTimeMillis() - startTime}")
        // currentUser is passed along so that an initialisation failure still has the local record
        // available.
        initUser(currentUser, record, false)
    }

                       
}
