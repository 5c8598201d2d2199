/*
 * Combines two UserDataSource instances behind the same interface, sending each call to the first,
 * the second, or both in a fixed order. Many calls go only to userRemoteDataSource, such as
 * logins, fetches and sharing requests. Record lookups, pet ordering and login-state writes go
 * only to userLocalDataSource. Writes that touch both sides chain them with flatMap, doOnNext or a
 * success check, so the second side runs only after the first emits or succeeds. ensurePushSetting
 * adds a check-then-update step on top of updateUser.
 */
package com.rallavex.pawfit.mvp.model.source.user

import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDefaultCountry
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessageResult
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegisterResponse
import com.rallavex.pawfit.mvp.model.jsonbean.UserUpdateSetting
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.value.ConstValue
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Holds no state besides the two sources, so every result comes from them. Swapping the
 * constructor arguments would swap which side each call reaches.
 */
class UserDataRepository(
    private val userLocalDataSource: UserDataSource,
    private val userRemoteDataSource: UserDataSource
) : UserDataSource {


    override fun fetchUser(uid: Long, sid: Long): Observable<User> {
        return userRemoteDataSource.fetchUser(uid, sid)
    }

    override fun fetchAppMessage(
        user: UserRecord,
        msgId: Long
    ): Observable<AppMessageResult> {
        return userRemoteDataSource.fetchAppMessage(user, msgId)
    }

    override suspend fun isPawfitIdBound(user: UserRecord, pawfitId: String): Boolean {
        return userRemoteDataSource.isPawfitIdBound(user, pawfitId)
    }

    override fun requestSharing(user: UserRecord, token: String): Observable<Boolean> {
        return userRemoteDataSource.requestSharing(user, token)
    }

    /**
     * Reads from the local source only, as a Single that emits one record.
     */
    override fun getUserRecord(id: Long): Single<UserRecord> {
        return userLocalDataSource.getUserRecord(id)
    }

    override fun updateInviteeNickname(
        invitee: InviteeRecord,
        nickname: String
    ): Observable<Boolean> {
        return userLocalDataSource.updateInviteeNickname(invitee, nickname)
    }

    override fun updateUser(
        user: UserRecord,
        updateSetting: UserUpdateSetting
    ): Observable<Boolean> {
        // The local update is chained with flatMap. It starts only after the remote call emits,
        // and it runs for each emission whatever its boolean. The value returned is the local one,
        // and a remote error skips the local write entirely.
        return userRemoteDataSource.updateUser(user, updateSetting)
            .flatMap { userLocalDataSource.updateUser(user, updateSetting) }
    }

    override fun register(registerMap: Map<String, Any>): Observable<UserRegisterResponse> {
        return userRemoteDataSource.register(registerMap)
    }

    override fun login(username: String, password: String): Observable<User> {
        return userRemoteDataSource.login(username, password)
    }

    override fun resetPassword(
        account: String,
        code: String,
        newPwd: String
    ): Observable<Boolean> {
        // Only a true result from the remote reset triggers the local reset. That reset runs
        // synchronously via blockingFirst inside doOnNext, after observeOnIo(). Its own result is
        // dropped, so subscribers still see the remote value, but an exception from it becomes an
        // error on this stream.
        return userRemoteDataSource.resetPassword(account, code, newPwd).observeOnIo()
            .doOnNext {
                if (it) {
                    userLocalDataSource.resetPassword(account, code, newPwd).blockingFirst()
                }
            }
    }

    override fun setLoginState(user: UserRecord, isLogin: Boolean) {
        userLocalDataSource.setLoginState(user, isLogin)
    }

    override suspend fun removeAccount(user: UserRecord): Boolean {
        // also returns the remote result unchanged. Local user data is cleared only when the
        // server reports success, so a false result leaves local state as it was.
        return userRemoteDataSource.removeAccount(user).also { success ->
            if (success) {
                clearLocalUser(user)
            }
        }
    }

    override fun acceptPetSharing(
        user: UserRecord,
        token: String,
        invitee: Long
    ): Observable<Boolean> {
        // needToRefreshFriends is set on every emission, true or false, and mutates the passed
        // UserRecord in place. The write runs downstream of observeOnMainThread().
        return userRemoteDataSource.acceptPetSharing(user, token, invitee).observeOnMainThread()
            .doOnNext { user.needToRefreshFriends = true }
    }

    override suspend fun syncUser(user: UserRecord): Boolean {
        return userRemoteDataSource.syncUser(user)
    }

    override fun bindAccount(
        account: String,
        type: Int,
        name: String,
        language: String
    ): Observable<Boolean> {
        return userRemoteDataSource.bindAccount(account, type, name, language)
    }

    override fun saveAppMessageId(
        user: UserRecord,
        msgId: Long,
    ): Observable<Boolean> {
        // The order is the reverse of updateUser: the local id is saved first, and the remote save
        // starts only after the local call emits. The returned value is the remote one.
        return userLocalDataSource.saveAppMessageId(user, msgId)
            .flatMap { userRemoteDataSource.saveAppMessageId(user, msgId) }
    }

    override fun saveCurrentPetId(user: UserRecord, currentPetId: Long) {
        userLocalDataSource.saveCurrentPetId(user, currentPetId)
    }

    override fun isEmailAvailable(email: String): Observable<Boolean> {
        return userRemoteDataSource.isEmailAvailable(email)
    }

    override fun updateUserSetting(
        user: UserRecord,
        values: HashMap<String, Any>,
        toRemote: Boolean
    ): Observable<Boolean> {
        // With toRemote false, only the local source is written, and it is passed false as well.
        if (!toRemote) {
            return userLocalDataSource.updateUserSetting(user, values, false)
        }
        // Each remote emission, true or false, triggers a blocking local write with toRemote true.
        // Its result is discarded, so subscribers see the remote value.
        return userRemoteDataSource.updateUserSetting(user, values, true)
            .doOnNext {
                userLocalDataSource.updateUserSetting(user, values, true).blockingFirst()
            }
    }

    /**
     * Returns true without any network call when the stored settings already match this device.
     * Otherwise it pushes token, timezone and country through updateUser, which writes remote then
     * local. Example: if only the timezone changed, the check fails at the timezone test, and an
     * update carrying the current token, timezone and country is sent. Error responses are
     * rethrown rather than returned as false.
     */
    suspend fun ensurePushSetting(user: UserRecord): Boolean {
        val userSetting = user.userSettingRecord
        val deviceId = ConstValue.fetchDeviceId()
        // 本地数据满足上传要求
        if (userSetting != null &&
            userSetting.isAndroidOS() &&
            userSetting.timezone == ConstValue.getTimeZoneId() &&
            deviceId != null &&
            deviceId == userSetting.pushToken &&
            !userSetting.language.isNullOrEmpty() &&
            getDefaultCountry() == userSetting.country
        ) {
            return true
        }
        // A null device id is replaced with an empty string, so the update is still sent.
        val update = UserUpdateSetting()
            .setFcmToken(deviceId ?: "")
        // Language is filled in only when none is stored, so an existing language is never
        // overwritten here, unlike timezone and country.
        if (user.userSettingRecord.language.isNullOrEmpty()) {
            update.setLanguage(getCurrentLanguage().languageTag)
        }
        update.setIosToken("")
            .setTimezone(ConstValue.getTimeZoneId())
            .setCountry(getDefaultCountry())
        // toSuspendRequestSingle turns the Observable into an HttpResponse. Content yields the
        // boolean emitted by updateUser's local step, and Error is rethrown to the caller.
        return when (val response = updateUser(user, update).toSuspendRequestSingle()) {
            is HttpResponse.Content -> response.value
            is HttpResponse.Error -> throw response.error
        }
    }

    override suspend fun syncPushSettings(user: UserRecord): Boolean {
        return userRemoteDataSource.syncPushSettings(user)
    }

    override fun savePetSortList(
        user: UserRecord,
        pidList: List<Long>
    ) {
        userLocalDataSource.savePetSortList(user, pidList)
    }

    override fun setWatchSession(
        user: UserRecord,
        key: String
    ): Observable<Boolean> {
        return userRemoteDataSource.setWatchSession(user, key)
    }

    override fun verifyAccountCode(account: String, code: String): Observable<Boolean> {
        return userRemoteDataSource.verifyAccountCode(account, code)
    }

    override fun snLogin(
        account: String,
        password: String,
        unionId: String?
    ): Observable<User> {
        // The override declares no default for unionId but inherits the interface's null default,
        // so callers may omit it.
        return userRemoteDataSource.snLogin(account, password, unionId)
    }

     /**
      * Touches only the local source; removeAccount calls it after a successful remote removal.
      */
     override suspend fun clearLocalUser(user: UserRecord) {
        return userLocalDataSource.clearLocalUser(user)
     }

    override fun loginWithSocial(socialUser: SocialUser): Observable<Boolean> {
        return userRemoteDataSource.loginWithSocial(socialUser)
    }

    override fun saveRegisteredUser(
        registerMap: Map<String, Any>,
        resp: UserRegisterResponse,
        loginType: Int
    ): Observable<UserRecord?> {
        // register only reaches the remote source, so within this class the local record is
        // created only through this call.
        return userLocalDataSource.saveRegisteredUser(registerMap, resp, loginType)
    }

    override suspend fun logout(user: UserRecord): Boolean {
        // Only the remote source is called; local login state is changed separately through
        // setLoginState or clearLocalUser.
        return userRemoteDataSource.logout(user)
    }
}
