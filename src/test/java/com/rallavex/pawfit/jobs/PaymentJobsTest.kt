package com.rallavex.pawfit.jobs

import android.app.Dialog
import com.rallavex.pawfit.mvp.contract.BillingItemDateContract
import com.rallavex.pawfit.mvp.contract.BillingListContract
import com.rallavex.pawfit.mvp.contract.PlanPreCheckContract
import com.rallavex.pawfit.mvp.contract.PricePlanContract
import com.rallavex.pawfit.mvp.model.jsonbean.PlanPayable
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanDataPair
import com.rallavex.pawfit.ext.expireTime
import com.rallavex.pawfit.ext.planName
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.parameter.parametersOf

/**
 * Job 45: buying a plan: the plans load and the pre-check finds the plan payable; the stand-in leaves the tracker unpaid.
 * Jobs 46/47: a paid item's plan and expiry reach the status list; one expiring within 7 days is reminded once a day.
 */
class PaymentJobsTest : AppJobTest() {

    private val seen = ArrayList<Any?>()

    private abstract inner class Views : PricePlanContract.IView, PlanPreCheckContract.IView, BillingListContract.IView,
        BillingItemDateContract.IView {
        override fun showLoadingDialog(title: String?, msg: String?): Dialog? = null
        override fun getLoadingDialog(): Dialog? = null
        override fun showSuccess(tag: String, msg: String?) {}
        override fun showFail(tag: String, msg: String?) { seen += "$tag $msg" }
        override fun showData(data: List<PricePlanDataPair>?, tag: String?) { seen.add(data) }
        override fun showPreCheckResult(plan: PricePlanData, payable: PlanPayable) { seen.add(payable) }
        override fun showItems(items: List<BillingItemRecord>) { seen.add(items) }
        override fun showExpireItems(expireItems: Map<BillingItemRecord, Int>) { seen.add(expireItems) }
    }

    private val view = object : Views() {}
    private val tracker = "T" + newId() // a tracker new to the class's server

    private inline fun <reified P : Any> presenter(call: P.() -> Unit): Any? {
        seen.clear()
        koin.get<P> { parametersOf(view) }.call()
        settle { seen.isNotEmpty() }
        return seen.single()
    }

    @Test
    fun thePlansLoadAndThePrecheckLeavesTheTrackerUnpaid() {
        val id = server.addPricePlan("1 month", 1, 9.9, "CNY", true, false)
        signedIn("ann")
        @Suppress("UNCHECKED_CAST")
        val plans = presenter<PricePlanContract.Presenter> { loadPlans() } as List<PricePlanDataPair>
        val plan = plans.map { it.data }.single { it.planId == id } // the class's server also holds the other tests' plans
        assertEquals("1 month", plan.name)

        val payable = presenter<PlanPreCheckContract.Presenter> { checkPlan(tracker, plan) } as PlanPayable
        assertEquals(true, payable.payable)
        assertEquals("INACTIVE", row("item", payable.item)!!["status"])
    }

    @Test
    fun aPaidItemShowsItsPlanAndExpiryAndIsRemindedOnceADayBeforeItEnds() {
        val id = server.addPricePlan("3 months", 3, 2990.0, "CNY", false, false)
        signedIn("bob")
        assertEquals(null, presenter<BillingListContract.Presenter> { makeBillingItems(tracker) { seen.add(it) } })
        val ends = System.currentTimeMillis() + 3 * 86_400_000L + 3_600_000L // 3 days and an hour: the 4th day counting today
        server.setSubscriptionPaid(tracker, id, ends) // the test's own call: the stand-in answers unpaid otherwise

        @Suppress("UNCHECKED_CAST")
        val items = presenter<BillingListContract.Presenter> { refreshBillingList() } as List<BillingItemRecord>
        val item = items.single { it.identity == tracker }
        assertEquals(listOf("ACTIVE", "3 months", ends), listOf(item.status, item.planName, item.expireTime))

        val reminded = presenter<BillingItemDateContract.Presenter> { calculateExpired(items) }
        assertEquals(mapOf(item to 4), reminded)
        assertEquals(emptyMap<BillingItemRecord, Int>(), presenter<BillingItemDateContract.Presenter> { calculateExpired(items) })
    }
}
