/*
 * Holds a profile from a social login and turns it into server request data. fromFacebook and
 * fromWechat read a provider's key-value map, lowercase the id into sid, build account as a prefix
 * plus sid, and derive pwd from account. They return null when the map or the id is missing.
 * toRequestMap and toUserRegister copy these fields into request objects.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.ext.asStringOrEmpty
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.value.ConstValue
import kotlinx.parcelize.Parcelize
import java.util.Locale
import java.util.TimeZone

/**
 * @property account 为 prefix-sid
 */
@Parcelize
data class SocialUser(
        var firstName: String = "",
        var lastName: String = "",
        var imageUrl: String = "",
        var email: String = "",
        var sid: String = "",
        var pwd: String = "",
        var name: String = "",
        var account: String = "",
        var unionId: String? = null,
        var socailType: SocialUserType = SocialUserType.UNKNOWN
) : Parcelable {

    /**
     * Adds a space and lastName only when lastName is non-empty: "Ann" with "" gives "Ann", and
     * "Ann" with "Lee" gives "Ann Lee".
     */
    val fullName: String
        get() = firstName + if (lastName.isEmpty()) "" else " " + lastName

    /**
     * Reads only account, so it must run after account is set.
     */
    private fun encodePassword(): String {
        return Const.buildDigest(account)
    }

    fun toRequestMap(): HashMap<String, Any> {
        return HashMap<String, Any>().also { map ->
            map["email"] = email
            // Drops each character that ConstValue.isValidNameChar rejects, and a whitespace-only
            // result is sent as an empty string.
            fullName.filter { c ->  ConstValue.isValidNameChar(c, true) }.let {
                map["user"] = if (it.isBlank()) "" else it
            }
            // Recomputed from account on every call rather than read from the pwd field.
            map["pwd"] = encodePassword()
            map["os"] = 1
            map["timezone"] = TimeZone.getDefault().id
            map["code"] = sid

            map["sn"] = account
            // Sent only when name is "Wechat", which fromWechat sets.
            if (imageUrl.isNotBlank() && name == "Wechat") {
                map["image"] = imageUrl
            }
            map["country"] = getCurrentLanguage().phoneFormat
            map["language"] = getCurrentLanguage().languageTag
            if (socailType == SocialUserType.WECHAT && !unionId.isNullOrBlank()) {
                map["unionid"] = unionId ?: ""
            }
        }
    }

    fun toUserRegister(): UserRegister {
        return UserRegister().also {
            it.firstName = firstName
            it.lastName = lastName
            it.email = email
            it.password = pwd
            it.socialImageUrl = imageUrl
            it.code = sid
            it.sn = account
            // Type is 1 when account is blank and 2 otherwise, so users built by either factory
            // get 2.
            it.type = if (it.sn.isBlank()) 1 else 2
        }
    }

    companion object {
        const val wechatPrefix = "3262"

        @JvmStatic
        fun fromFacebook(data: HashMap<String, Any?>?): SocialUser? {
            if (data == null) {
                return null
            }
            return SocialUser().apply {
                firstName = data["first_name"].asStringOrEmpty()
                lastName = data["last_name"].asStringOrEmpty()
                email = data["email"].asStringOrEmpty()
                sid = data["id"].asStringOrEmpty().lowercase(Locale.getDefault())
                imageUrl = data["picture"].asStringOrEmpty()
                name = "Facebook"

                // apply is inline, so this return exits fromFacebook itself and a missing id
                // yields null.
                if (sid.isEmpty()) {
                    return null
                }
                // For example, an id of "ABC" becomes sid "abc" and account "3260-abc".
                account = "3260-$sid"
                pwd = encodePassword()
                socailType = SocialUserType.FACEBOOK
            }
        }

        @JvmStatic
        fun fromWechat(data: HashMap<String, Any?>?): SocialUser? {
            if (data == null) {
                return null
            }
            return SocialUser().apply {

                firstName = data["nickname"].asStringOrEmpty()
                sid = data["openid"].asStringOrEmpty().lowercase(Locale.getDefault())
                unionId = data["unionid"].asStringOrEmpty()
                imageUrl = data["headimgurl"].asStringOrEmpty()
                name = "Wechat"
                if (sid.isEmpty()) {
                    return null
                }
                // No email key is read for WeChat, so account also fills email.
                account = "$wechatPrefix-$sid"
                email = account
                pwd = encodePassword()
                socailType = SocialUserType.WECHAT
            }
        }
    }
}
