/*
 * Lets pet registration steps drive their host. They can toggle and query the next button,
 * navigate back and forward, share the tracker tag and temporary tracker info, and signal that
 * binding is done.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo

interface IPetRegisterActivityCallback {
    //设置是否可点击
    fun setNextEnabled(isEnable: Boolean)
    //设置绑定的tracker tag
    fun setBindTrackerTag(tag: BindTrackerTag?)
    //设置临时的tracker信息
    fun setTempTrackerInfo(info: TempTrackerInfo?)
    //判断是否可点击
    fun isNextEnabled(): Boolean
    fun onNextClick()
    fun onBackClick()
    fun getBindTrackerTag(): BindTrackerTag?
    fun getTempTrackerInfo(): TempTrackerInfo?
    fun onBindFinished()
}
