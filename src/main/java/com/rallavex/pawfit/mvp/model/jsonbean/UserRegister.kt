/*
 * Holds mutable registration form state: fields are filled in, validated through a private
 * UserProfileChecker, then flattened by toRequestMap into request parameters. It also limits
 * resends: recordSendTime stores the current clock, and getRemainingSeconds and isWaiting measure
 * against a 60-second interval. passwordAgain is declared outside the constructor, and
 * checkPassword validates its arguments rather than the stored fields.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import java.util.TimeZone

class UserRegister(
    var firstName: String = "",
    var lastName: String = "",
    var email: String = "",
    var password: String = "",
    var contractNumber: String? = null,
    var address1: String? = null,
    var address2: String? = null,
    var postcode: String? = null,
    var code: String = "",
    var image: String? = null,
    var sn: String = "",
    var type: Int = 1,
    var socialImageUrl: String = ""
) {

    companion object {
        const val RESEND_INTERVAL_MS = 60 * 1000L

        const val TYPE_FIRST = 1
        const val TYPE_SECOND = 2
        const val TYPE_THIRD = 3
    }

    var passwordAgain: String = ""

    private val profileChecker = UserProfileChecker()

    /**
     * This stays zero until recordSendTime runs, so before the first send the elapsed time equals
     * the whole clock value and no wait is reported.
     */
    private var lastSendTime = 0L

    fun recordSendTime() {
        lastSendTime = System.currentTimeMillis()
    }

    // 剩余等待时间（秒），等待结束后为非正数
    fun getRemainingSeconds(): Long {
        val elapsed = System.currentTimeMillis() - lastSendTime
        val remaining = RESEND_INTERVAL_MS - elapsed
        // Integer division truncates toward zero: 59,500 ms left gives 59, and 800 ms left gives
        // 0, which already ends the wait.
        return remaining / 1000
    }

    fun isWaiting(): Boolean {
        return getRemainingSeconds() > 0
    }

    fun toRequestMap(): HashMap<String, Any> {
        val dataMap = HashMap<String, Any>()

        dataMap["email"] = email
        dataMap["user"] = getFullName()
        dataMap["pwd"] = password
        dataMap["os"] = 1
        dataMap["timezone"] = TimeZone.getDefault().id
        dataMap["code"] = code
        // Optional fields are added only when non-empty, and the !! is reached only after that
        // null check.
        if (!image.isNullOrEmpty()) dataMap["image"] = image!!
        if (!contractNumber.isNullOrEmpty()) dataMap["mobile"] = contractNumber!!
        if (!address1.isNullOrEmpty()) dataMap["address1"] = address1!!
        if (!address2.isNullOrEmpty()) dataMap["address2"] = address2!!
        if (!postcode.isNullOrEmpty()) dataMap["postcode"] = postcode!!
        if (sn.isNotEmpty()) dataMap["sn"] = sn

        // Country and language both come from the current language setting, not from user input.
        dataMap["country"] = getCurrentLanguage().phoneFormat
        dataMap["language"] = getCurrentLanguage().languageTag

        return dataMap
    }

    fun checkAddress() = profileChecker.checkAddress(address1, address2)

    fun checkEmail() = profileChecker.checkEmail(email)

    fun checkName() = profileChecker.checkName(firstName, lastName)

    fun checkPassword(password: String, passwordAgain: String) =
        profileChecker.checkPassword(password, passwordAgain)

    fun checkContractNumber() = profileChecker.checkPhone(contractNumber)

    fun checkPostcode() = profileChecker.checkPostCode(postcode)

    fun getFullName(): String {
        return LanguageBuilder.currentLanguage().formatFullName(firstName, lastName)
    }
}
