/*
 * Contract for one third-party sign-in provider: init with the Application, log in by provider
 * name, handle the redirect Uri, share to a platform and report a result.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Application
import android.net.Uri
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable

interface IThirdPartLogin{

    fun init(application: Application)

    /**
     * 处理登录的重定向链接
     */
    suspend fun handleRedirect(uri: Uri,name: String): TagThrowable?

    suspend fun login(name: String, contract: IThirdPartLoginContract): HttpResponse<SocialUser>

    fun share(platform: String)

    fun notifyResult(result: Boolean)

    /**
     * Fixed strings that name the outcome of a share.
     */
    companion object {
        const val SHARE_SUCCESS = "ShareSuccess"
        const val SHARE_FAIL = "ShareFail"
        const val SHARE_MISS = "ShareMiss"
    }

}
