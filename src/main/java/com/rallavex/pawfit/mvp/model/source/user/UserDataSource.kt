/*
 * Declares the user-account operations that UserDataRepository both implements and receives two
 * instances of, forwarding each call to them. Results come in three forms: RxJava Observable or
 * Single streams, suspend functions returning a value directly, and plain functions with no
 * result. Callers must therefore use the matching style for each operation. The repository decides
 * per operation whether one or both instances are called, so an implementation may be reached
 * alone or as one step of a chained write.
 */
package com.rallavex.pawfit.mvp.model.source.user

import com.rallavex.pawfit.mvp.model.jsonbean.AppMessageResult
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegisterResponse
import com.rallavex.pawfit.mvp.model.jsonbean.UserUpdateSetting
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable
import io.reactivex.Single

interface UserDataSource {
    fun fetchUser(uid: Long, sid: Long): Observable<User>

    fun fetchAppMessage(
        user: UserRecord,
        msgId: Long
    ): Observable<AppMessageResult>

    suspend fun isPawfitIdBound(user: UserRecord, pawfitId: String): Boolean
    fun requestSharing(user: UserRecord, token: String): Observable<Boolean>
    fun getUserRecord(id: Long): Single<UserRecord>
    fun updateInviteeNickname(
        invitee: InviteeRecord,
        nickname: String
    ): Observable<Boolean>

    /**
     * The repository calls this on both instances, remote first, with the same user and setting
     * object.
     */
    fun updateUser(
        user: UserRecord,
        updateSetting: UserUpdateSetting
    ): Observable<Boolean>

    fun register(registerMap: Map<String, Any>): Observable<UserRegisterResponse>
    fun login(username: String, password: String): Observable<User>
    /**
     * The emitted boolean matters: the repository calls the second instance's resetPassword only
     * after a true.
     */
    fun resetPassword(
        account: String,
        code: String,
        newPwd: String
    ): Observable<Boolean>

    fun setLoginState(user: UserRecord, isLogin: Boolean)
    suspend fun removeAccount(user: UserRecord): Boolean
    fun acceptPetSharing(
        user: UserRecord,
        token: String,
        invitee: Long
    ): Observable<Boolean>

    suspend fun syncUser(user: UserRecord): Boolean
    fun bindAccount(
        account: String,
        type: Int,
        name: String,
        language: String
    ): Observable<Boolean>


    fun saveAppMessageId(user: UserRecord, msgId: Long): Observable<Boolean>
    fun saveCurrentPetId(user: UserRecord, currentPetId: Long)
    fun isEmailAvailable(email: String): Observable<Boolean>
    /**
     * toRemote selects the path in the repository. Implementations receive it too: false for a
     * local-only write, and true for both steps of a remote write.
     */
    fun updateUserSetting(
        user: UserRecord,
        values: HashMap<String, Any>,
        toRemote: Boolean
    ): Observable<Boolean>

    suspend fun syncPushSettings(user: UserRecord): Boolean

    fun savePetSortList(
        user: UserRecord,
        pidList: List<Long>
    )

    fun setWatchSession(
        user: UserRecord,
        key: String
    ): Observable<Boolean>

    fun verifyAccountCode(
        account: String,
        code: String
    ): Observable<Boolean>

    /**
     * unionId defaults to null, and overriding implementations inherit this default.
     */
    fun snLogin(
        account: String,
        password: String,
        unionId: String? = null
    ): Observable<User>

    /**
     * Returns no result; the repository calls it after removeAccount reports success.
     */
    suspend fun clearLocalUser(user: UserRecord)
    fun loginWithSocial(socialUser: SocialUser): Observable<Boolean>
    /**
     * Emits a nullable UserRecord, so subscribers have to handle a null record.
     */
    fun saveRegisteredUser(
        registerMap: Map<String, Any>,
        resp: UserRegisterResponse,
        loginType: Int
    ): Observable<UserRecord?>
    suspend fun logout(user: UserRecord): Boolean
}
