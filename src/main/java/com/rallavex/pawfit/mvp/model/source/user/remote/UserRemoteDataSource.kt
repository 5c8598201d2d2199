/*
 * Carries out the user operations of UserDataSource against the server through UserApi, taking uid
 * and sid from a UserRecord for calls made on behalf of a signed-in user. Each Observable method
 * turns a JsonResponse into either a Boolean or the response payload. Login runs two requests in a
 * row: the login call returns a UserID, and getUser then fetches UserData, with both placed on one
 * User that is emitted. fetchAppMessage decodes a body that may be compressed before the usual
 * response handling. isPawfitIdBound writes to the local record only after the server confirms the
 * change.
 */
package com.rallavex.pawfit.mvp.model.source.user.remote

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.AESTools
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.ReflectInfoParser
import com.rallavex.pawfit.common.util.ZlibTools
import com.rallavex.pawfit.ext.checkSuccess
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.isJson
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessageResp
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessageResult
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.jsonbean.UserData
import com.rallavex.pawfit.mvp.model.jsonbean.UserID
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegisterResponse
import com.rallavex.pawfit.mvp.model.jsonbean.UserUpdateSetting
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.UserDataSource
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Remote side of UserDataSource. Observable methods subscribe on IO and pass through retryTimes
 * and convertResponses. Suspend methods call UserApi directly and return checkSuccess.
 */
