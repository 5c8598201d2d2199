/*
 * Signs the user in with WeChat and shares images to WeChat through the WeChat open SDK, behind
 * the app's third-party login interface. init must run first, because login and handleRedirect
 * both use the api handle it creates and registers. login sends an auth request, then suspends
 * until logout or one of the onAuth methods fires the callback it stored in the shared callback
 * field. The code it gets back is traded for an access token, then for the user's profile, through
 * WechatApi, and the profile is mapped into a SocialUser. handleRedirect copies an image into the
 * gallery and sends it to a chat or to the timeline.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.ClientMissError
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.MultiOpenCancelError
import com.rallavex.pawfit.mvp.model.jsonbean.SocialCancelError
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WXUser
import com.rallavex.pawfit.mvp.model.jsonbean.WxAuthModel
import com.rallavex.pawfit.mvp.model.protocol.api.WechatApi
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.android.ext.android.inject
import java.io.File
import java.util.HashMap
import kotlin.coroutines.resume

class ThirdPartLogin : IThirdPartLogin {

    companion object {
        /**
         * Used both to register the app with the SDK and as the app id in the access-token
         * request.
         */
        const val WECHAT_ID = "YOUR_WECHAT_APP_ID"
        const val TAG = "ThirdPartLogin"
    }

    lateinit var api: IWXAPI
    /**
     * Holds the callbacks of the single login now waiting. Starting a new login or calling logout
     * fires it and clears it, and the onAuth methods pass SDK results to it.
     */
    var callback : LoginStatusCallback? = null

    /**
     * Set when a stored user is signed in again at start.
     */
    private var loginState = false

    fun setLoginState(isLogin: Boolean) {
        loginState = isLogin
    }

    /**
     * Signs the app out of the platform [name]: a login still waiting on it ends as cancelled, and
     * the stored user no longer counts as signed in again.
     */
    fun logout(name: String) {
        loginState = false
        if (name == "Wechat") {
            callback?.onCancelCallback?.invoke()
            callback = null
        }
    }

    /**
     * Must run before login or handleRedirect, since api is lateinit and reading it unset throws.
     */
    override fun init(application: Application) {
        api = WXAPIFactory.createWXAPI(application, WECHAT_ID, false)
        api.registerApp(WECHAT_ID)
    }

    override suspend fun login(
        name: String,
        contract: IThirdPartLoginContract
    ): HttpResponse<SocialUser> {
        // A login still waiting is ended with MultiOpenCancelError before this one starts, so at
        // most one login waits at a time.
        callback?.onErrorCallback?.invoke()
        callback = null
        if (name != "Wechat") {
            return HttpResponse.Error(Throwable())
        }
        if (!api.isWXAppInstalled) {
            return HttpResponse.Error(ClientMissError(
                String.format(
                    getString2(R.string.missing_app_client),
                    if (name == "Wechat") "微信" else name)
            ))
        }

        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wx_login"
        }
        AppLog.debugWithTag(TAG, "sendReq")
        api.sendReq(req)
        // Suspends until one of the callbacks below resumes it through the same wrapper. For
        // example, onAuthSuccess("abc") resumes with Content("abc"), and onAuthCancelled resumes
        // with SocialCancelError.
        val authResponse = suspendCancellableCoroutine<HttpResponse<String>> {
            val wrapper = ContinuationWrapper(it)
            callback = LoginStatusCallback().apply {
                // A null or blank code counts as a failure and resumes with a plain Error.
                textCallback = { code ->
                    if (code?.isNotBlank() == true) {
                        wrapper.resume(HttpResponse.Content(code))
                    } else {
                        wrapper.resume(HttpResponse.Error(Throwable()))
                    }
                }
                onErrorCallback = {
                    wrapper.resume(HttpResponse.Error(MultiOpenCancelError()))
                }
                onCancelCallback = {
                    wrapper.resume(HttpResponse.Error(SocialCancelError()))
                }
                onFailCallback = {
                    wrapper.resume(HttpResponse.Error(Throwable())) }
            }
        }

        AppLog.debugWithTag(TAG, "authResponse = $authResponse")
        if (authResponse is HttpResponse.Error) {
            // Every auth failure, a cancel included, is returned only after a 300 ms pause.
            delay(300)
            return HttpResponse.Error(authResponse.error)
        }
        // Any result that is not an Error is cast to Content, so any other subtype would throw
        // ClassCastException here.
        val authCode = (authResponse as HttpResponse.Content<String>).value
        val wechatApi: WechatApi by App.instance.inject()
        // 获取 access token
        val accessAuthResponse = suspendRequest {
            // Trades the one-time auth code for a token, using the authorization_code grant type.
            wechatApi.getAccessToken(WECHAT_ID,"YOUR_WECHAT_APP_SECRET",authCode,"authorization_code")
        }
        if (accessAuthResponse is HttpResponse.Error) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(accessAuthResponse.error))
            return HttpResponse.Error(accessAuthResponse.error)
        }
        val auth = (accessAuthResponse as HttpResponse.Content<WxAuthModel>).value
        AppLog.debugWithTag(TAG, "accessAuthResponse = $auth")
        val userInfoResponse = suspendRequest {
            // The access token and the openid both come from the same token response.
            wechatApi.getWxUserInfo(auth.accessToken,accessAuthResponse.value.openid)
        }
        if (userInfoResponse is HttpResponse.Error) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(userInfoResponse.error))
            return HttpResponse.Error(userInfoResponse.error)
        }
        val userInfo = (userInfoResponse as HttpResponse.Content<WXUser>).value
        AppLog.debugWithTag(TAG, "userInfoResponse = $userInfo")
        // These keys are what SocialUser.fromWechat receives. If it returns null, login ends with
        // a plain Error.
        val map = HashMap<String, Any?>()
        map["nickname"] = userInfo.nickname
        map["openid"] = userInfo.openid
        map["unionid"] = userInfo.unionid
        map["headimgurl"] = userInfo.headimgurl
        val social = SocialUser.fromWechat(map)
        if (social == null) {
            return HttpResponse.Error(Throwable())
        }
        return HttpResponse.Content(social)
    }

    override fun notifyResult(result: Boolean) {

    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    private fun buildTransaction(type: String?): String {
        // Appends the current time in milliseconds to the type, so "img" at time 12345 gives
        // "img12345". A null type yields just the time.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Returns null as soon as the request is sent, not when the share finishes. An unknown
     * platform gets the tag "ShareFail", and a missing WeChat app gets "ShareMiss".
     */
    override suspend fun handleRedirect(imageUri: Uri,platForm: String): TagThrowable? {
        if (platForm != "Wechat" && platForm != "WechatMoments") {
            return TagThrowable("ShareFail", MsgThrowable(getString2(R.string.share_fail)))
        }
        if (!api.isWXAppInstalled) {
            return TagThrowable("ShareMiss",
                ClientMissError(String.format(
                    getString2(R.string.missing_app_client_for_share),
                    if (platForm == "Wechat" || platForm == "WechatMoments") getStringValue(R.string.wechat) else platForm)
            ))
        }
        // Only the Uri's path is used. The image is saved to the gallery, and the shared path is
        // built from the returned directory plus the original file name.
        val file = File(imageUri.path)// 发送的img文件路径

        val dir = ShareUtils.saveToGallery(file)

        val imgObj = WXImageObject().apply {
            imagePath = dir + File.separator + file.name
        }
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene =
            if (platForm == "Wechat") SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        api.sendReq(req)

        return null
    }

    override fun share(platform: String) {
    }

    /**
     * Does nothing when no login is waiting. The callback stays set after it fires, until the next
     * login or logout replaces or clears it.
     */
    fun onAuthCancelled() {
        callback?.onCancelCallback?.invoke()
    }

    fun onAuthFailed() {
        callback?.onFailCallback?.invoke()
    }

    fun onAuthSuccess(authCode: String?) {
        // A null code becomes an empty string, which the login callback then treats as a failure.
        callback?.textCallback?.invoke(authCode.orEmpty())
    }

}
