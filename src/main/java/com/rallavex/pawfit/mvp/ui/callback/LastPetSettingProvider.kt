/*
 * Supplies a non-null LastPetSettingRecord on request.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord

interface LastPetSettingProvider {
    fun getLastPetSetting(): LastPetSettingRecord
}
