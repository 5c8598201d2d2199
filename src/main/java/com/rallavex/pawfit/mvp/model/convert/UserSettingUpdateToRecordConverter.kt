/*
 * Applies a settings update in place to the settings record the user already holds. Nothing is
 * returned, so callers must persist the user themselves.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.jsonbean.UserUpdateSetting
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class UserSettingUpdateToRecordConverter {

    fun applyUpdate(user: UserRecord, updateSetting: UserUpdateSetting){
        user.userSettingRecord.also { setting ->
            setting.appOSType = 1
            setting.pushToken = updateSetting.pushToken
            setting.timezone = updateSetting.timezone
            // language is changed only when the update's value is non-empty, so null or "" keeps
            // the current language. pushToken, timezone and country are copied as given.
            if (!updateSetting.language.isNullOrEmpty()) {
                setting.language = updateSetting.language
            }
            setting.country = updateSetting.country
        }
    }

}
