/*
 * Receives callbacks from the WeChat OpenSDK. onCreate hands the launching intent to the shared
 * API from getThirdPartLogin, and that API calls back onReq or onResp on this activity. Only
 * responses whose type equals SEND_AUTH_TYPE are forwarded to the login helper, as a success,
 * cancel or failure callback chosen by error code. Both callbacks end by finishing the activity.
 */
package cn.rallavex.pawfit.wxapi

import android.app.Activity
import android.os.Bundle
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getThirdPartLogin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val SEND_AUTH_TYPE = 1
        private const val SEND_MESSAGE_TYPE = 2

        const val TAG = "WXEntryActivity"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.debugWithTag(TAG, "onCreate")
        val wxapi = getThirdPartLogin().api
        // handleIntent dispatches the intent's content to onReq or onResp, with this activity as
        // the handler.
        wxapi.handleIntent(intent, this)
    }
    override fun onReq(req: BaseReq?) {
        AppLog.debugWithTag(TAG, "onReq")
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Set only for auth responses, so for any other type the error-code branch below reports
        // nothing: a type 2 response with ERR_OK just closes the activity.
        var authCallback = false
        if (resp != null) {
            AppLog.infoWithTag(TAG, "onResp: ${resp.errCode}, type = ${resp.type}")
            when (resp.type) {
                SEND_AUTH_TYPE -> {
                    authCallback = true
                }
            }

            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    if (authCallback) {
                        // The as? cast passes a null code when the response isn't a SendAuth.Resp.
                        getThirdPartLogin().onAuthSuccess((resp as? SendAuth.Resp)?.code)
                    }
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    if (authCallback) {
                        getThirdPartLogin().onAuthCancelled()
                    }
                }
                else -> {
                    if (authCallback) {
                        getThirdPartLogin().onAuthFailed()
                    }
                }
            }
        } else {
            AppLog.infoWithTag(TAG, "onResp: null")
        }

        finish()
    }
}
