/*
 * Keeps the user's account and settings in the local Room database, implementing UserDataSource
 * but leaving each network-only operation to notImplement(). All reads and writes go through the
 * UserDao taken from the injected AppDatabase. Most writes first change the UserRecord passed in,
 * then persist the same values on an IO scheduler or dispatcher and emit true once the DAO call
 * returns. updateUserSetting alone builds its own SQL, applying a key/value map to the record
 * objects by reflection and to a raw UPDATE statement.
 */
package com.rallavex.pawfit.mvp.model.source.user.local

import androidx.sqlite.db.SimpleSQLiteQuery
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.ext.subscribeOnIoSingle
import com.rallavex.pawfit.common.util.ReflectInfoParser
import com.rallavex.pawfit.ext.setFieldValue
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.convert.UserSettingUpdateToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegisterResponse
import com.rallavex.pawfit.mvp.model.jsonbean.UserUpdateSetting
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.UserSettingRecord
import com.rallavex.pawfit.mvp.model.source.user.UserDataSource
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserLocalDataSource(private val appDatabase: AppDatabase) : UserDataSource {

    /**
     * Fetched once at construction and shared by every method below.
     */
    private val userDao: UserDao = appDatabase.getUserDao()

    /**
     * These overrides have type Nothing, so calling them never returns normally.
     */
    override fun login(username: String, password: String): Nothing = notImplement()

    override fun register(registerMap: Map<String, Any>): Nothing = notImplement()

    override fun getUserRecord(id: Long): Single<UserRecord> {
        // Emits the user with pets loaded, or an error when the DAO finds no row for the id, so
        // subscribers must handle onError for an unknown id.
        return Single.create<UserRecord> {
            val user = userDao.findUserWithPets(id)
            if (user == null) {
                it.onError(NullPointerException(""))
            } else {
                it.onSuccess(user)
            }
        }.subscribeOnIoSingle()
    }

    override fun updateInviteeNickname(
        invitee: InviteeRecord,
        nickname: String
    ): Observable<Boolean> {
        return Observable.fromCallable {
            userDao.updateInviteeNickname(invitee.oid, nickname)
            true
        }.subscribeOnIo()
    }

    override fun updateUser(
        user: UserRecord,
        updateSetting: UserUpdateSetting
    ): Observable<Boolean> {
        // The converter changes the passed record at once on the caller's thread, before the write
        // is subscribed, so the in-memory user changes even if the write later fails or is never
        // subscribed.
        UserSettingUpdateToRecordConverter().applyUpdate(user, updateSetting)
        return Observable.fromCallable {
            userDao.updateUser(user)
            true
        }.subscribeOnIo()
    }

    override suspend fun clearLocalUser(user: UserRecord) {
        withContext(Dispatchers.IO) {
            userDao.deleteUser(user.id)
        }
    }

    override fun setLoginState(user: UserRecord, isLogin: Boolean) {
        // Runs on the calling thread, with no scheduler applied, unlike the other writes.
        userDao.updateLoginState(user, isLogin)
    }

    override suspend fun logout(user: UserRecord): Nothing = notImplement()

    override suspend fun syncUser(user: UserRecord): Nothing = notImplement()

    override fun resetPassword(account: String, code: String, newPwd: String): Observable<Boolean> {
        return Observable.fromCallable {
            // Only account and the new password reach the DAO; code is not used here.
            userDao.updatePassword(account, newPwd)
            true
        }.subscribeOnIo()
    }

    override fun saveRegisteredUser(
        registerMap: Map<String, Any>,
        resp: UserRegisterResponse,
        loginType: Int
    ): Observable<UserRecord?> {
        // uid is the response id as text. A map value that is missing or not a String becomes null
        // through the safe cast, e.g. a map without "sn" leaves sn null.
        val userRecord = UserRecord().apply {
            this.id = resp.userId
            this.uid = this.id.toString()
            this.account = registerMap["user"] as? String
            this.password = registerMap["pwd"] as? String

            this.userSettingRecord = UserSettingRecord().apply {
                this.sn = registerMap["sn"] as? String
            }
            this.loginType = loginType
        }
        return Observable.fromCallable {
            userDao.insertUser(userRecord)
            userRecord
        }.subscribeOnIo()
    }

    override fun saveAppMessageId(
        user: UserRecord,
        msgId: Long
    ): Observable<Boolean> {
        // The in-memory msgId changes now; the database only on subscription.
        user.userSettingRecord.msgId = msgId
        return Observable.fromCallable {
            userDao.updateMsgId(user.id, msgId)
            true
        }.subscribeOnIo()
    }

    override fun updateUserSetting(
        user: UserRecord,
        values: HashMap<String, Any>,
        toRemote: Boolean
    ): Observable<Boolean> {
        // fieldSql gathers "key = ?," pieces and argsField the bind values in the same order, so
        // placeholders and arguments line up.
        val fieldSql = StringBuilder()
        val argsField: MutableList<Any?> = ArrayList()
        val setting = user.userSettingRecord
        for ((key, value) in values) {
            // Each key is tried on both the setting and the user record; where a record lacks the
            // field the exception is only printed, so a key may change either object or both.
            try {
                setting.setFieldValue(key, value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                user.setFieldValue(key, value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // fields marked as not stored locally are left out of the update
            if (ReflectInfoParser.isNotToLocal(setting, key)) {
                continue
            }
            fieldSql.append("$key = ?,")
            argsField.add(value)
        }

        // When the map is empty or every key was skipped, no SQL runs and true is emitted at once.
        if (argsField.isEmpty()) {
            return Observable.just(true)
        }

        // Drops the trailing comma, e.g. "a = ?,b = ?," becomes "a = ?,b = ?". Keys are spliced
        // into the SQL text as they are, so each must name a column of the user table or the
        // update fails.
        fieldSql.deleteCharAt(fieldSql.length - 1)
        val sql = "UPDATE user SET $fieldSql WHERE uid = ?"
        // Added last so it fills the WHERE placeholder after all SET values.
        argsField.add(user.id)
        val query = SimpleSQLiteQuery(sql, argsField.toTypedArray())

        return Observable.fromCallable {
            userDao.rawUpdate(query)
            true
        }.subscribeOnIo()
    }

    override fun saveCurrentPetId(user: UserRecord, currentPetId: Long) {
        // An unchanged id skips the write; otherwise blockingLast makes the caller wait until the
        // update finishes on the IO scheduler.
        if (user.currentPetId != currentPetId) {
            user.currentPetId = currentPetId
            Observable.fromCallable {
                userDao.updateCurrentPetId(user.id, currentPetId)
            }.subscribeOnIo().blockingLast()
        }
    }

    override fun savePetSortList(user: UserRecord, pidList: List<Long>) {
        // The DAO stores user.petSortList as refreshed from pidList, not pidList itself. The write
        // is fire-and-forget: both handlers are empty, so the caller gets no result and errors go
        // unseen.
        user.refreshPetSortList(pidList)
        Observable.fromCallable {
            userDao.updatePetSortList(user.id, user.petSortList)
        }.subscribeOnIo().subscribe({

        }, {

        })
    }

    override fun fetchUser(uid: Long, sid: Long): Nothing = notImplement()

    override fun fetchAppMessage(user: UserRecord, msgId: Long): Nothing = notImplement()

    override suspend fun isPawfitIdBound(user: UserRecord, pawfitId: String): Nothing = notImplement()

    override fun requestSharing(user: UserRecord, token: String): Nothing = notImplement()

    override suspend fun removeAccount(user: UserRecord): Nothing = notImplement()

    override fun acceptPetSharing(user: UserRecord, token: String, invitee: Long): Nothing = notImplement()

    override fun bindAccount(account: String, type: Int, name: String, language: String): Nothing = notImplement()

    override fun isEmailAvailable(email: String): Nothing = notImplement()

    override suspend fun syncPushSettings(user: UserRecord): Nothing = notImplement()

    override fun setWatchSession(user: UserRecord, key: String): Nothing = notImplement()

    override fun verifyAccountCode(account: String, code: String): Nothing = notImplement()

    override fun snLogin(account: String, password: String, unionId: String?): Nothing = notImplement()

    override fun loginWithSocial(socialUser: SocialUser): Nothing = notImplement()
}
