/*
 * Holds the string keys passed as the type to ILanguage.bindText. InternationalLang handles only
 * the birthday, login-to-register and not-empty keys. Any other key throws there unless a subclass
 * overrides bindText.
 */
package com.rallavex.pawfit.mvp.ui.translate

object TextConstanct {

    //Title
    /** 隐私政策 */
    const val PRIVACY_POLICY_TITLE_KEY = "TITLE_PRIVACY_POLICY"
    /** 设备升级 */
    const val DEVICE_UPDATE_TITLE_KEY = "TITLE_DEVICE_UPDATE"

    //Format
    const val PET_AGE_FORMAT_KEY = "FORMAT_PET_AGE"
    /**
     * Takes exactly one Int argument, which InternationalLang renders as day/month/year.
     */
    const val PET_BIRTHDAY_FORMAT_KEY = "FORMAT_PET_BIRTHDAY"

    //Type
    const val USER_NAME_TYPE_KEY = "TYPE_USER_NAME"
    const val EXPORT_CSV_TYPE_KEY = "TYPE_EXPORT_CSV"
    /**
     * Its first argument must be the callback for the sign-up link.
     */
    const val LOGIN_TO_REGISTER_TYPE_KEY = "TYPE_LOGIN_TO_REGISTER"
    /**
     * Its arguments fill the placeholders of the not-empty message.
     */
    const val NOT_BE_EMPTY_TYPE_KEY = "TYPE_NOT_BE_EMPTY"

    const val FIRST_BIND_CONTENT_KEY = "FIRST_BIND_CONTENT"

    const val ACCEPT_SERVICE_TITLE_KEY = "TITLE_ACCPET_SERVICE"

    const val WALK_PET_OFFLINE_NAME_KEY = "WALK_PET_DEVICE_OFFLINE_NAME"
    const val WALK_PET_OFFLINE_TEN_MINUTE_KEY = "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE"

    const val LIVE_SHARE_EXIT_TIP_KEY = "LIVE_SHARE_EXIT_TIP"

    const val WALK_TRACKER_OFFLINE_TIP_KEY = "TIP_WALK_TRACKER_OFFLINE"

    const val CANCEL_GIFT_CODE_TIP_KEY = "TIP_CANCEL_CURRENT_GIFT_CODE"

    const val UPDATE_TRACKER_WIFI_TIP_KEY = "TIP_UPDATE_TRACKER_WIFI"

    const val UPDATE_TRACKER_WIFI_RETRY_TIP_KEY = "TIP_UPDATE_TRACKER_WIFI_RETRY"

    const val P3_AUTO_SAVE_MODE_TIP_KEY = "TIP_P3_AUTO_TO_SAVE_MODE"
}
