/*
 * Parcelable, Gson-mapped session identity holding the user id, session id, account name and
 * customer name, each read through a getter. fromRecord builds an instance from a stored
 * UserRecord.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserAuth constructor(
    @SerializedName("userId")
    private val uid: Long,
    @SerializedName("sessionId")
    private val sid: Long,
    @SerializedName("account")
    private val account: String,
    @SerializedName("customer")
    private val customer: String
) : Parcelable {
    companion object {

        @JvmStatic
        fun fromRecord(user: UserRecord): UserAuth {
            return UserAuth(
                user.id,
                user.sessionId,
                user.account,
                user.userSettingRecord?.getCustomer() ?: user.account
            )
        }
    }

    fun getAccountName(): String {
        return account
    }

    fun getCustomerName(): String {
        return customer
    }

    fun getSessionId(): Long {
        return sid
    }

    fun getUserId(): Long {
        return uid
    }


}
