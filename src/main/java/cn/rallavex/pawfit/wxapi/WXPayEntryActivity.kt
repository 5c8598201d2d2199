/*
 * Receives the WeChat SDK's callback intent and passes it to the shared API from
 * getThirdPartLogin. A pay response becomes a WechatPayMessage on the default EventBus, and then
 * the activity finishes; any request, or any other response type, only finishes it.
 */
package cn.rallavex.pawfit.wxapi

import android.app.Activity
import android.os.Bundle
import com.rallavex.pawfit.ext.getThirdPartLogin
import com.rallavex.pawfit.mvp.ui.messenger.message.WechatPayMessage
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * Where the WeChat app answers a pay request (WechatPayHolder.sendPayRequest): the outcome goes
 * out as a WechatPayMessage and this activity closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent parses the intent and calls back onReq or onResp on this handler.
        getThirdPartLogin().api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK posts true; cancel and failure codes both post false.
            EventBus.getDefault().post(WechatPayMessage(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        // Finishes for every response type, pay or not, so the activity never stays open.
        finish()
    }
}
