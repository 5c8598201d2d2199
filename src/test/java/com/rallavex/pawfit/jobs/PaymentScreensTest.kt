package com.rallavex.pawfit.jobs

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.rallavex.pawfit.wxapi.WXPayEntryActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.holder.ThirdPartLogin
import com.rallavex.pawfit.mvp.model.protocol.api.NeoPaymentApi
import com.rallavex.pawfit.mvp.model.protocol.api.PaymentApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.activity.BillActivity
import com.rallavex.pawfit.mvp.ui.activity.NeoPaySubscriptionActivity
import com.rallavex.pawfit.mvp.ui.activity.OrderSummaryActivity
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionDetailActivity
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionStatusActivity
import com.rallavex.pawfit.mvp.ui.activity.UserProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.WechatPaySuccessfulActivity
import com.rallavex.pawfit.mvp.ui.dialog.SubscriptionExpiredSoonDialog
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 45-47 through their screens, from Main for a pet owner: a plan bought through WeChat Pay
 * (the stand-in answers unpaid; only the test's own call marks a payment paid), the subscription's
 * status, details and bills with a pending renewal cancelled, and the reminder of a plan ending
 * within a week.
 */
class PaymentScreensTest : AppJobTest() {

    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun inDays(days: Int) = System.currentTimeMillis() + days * 86_400_000L + 3_600_000L

    /** The tracker's billing item with a year's plan, paid until [ends] by the test's own call; the plan's id. */
    private fun paidUntil(user: UserRecord, tracker: String, ends: Long): Long {
        val plan = server.addPricePlan("One year", 12, 6800.0, "CNY", false, false)
        koin.get<PaymentApi>().registerBillingAccount("1", "1", user.uid, user.sid).blockingFirst()
        koin.get<PaymentApi>().addBillingItem("1", "1", user.uid, user.sid, tracker).blockingFirst()
        server.setSubscriptionPaid(tracker, plan, ends)
        return plan
    }

    /** The WeChat app's answer to the pay request, handed to the activity the SDK names for it. */
    private fun wechatAnswers(errCode: Int) {
        val resp = PayResp().apply { this.errCode = errCode }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp?appid=" + ThirdPartLogin.WECHAT_ID
            bundle = Bundle().also { resp.toBundle(it) }
        })
        val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).create()
    }

    @Test
    fun aPlanBoughtThroughWechatShowsItsSuccessPageOnceTheServerHasItPaid() {
        // the WeChat app as installed: its manifest names the activity that takes pay requests
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
            }
        })
        app.thirdPartLogin.init(app) // as App.onCreate does on a start after the terms were agreed
        val tracker = "T" + newId()
        val ann = petOwner(tracker)
        paidUntil(ann, tracker, inDays(30))
        val twoYears = server.addPricePlan("Two years", 24, 12800.0, "CNY", false, false)
        val main = logInToMain(ann)
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(4))
        tap(main.findViewById(R.id.tv_renew)) // the profile's "expires on" line offers the renewal
        val plans = open(NeoPaySubscriptionActivity::class.java, nextScreen(main))
        settle { texts(plans.findViewById(R.id.rv_plans)).any { "128.00" in it } }
        val row = rowWith(plans.findViewById(R.id.rv_plans), "128.00")
        val price = texts(row).single { "128.00" in it } // as the plan list shows it
        tap(row.findViewById(R.id.iv_bg))
        tap(plans.findViewById(R.id.tv_buy_now))
        val order = open(OrderSummaryActivity::class.java, nextScreen(plans))
        assertTrue(texts(order.window.decorView).containsAll(listOf("Two years", tracker, price)))
        tap(order.findViewById(R.id.v_touch))
        tap(order.findViewById(R.id.tv_pay_now))

        // the pay request goes to the WeChat app with the order the payment server made; unpaid
        val request = nextScreen(order)
        assertEquals("com.tencent.mm", request.component?.packageName)
        val payment = rows("payment").single { it["orderId"] == request.getStringExtra("_wxapi_payreq_prepayid") }
        assertEquals(listOf(twoYears, "PENDING"), listOf(payment["pricePlanId"], payment["state"]))
        // WeChat's answer alone pays nothing: the server still has the payment pending
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        settle { ShadowToast.getTextOfLatestToast() == app.getString(R.string.content_payment_failed) }
        assertFalse(order.isFinishing)

        server.setSubscriptionPaid(tracker, twoYears, inDays(760))
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        val success = open(WechatPaySuccessfulActivity::class.java, nextScreen(order))
        assertTrue("Two years" in texts(success.window.decorView))
        assertEquals(277, shadowOf(order).resultCode)
    }

    @Test
    fun theSubscriptionShowsItsStatusDetailsAndBillsAndAPendingRenewalIsCancelled() {
        val tracker = "T" + newId()
        val ann = petOwner(tracker)
        val plan = paidUntil(ann, tracker, inDays(200))
        val item = koin.get<PaymentApi>().addBillingItem("1", "1", ann.uid, ann.sid, tracker).blockingFirst().data.id
        val renewal = runBlocking { koin.get<NeoPaymentApi>().submitWechatPay(ann.uid, ann.sid, item, plan) }.data.payment
        val main = logInToMain(ann)
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(4))
        tap(main.findViewById(R.id.iv_header_card))
        val profile = open(UserProfileActivity::class.java, nextScreen(main))
        tap(profile.findViewById(R.id.ppiv_subscription))
        val status = open(SubscriptionStatusActivity::class.java, nextScreen(profile))
        val list = status.findViewById<RecyclerView>(R.id.rv_status)
        settle { texts(list).any { tracker in it } }
        tap(rowWith(list, tracker).findViewById(R.id.iv_bg))
        // the paid plan and the renewal ordered but not paid, each with its order number
        val detail = open(SubscriptionDetailActivity::class.java, nextScreen(status))
        val (paid, pending) = listOf("SUCCESS", "PENDING").map { state -> rows("payment").single { it["billingItemId"] == item && it["state"] == state } }
        assertTrue(texts(detail.window.decorView).containsAll(listOf(paid, pending).map { "Order number " + it["orderId"] }))
        tap(detail.findViewById(R.id.iv_bill))
        val bills = open(BillActivity::class.java, nextScreen(detail))
        settle { bills.findViewById<RecyclerView>(R.id.rv_billing).adapter!!.itemCount == 2 }
        // newest first: the renewal, by WeChat Pay
        assertTrue(texts(bills.findViewById(R.id.rv_billing)).containsAll(listOf("Order number " + pending["orderId"], "Wechat pay")))

        bills.finish()
        tap(detail.findViewById(R.id.tv_next_cancel))
        tap(withText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.choice_yes))!!)
        settle { row("payment", renewal)!!["state"] == "CANCEL" }
    }

    @Test
    fun mainRemindsOfAPlanEndingWithinAWeekAndOffersItsRenewal() {
        val tracker = "T" + newId()
        val ann = petOwner(tracker)
        paidUntil(ann, tracker, inDays(3))
        val main = logInToMain(ann)
        var reminder: Dialog? = null
        settle { reminder = (main.supportFragmentManager.findFragmentByTag(SubscriptionExpiredSoonDialog.TAG) as? DialogFragment)?.dialog; reminder != null }
        assertTrue("Rex (4 days left)" in texts(reminder!!.window!!.decorView))
        tap(reminder!!.findViewById(R.id.btn_positive))
        val renew = nextScreen(main)
        assertEquals(NeoPaySubscriptionActivity::class.java.name, renew.component?.className)
        assertEquals(tracker, renew.getStringExtra("DeviceID"))
    }
}