class UserRemoteDataSource(private val userApi: UserApi) : UserDataSource {
    /**
     * The result is true only when the request succeeded and its data flag is false. A successful
     * response with data true gives false, and so does a response that did not succeed.
     */
    override fun loginWithSocial(socialUser: SocialUser): Observable<Boolean> {
        return userApi.snAccountExist(
            "1",
            "1",
            socialUser.account,
            socialUser.unionId
        )
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                it.isSuccess && !it.data
            }
    }

    override fun snLogin(
        account: String,
        password: String,
        unionId: String?
    ): Observable<User> {
        val handleAccount = account.lowercase()
        val login = userApi.snLogin(
            "1",
            "1",
            handleAccount,
            password,
            unionId
        )
        return handleLogin(login, account, password)
    }

    override fun register(registerMap: Map<String, Any>): Observable<UserRegisterResponse> {
        // mapToData hands the caller the payload of the response rather than the response wrapper.
        return userApi.registerUser("1", "1", registerMap)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    override suspend fun syncUser(user: UserRecord): Boolean {
        // The stored password is decrypted with the key from Const.getPaddedKey(), and the plain
        // value is sent with uid and sid.
        val pwd = AESTools.decrypt(
            content = user.password,
            password = Const.getPaddedKey()
        )
        val uid = user.uid
        val sid = user.sid
        val response = userApi.validateSession("1", "1", uid, sid, pwd)
        return response.checkSuccess()
    }

    override fun saveRegisteredUser(
        registerMap: Map<String, Any>,
        resp: UserRegisterResponse,
        loginType: Int
    ): Nothing {
        notImplement()
    }

    /**
     * Unlike snLogin, this sends the account exactly as given, with no case change and no unionId.
     */
    override fun login(account: String, password: String): Observable<User> {
        val login = userApi.login("1", "1", account, password)
        return handleLogin(login, account, password)
    }

    /**
     * The single User is created once, outside the stream, and the two flatMap lambdas fill it in.
     * If the returned Observable is subscribed more than once, every subscription mutates and
     * emits that same instance. The password is stored on it exactly as the caller passed it.
     */
    private fun handleLogin(
        login: Observable<JsonResponse<UserID>>,
        account: String,
        password: String
    ): Observable<User> {
        val user = User()
        user.account = account
        user.password = password
        // retryTimes sits before both flatMaps, so it covers only the login request, not the
        // getUserData call.
        return login.subscribeOnIo()
            .retryTimes()
            .flatMap { resp: JsonResponse<UserID> ->
                if (resp.isSuccess) {
                    val data = resp.data
                    user.userID = data
                    // The second request uses the userId and sessionId taken from the login reply,
                    // so it cannot start until the first request succeeds.
                    return@flatMap userApi.getUser(
                        "1", "1", data.userId,
                        data.sessionId
                    )
                } else {
                    // A failed login reply ends the stream with its error, and getUser is never
                    // called.
                    return@flatMap Observable.error<JsonResponse<UserData>>(resp.error)
                }
            }
            .flatMap { resp: JsonResponse<UserData> ->
                if (resp.isSuccess) {
                    user.data = resp.data
                    return@flatMap Observable.just(user)
                } else {
                    // If user data cannot be fetched, the stream fails even though userID was
                    // already set on the User. That User is never emitted.
                    return@flatMap Observable.error<User>(resp.error)
                }
            }
    }

    override suspend fun removeAccount(user: UserRecord): Boolean {
        val uid = user.uid
        val sid = user.sid
        return userApi.removeAccount(uid, sid).checkSuccess()
    }

    override fun getUserRecord(id: Long): Nothing {
        notImplement()
    }


    override suspend fun clearLocalUser(user: UserRecord) {
        notImplement()
    }

    /**
     * uid and sid are sent as strings. The emitted User carries only data, so account, password
     * and userID keep whatever values a new User() has.
     */
    override fun fetchUser(uid: Long, sid: Long): Observable<User> {
        // Here retryTimes comes after convertResponses and mapToData, so errors raised by those also
        // pass through it; in the other methods they are raised after it.
        return userApi.getUser("1", "1", uid.toString(), sid.toString())
            .subscribeOnIo()
            .convertResponses()
            .mapToData()
            .map {
                val u = User()
                u.data = it
                u
            }
            .retryTimes()
    }

    override fun resetPassword(account: String, code: String, newPwd: String): Observable<Boolean> {
        // mapToSuccess reduces the response to a Boolean for the caller.
        return userApi.resetPwd("1", "1", account, code, newPwd)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    fun saveLoginState(user: UserRecord, isLogin: Boolean) {
        notImplement()
    }

    override fun setLoginState(record: UserRecord, isLogin: Boolean) {
        saveLoginState(record, isLogin)
    }

    override fun updateUserSetting(
        user: UserRecord,
        values: HashMap<String, Any>,
        toRemote: Boolean
    ): Observable<Boolean> {
        if (!toRemote){
            notImplement()
        }

        // map local field names to remote ones, dropping fields without a remote name
        val valuesMap = values
            .mapKeys {
                ReflectInfoParser.getRemoteFieldName(user.userSettingRecord, it.key) ?: ""
            }
            .filter {
                it.key.isNotEmpty()
            }

        // When no field survives the mapping, no request is sent and the stream reports success.
        if (valuesMap.isEmpty()) {
            return Observable.just(true)
        }

        val uid = user.uid
        val sid = user.sid
        return userApi.updateUserSetting("1", "1", uid, sid, valuesMap)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map { it.isSuccess }
    }



    override fun acceptPetSharing(user: UserRecord, token: String, invitee: Long): Observable<Boolean> {
        val uid = user.uid
        val sid = user.sid
        return userApi.acceptSharing("1", "1", uid, sid, invitee, token)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * This uses the same inversion as loginWithSocial. An email counts as available only when the
     * call succeeds and its data flag is false.
     */
    override fun isEmailAvailable(email: String): Observable<Boolean> {
        return userApi.accountExist("1", "1", email)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map { it.isSuccess && !it.data }
    }

    override fun updateUser(user: UserRecord, updateSetting: UserUpdateSetting): Observable<Boolean> {
        // Gson turns the settings object into a map, so the field names sent are those Gson
        // produces for UserUpdateSetting. They do not go through the ReflectInfoParser renaming
        // that updateUserSetting applies before calling the same endpoint.
        val userUpdateMap = GsonsHolder.getInstance().convertSycn<Map<String, Any>>(updateSetting)
        val uid = user.uid
        val sid = user.sid
        return userApi.updateUserSetting("1", "1", uid, sid, userUpdateMap)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun saveCurrentPetId(user: UserRecord, currentPetId: Long) {
        saveCurrentPet(user, currentPetId)
    }

    override fun updateInviteeNickname(invitee: InviteeRecord, nickname: String): Nothing {
        notImplement()
    }


    override suspend fun isPawfitIdBound(user: UserRecord, pawfitId: String): Boolean {
        val uid = user.uid
        val sid = user.sid
        val response = userApi.updatePawfitId("1", "1", uid, sid, pawfitId)
        // The Boolean from checkSuccess is also what the caller receives.
        val success = response.checkSuccess()
        // The local pawfitId changes only after the server confirms, through its setter (which tells
        // the screens showing it), on the main dispatcher. A failed call leaves the record unchanged.
        if (success){
            withContext(Dispatchers.Main) {
                user.setPawfitId(pawfitId)
            }
        }

        return success
    }

    override fun fetchAppMessage(user: UserRecord, msgId: Long): Observable<AppMessageResult> {
        val uid = user.uid
        val sid = user.sid
        // retryTimes comes before decoding, so only the request is retried. Errors raised while
        // parsing or decompressing go downstream without a retry.
        return userApi.getMsgZip("1", "1", uid, sid, msgId)
            .subscribeOnIo()
            .retryTimes()
            .map { compressed ->
                // the body is either plain JSON or zlib-compressed JSON
                val resp: JsonResponse<AppMessageResp> =
                    if (compressed.isJson()) {
                        // The anonymous TypeToken subclass keeps the full generic type, which lets
                        // Gson build JsonResponse<AppMessageResp> instead of a raw map.
                        GsonsHolder.getConvertor().fromJson(
                            compressed,
                            object : TypeToken<JsonResponse<AppMessageResp>>() {}.type
                        )
                    } else {
                        // Any body that isJson rejects is treated as base64 text of zlib data. It
                        // is decompressed back to a JSON string before parsing.
                        GsonsHolder.getConvertor().fromJson(
                            ZlibTools.decompressFromBase64(compressed),
                            object : TypeToken<JsonResponse<AppMessageResp>>() {}.type
                        )
                    }
                resp
            }
            .convertResponses()
            .mapToData()
            .map {
                // A null message list becomes an empty list, so callers always get a non-null
                // msgs. The server's msgId is reported as latestMessageId.
                AppMessageResult(
                    latestMessageId = it.msgId,
                    msgs = it.messages ?: listOf(),
                    total = it.total
                )
            }
    }

    override fun requestSharing(
        user: UserRecord,
        token: String
    ): Observable<Boolean> {
        val uid = user.uid
        val sid = user.sid
        // Besides uid and sid, the request carries the customer value from the user's settings
        // record and the sharing token.
        val cusId = user.userSettingRecord.getCustomer()
        return userApi.requestSharing("1", "1", uid, sid, cusId, token)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                it.isSuccess
            }
    }

    fun saveSharedPets(user: UserRecord, pidList: List<Long>) {
        notImplement()
    }

    override fun setWatchSession(user: UserRecord, key: String): Observable<Boolean> {
        val uid = user.uid
        val sid = user.sid
        return userApi.setWatchSession("1", "1", uid, sid, key)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    fun saveCurrentPet(user: UserRecord, currentPetId: Long) {
        notImplement()
    }

    override fun saveAppMessageId(user: UserRecord, msgId: Long): Observable<Boolean> {
        val uid = user.uid
        val sid = user.sid
        return userApi.saveMsgId("1", "1", uid, sid, msgId)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun savePetSortList(
        record: UserRecord,
        list: List<Long>
    ) {
        saveSharedPets(record, list)
    }

    override fun bindAccount(
        account: String,
        type: Int,
        name: String,
        language: String
    ): Observable<Boolean> {
        // The Boolean is isSuccess of the converted response. Any data it carries is not used.
        return userApi.sendVerification("1", "1", account, type, name, language)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                it.isSuccess
            }
    }

    override fun verifyAccountCode(
        account: String,
        code: String
    ): Observable<Boolean> {
        // Here the caller gets the response's data flag itself, and isSuccess is not read, unlike
        // the isSuccess mapping in bindAccount.
        return userApi.precheckVerification("1", "1", account, code)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                it.data
            }
    }

    override suspend fun logout(user: UserRecord): Boolean {
        val uid = user.uid
        val sid = user.sid
        // Like removeAccount, this request sends only uid and sid, without the two leading "1"
        // arguments the other endpoints take.
        return userApi.logout(uid, sid).checkSuccess()
    }

    override suspend fun syncPushSettings(user: UserRecord): Nothing = notImplement()
}
