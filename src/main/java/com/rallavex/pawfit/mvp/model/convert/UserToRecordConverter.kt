/*
 * Maps a server User into a new Room UserRecord, filling account, password, ids, profile data,
 * settings, safe zones and pets. The id fields are set first from userID, and the pet converter
 * then reads id. With no userID or userData, those fields keep the defaults of a new UserRecord.
 * The settings object is always created and attached when userData is present, even if it has no
 * userSetting. initCurrentPetId is called last, after pets are in place.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.AESTools
import com.rallavex.pawfit.ext.initCurrentPetId
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.room.record.UserFlavorsRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.UserSettingRecord
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.Temperature

class UserToRecordConverter {
    /**
     * Always builds a new UserRecord. With encodePwd false, the password is stored exactly as
     * given; otherwise it is AES-encrypted with the key from Const.getPaddedKey().
     */
    fun toRecord(user: User, encodePwd: Boolean = true): UserRecord {
        return UserRecord().apply {
            account = user.account
            password = if (encodePwd){
                AESTools.encrypt(user.password, Const.getPaddedKey())
            }else{
                user.password
            }
            // Keeps both the raw userId and sessionId and their Long forms. id must be set here
            // because PetDataToRecordConverter(id) reads it further down.
            user.userID?.let {
                uid = it.userId
                id = it.userId.toLong()
                sid = it.sessionId
                sessionId = it.sessionId.toLong()
            }
            user.userData?.let {
                email = it.email
                lastLoginTime = it.lastLoginTime
                createTime = it.createTime
                // Created whether or not userSetting is present, so a missing userSetting still
                // yields a UserSettingRecord with its default values. Null strings become "".
                val setting: UserSettingRecord = UserSettingRecord().also {setting->
                    it.userSetting?.let { data ->
                        setting.debug = data.debug
                        setting.referralCode = data.referralCode ?: ""
                        setting.enableReferral = data.enableReferral
                        setting.timezone = data.timezone ?: ""
                        setting.appOSType = data.appOSType
                        setting.channel = data.channel ?: ""
                        setting.pushToken = data.pushToken ?: ""
                        setting.tenantId = data.tenantId
                        setting.projectId = data.projectId
                        setting.sn = data.sn ?: ""
                        setting.image = data.image ?: ""
                        setting.customer = data.customer ?: ""
                        setting.mobile = data.mobile ?: ""
                        setting.address1 = data.address1 ?: ""
                        setting.address2 = data.address2 ?: ""
                        setting.postcode = data.postcode ?: ""
                        setting.temperatureUnit = data.temperatureUnit ?: ""
                        // A null or empty unit from the server falls back to the tag of
                        // Temperature.defaultUnit().
                        if (setting.temperatureUnit.isEmpty()){
                            setting.temperatureUnit = Temperature.defaultUnit().tag
                        }
                        setting.notification = data.notification ?: ""
                        setting.safezoneAlert = data.safezoneAlert
                        setting.removalAlert = data.removalAlert
                        setting.walkAlert = data.walkAlert
                        setting.tempAlert = data.tempAlert
                        setting.badgeAlert = data.badgeAlert
                        setting.goalAlert = data.goalAlert
                        setting.msgId = data.msgId
                        // Adds 0.5 and then truncates, which rounds half up for non-negative
                        // values: 12.5 gives 13 and 12.4 gives 12.
                        setting.mapAccuracy = (data.mapAccuracy + 0.5).toInt()
                        setting.country = data.country ?: ""
                        setting.language = data.language ?: ""
                        setting.unit = data.unit ?: ""
                    }
                }
                userSettingRecord = setting
                // Receives the record under construction, so safe zones are built against this
                // UserRecord with whatever ids are already set.
                safeZoneRecords = SafeZoneConverter(this).toRecords(it.safeZones)
                pawfitId = it.pawfitId ?: ""
            }
            // Always a fresh UserFlavorsRecord; nothing is taken from the incoming User.
            userFlavors = UserFlavorsRecord()
            // Runs after the userID block so the converter gets the real id. Without a userID it
            // gets the default id.
            pets = PetDataToRecordConverter(id).toRecords(user.pets)
            // Called as the final step, after pets have been assigned.
            initCurrentPetId()
        }
    }
}
