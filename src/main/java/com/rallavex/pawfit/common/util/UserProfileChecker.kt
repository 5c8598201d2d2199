/*
 * Validates user profile form fields and turns each failure into a message from string resources.
 * Every public check returns the text for the first rule that fails, or null when the input is
 * accepted. The public checks hand character rules to private scanners, which walk the string once
 * and stop at the first disallowed character. Name-character rules come from ConstValue. The class
 * keeps no state, so its checks can be called in any order and repeated.
 */
package com.rallavex.pawfit.common.util

import android.util.Patterns
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.value.ConstValue

class UserProfileChecker {

    /**
     * 检测 Name, 当 firstName 首先检测是否合法, 其次检测 lastName
     */
    fun checkName(firstName: String, lastName: String, langCompat: Boolean = true): String? {
        // A whitespace-only first name counts as empty and gets the generic not-empty message,
        // with the name label bound in, before any character rule runs.
        if (firstName.trim().isEmpty()) {
            return getCurrentLanguage().bindText("TYPE_NOT_BE_EMPTY", getStringValue(R.string.name)).toString()
        }
        if (!ConstValue.isValidName(firstName, langCompat)) {
            return getStringValue(R.string.user_register_name_invalid)
        }
        // The last name is not tested for emptiness here; whether an empty one passes depends only
        // on ConstValue.isValidName.
        if (!ConstValue.isValidName(lastName, langCompat)) {
            return getStringValue(R.string.user_register_name_invalid)
        }
        return null
    }

    /**
     * 检测密码,两个密码字段相同则获得相同的密码,由两个密码字段共同做密码检测。
     */
    fun checkPassword(password: String, passwordAgain: String): String? {
        if (password.isEmpty() || passwordAgain.isEmpty()) {
            return getString2(R.string.user_register_password_format_error)
        }
        // Length must be 8 through 16 characters inclusive, and it gets the same format message as
        // the other format failures.
        if (password.length > 16 || password.length < 8) {
            return getString2(R.string.user_register_password_format_error)
        }
        if (!isValidPassword(password)) {
            return getString2(R.string.user_register_password_format_error)
        }
        // The mismatch is checked last, so a bad format is reported even when the two entries also
        // differ.
        return if (password != passwordAgain) {
            getString2(R.string.user_register_password_confirmation)
        } else {
            null
        }
    }

    /**
     * 在pawfitId不为空的情况下做以下操作:
     * 1. pawfitId等于account或者email时直接通过
     * 2. pawfitId长度是否不少于5
     * 3. pawfitId字符是否存在非法字符
     */
    fun checkPawfitId(pawfitId: String, account: String, email: String?): String? {
        if (pawfitId.trim().isEmpty()) {
            return getCurrentLanguage().bindText("TYPE_NOT_BE_EMPTY", getString2(R.string.Pawfit_id)).toString()
        }
        // An ID equal to the non-empty account or email is accepted without the format rules, so
        // an email containing '@' passes here.
        if ((account.isNotEmpty() && pawfitId == account) || (!email.isNullOrEmpty() && pawfitId == email)) {
            return null
        }
        // Otherwise the ID needs at least 5 characters from the allowed set: "ab_1" fails on
        // length, and "ab.cd" fails on the dot.
        if (pawfitId.length < 5 || !isValidPawfitId(pawfitId)) {
            return getString2(R.string.error_pawfit_id_format)
        } else {
            return null
        }
    }

    /**
     * 电话号码验证
     */
    fun checkPhone(phone: String?): String? {
        // Null and empty input pass, because isDigitsOnly returns true when it finds no non-digit
        // character.
        return if (phone.isDigitsOnly()) {
            null
        } else {
            getString2(R.string.user_register_contact_error)
        }
    }

    /**
     * Needs at least one ASCII letter and one digit, and every other character must be in
     * SPECIAL_CHARS. For example, "abc12345" passes, "abcdefgh" lacks a digit and "abc 1234" fails
     * on the space.
     */
    private fun isValidPassword(password: String): Boolean {
        var hasLetter = false
        var hasDigit = false
        for (i in password.indices) {
            val c = password[i]
            when {
                c.isAsciiLetter() -> hasLetter = true
                // Character.isDigit also accepts non-ASCII Unicode digits.
                Character.isDigit(c) -> hasDigit = true
                SPECIAL_CHARS.contains(c) -> {}
                else -> return false
            }
        }
        return hasLetter && hasDigit
    }

    private fun String?.isDigitsOnly(): Boolean {
        if (this != null) {
            for (i in 0 until this.length) {
                if (!Character.isDigit(this[i])) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 字符只允许字母、数字、'-' 和 '_'
     */
    private fun isValidPawfitId(pawfitId: String): Boolean {
        for (i in pawfitId.indices) {
            val c = pawfitId[i]
            if (!c.isAsciiLetterOrDigit() && c != '-' && c != '_') {
                return false
            }
        }
        return true
    }

    /**
     * 字符只允许字母、数字和地址分隔符, 为空时视为合法
     */
    private fun isValidAddressText(address: String?, langCompat: Boolean = true): Boolean {
        if (address != null) {
            for (i in address.indices) {
                val c = address[i]
                // Each character must be a name character under the same langCompat rule as names,
                // a digit, or an address separator; null or empty text passes.
                if (!ConstValue.isValidNameChar(c, langCompat) && !Character.isDigit(c)
                    && !ADDRESS_SEPARATORS.contains(c)
                ) {
                    return false
                }
            }
        }
        return true
    }

    private fun isValidPostCode(postCode: String?): Boolean {
        if (postCode != null) {
            for (i in postCode.indices) {
                if (!postCode[i].isAsciiLetterOrDigit()) {
                    return false
                }
            }
        }
        return true
    }

    fun checkEmail(email: String): String? {
        return if (email.trim().isEmpty() || !isValidEmail(email)) {
            getString2(R.string.user_register_email_invalid)
        } else {
            null
        }
    }

    /**
     * 地址验证
     */
    fun checkAddress(address1: String?, address2: String?, langCompat: Boolean = true): String? {
        if (!isValidAddressText(address1,langCompat) || !isValidAddressText(address2,langCompat)) {
            return getString2(R.string.user_register_address_error)
        }
        return null
    }

    /**
     * 邮政编码验证
     */
    fun checkPostCode(postCode: String?): String? {
        if (!isValidPostCode(postCode)) {
            return getString2(R.string.user_register_postcode_error)
        }
        return null
    }

    companion object {
        /**
         * Punctuation permitted in passwords besides letters and digits; it includes '£' but not
         * the space.
         */
        const val SPECIAL_CHARS = "!\"£\$%^&*()_+-={}~:@<>?[]#;',/."
        /**
         * Includes the space, the backslash, and the full-width comma and full stop.
         */
        const val ADDRESS_SEPARATORS = " ,.，。/\\"

        @JvmStatic
        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }
}
