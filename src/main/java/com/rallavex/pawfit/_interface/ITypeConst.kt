package com.rallavex.pawfit._interface

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.rallavex.pawfit.mvp.ui.activity.BaseLoginKtActivity

/**
 * 配置类型
 */
interface ITypeConst {

    /**
     * 配置版本
     */
    fun getVersion(): Int

    /**
     * 是否开启
     */
    fun isEnabled(): Boolean

    /**
     * Resume回调
     */
    fun onResume(activity: Activity)

    /**
     * 初始化
     */
    fun init(context: Application)

    /**
     * 附加上下文
     */
    fun attachContext(context: Context)

    /**
     * 配置
     */
    fun onCreate()

    /**
     * [BaseLoginKtActivity] onActivityResult方法回调
     */
    fun onActivityResult(
        act: BaseLoginKtActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    )

    /**
     * 请求码
     */
    fun getRequestCode(): Int

    /**
     * 登录成功后调起
     */
    fun onLoginSuccess(activity: BaseLoginKtActivity)

    /**
     * 标识此类型
     */
    fun getLoginType(): Int

    /**
     * 销毁
     */
    fun onDestroy(activity: Activity)

}
