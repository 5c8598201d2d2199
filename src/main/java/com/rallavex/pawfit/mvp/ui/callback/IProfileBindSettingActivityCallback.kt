/*
 * Gives bind-setting steps the non-null pet record, control of the next button and navigation, and
 * read-write access to the shared nullable tracker tag and temporary tracker info.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface IProfileBindSettingActivityCallback {
    fun getPetRecord(): PetRecord
    //设置是否可点击
    fun setNextEnabled(isEnable:Boolean)
    //设置绑定的tracker tag
    var bindTrackerTag: BindTrackerTag?
    //判断是否有 2 代的 tracker
    fun hasTracker2():Boolean

    fun onNextClick()
    fun onBackClick()

    //设置临时的tracker信息
    var tempTrackerInfo: TempTrackerInfo?
}
