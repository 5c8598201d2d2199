/*
 * Turns numeric server error codes into localized message strings through a fixed
 * code-to-string-resource map, and exposes named code constants that callers compare against.
 */
package com.rallavex.pawfit.constant

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

object ErrorCodeConstant {

    /**
     * Several codes share one message: 106 to 108 all give error_send_tracker, 116 to 118 give
     * error_other_operation, and 131 and 300 both give device_restricted.
     */
    private val errorMap: Map<Int, Int> by lazy {
        mapOf(
            100 to R.string.error_invalid_verification_code,
            101 to R.string.error_user_already_exists,
            103 to R.string.error_invalid_account,
            104 to R.string.error_tracker_already_exists,
            106 to R.string.error_send_tracker,
            107 to R.string.error_send_tracker,
            108 to R.string.error_send_tracker,
            110 to R.string.error_account_exist,
            115 to R.string.error_no_tracker,
            116 to R.string.error_other_operation,
            117 to R.string.error_other_operation,
            118 to R.string.error_other_operation,
            119 to R.string.error_pet_share_expire,
            130 to R.string.error_sub_expired,
            131 to R.string.device_restricted,
            300 to R.string.device_restricted,
            323 to R.string.error_gift_code_invalid,
            324 to R.string.error_gift_code_expired,
            325 to R.string.error_gift_code_used,
            400 to R.string.tracker_offline,
            301 to R.string.error_fail_to_active_tracker,
            501 to R.string.error_service_unavailable,
            346 to R.string.transfer_fail_bot_permitted
        )
    }

    /**
     * Of these constants only 116, 117, 118 and 400 are keys in errorMap, so getErrorMessage
     * returns null for the rest, including -1.
     */
    const val unknownCode = -1
    const val badRequestCode = 400
    const val otherOperationCode116 = 116
    const val otherOperationCode117 = 117
    const val otherOperationCode118 = 118
    const val code132 = 132
    const val code114 = 114
    const val code133 = 133
    const val code135 = 135
    const val code320 = 320
    const val code327 = 327
    const val code305 = 305
    const val code328 = 328
    const val code347 = 347

    fun getErrorMessage(code: Int): String? {
        // Returns null when the code has no entry; otherwise resolves the string resource at call
        // time through getString2.
        return errorMap[code]?.getString2()
    }
}
