/*
 * Shows a confirmation screen after a successful payment for a price plan. buildIntent packs a
 * PricePlanData and a renew flag into the Intent. initContent runs initView, which reads the plan
 * back, fills in the plan name, amount and expiry date, and wires the OK button to close the
 * screen. It then calls dispatchUpdate(true). onPostUpdate colours the root, labels and dashed
 * dividers from getDarkUtils.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityWechatPaySuccessfulBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData

/**
 * 支付成功页面
 */
class WechatPaySuccessfulActivity : BaseSimpleActivity() {
    /**
     * Read once on first access and defaults to true when the launching Intent carries no such
     * extra.
     */
    private val isRenew by lazy { intent.getBooleanExtra(EXTRA_IS_RENEW, true) }

    private fun initToolbar() {
        getDarkUtils().applyStatusBarDarkFont(this)
        binding.tbTitle.setupNavigation()
    }

    private fun initView() {
        initToolbar()
        // A missing plan closes the screen at once, before any field or the OK button is set up.
        val plan = intent.getParcelableExtra<PricePlanData>(EXTRA_PLAN)
        if (plan == null) {
            finish()
            return
        }
        binding.tvContentSubscriptionPlan.text = plan.planName
        // Symbol and price text are joined with no separator, e.g. symbol "$" and price text
        // "9.99" show as "$9.99".
        binding.tvContentPaymentAmount.text =
            "${plan.currencySymbol}${plan.priceText}"
        // The date pattern comes from the year_month_day string resource, and expireTime is passed
        // straight to format.
        binding.tvContentExpiresDate.text =
            newFormat(getString2(R.string.year_month_day)).format(plan.expireTime)
        binding.tvOk.onClick {
            finish()
        }
        binding.tvOk.setText(R.string.payment_sure)
    }

    companion object {
        //是否是续费
        private const val EXTRA_IS_RENEW = "IsRenew"

        //套餐信息
        private const val EXTRA_PLAN = "PLAN"

        /**
         * @param plan 套餐信息
         * @param isRenew 是否是续费
         */
        @JvmStatic
        fun buildIntent(
            context: Context,
            plan: PricePlanData,
            isRenew: Boolean
        ): Intent {
            // The keys written here must match the ones initView and isRenew read back.
            val intent = Intent(context, WechatPaySuccessfulActivity::class.java)
            intent.putExtra(EXTRA_PLAN, plan)
            intent.putExtra(EXTRA_IS_RENEW, isRenew)
            return intent
        }
    }

    private val layoutId = R.layout.activity_wechat_pay_successful
    private lateinit var binding: ActivityWechatPaySuccessfulBinding
    override fun createView(): View {

        binding = ActivityWechatPaySuccessfulBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Later updates reapply the status bar font, while on the first pass initToolbar has
        // already applied it.
        if (!isInit) {
            getDarkUtils().applyStatusBarDarkFont(this)
        }
        binding.clRoot.setBackgroundColor(getDarkUtils().getCardColor())
        binding.tvPaymentSuccessful.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvPaymentAmount.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvExpiresDate.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvSubscriptionPlan.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvContentExpiresDate.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContentPaymentAmount.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContentSubscriptionPlan.setTextColor(getDarkUtils().getTextPrimaryColor())
        // One drawable is fetched and set on both dashed dividers, so they always match.
        val drawable = getDrawableRes(
            getDarkUtils().selectRes(
                R.drawable.bg_dash_grey,
                R.drawable.bg_dash_grey_dark
            )
        )
        binding.vLine1.background = drawable
        binding.vLine2.background = drawable
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * dispatchUpdate(true) still runs after initView has called finish() for a missing plan.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        dispatchUpdate(true)
    }


}
