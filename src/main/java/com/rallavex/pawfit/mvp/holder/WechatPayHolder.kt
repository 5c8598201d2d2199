/*
 * Builds and sends a WeChat Pay request from a server prepay record. sendPayRequest fills a PayReq
 * and copies each field into a map under the names used for signing. signParams then sorts those
 * names, joins them as name=value pairs, appends the merchant key, and passes the MD5 digest
 * through the capitalize extension to produce the sign.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.ext.capitalize
import com.rallavex.pawfit.ext.getThirdPartLogin
import com.rallavex.pawfit.mvp.model.jsonbean.WechatPrePay
import com.tencent.mm.opensdk.modelpay.PayReq
import java.util.HashMap
import java.util.Random

object WechatPayHolder {

    /**
     * Returns 32 characters, each drawn uniformly from the 36 uppercase letters and digits.
     */
    private fun generateNonceStr(): String {
        val chars: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val res = StringBuffer()
        val rd = Random()
        for (i in 0..31) {
            val index: Int = rd.nextInt(36)
            res.append(chars, index, index + 1);
        }
        return "" + res;
    }

    private fun signParams(map: HashMap<String, String>, key: String): String {
        val keys = map.keys.toMutableList()
        // Sorting yields appid, noncestr, package, partnerid, prepayid, timestamp, and the key
        // pair is appended last, outside the sort.
        keys.sort()
        val builder = StringBuilder()
        for (key1 in keys) {
            builder.append("${key1}=${map[key1]}&")
        }
        builder.append("key=$key");
        return DigestUtils.getMD5StrJava(builder.toString()).capitalize()
    }

    fun isWeChatInstalled(context: Context): Boolean {
        val thirdPartLogin = getThirdPartLogin()
        return thirdPartLogin.api.isWXAppInstalled
    }

    fun sendPayRequest(context: Context, prePay: WechatPrePay) {
        val thirdPartLogin = getThirdPartLogin()
        val msgApi = thirdPartLogin.api
        // Seconds since the epoch, since the milliseconds are divided by 1000.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val noncestr = generateNonceStr()
        val sparams = HashMap<String, String>()
        val request = PayReq().apply {
            appId = "YOUR_WECHAT_APP_ID"
            // Each map entry is written right after its field, so the signature covers exactly the
            // values that are sent.
            sparams["appid"] = appId
            partnerId = prePay.partnerId
            sparams["partnerid"] = partnerId
            prepayId = prePay.prepayId
            sparams["prepayid"] = prepayId
            packageValue = "Sign=WXPay"
            sparams["package"] = packageValue
            this.timeStamp = timeStamp
            sparams["timestamp"] = this.timeStamp
            nonceStr = noncestr
            sparams["noncestr"] = nonceStr
            // Must come after every other field, because the sign is computed from the completed
            // map.
            sign = signParams(sparams, prePay.merchantkey.orEmpty())
        }
        msgApi.sendReq(request)
    }
}
