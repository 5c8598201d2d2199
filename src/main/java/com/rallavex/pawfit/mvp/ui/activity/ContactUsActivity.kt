/*
 * Shows a fixed contact screen with an address line, a support-email link and a website link,
 * using colours from getDarkUtils for the toolbar, page background and address text. The binding
 * is lateinit, so the base class must call createView before initContent and onPostUpdate, or
 * those methods throw. initContent sets up the toolbar, whose navigation button finishes the
 * activity, then fills in the contact views, then calls dispatchUpdate(true).
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.isAvailable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.ContactUsUtils
import com.rallavex.pawfit.databinding.ActivityContactUsBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.point.setClickListener
import com.rallavex.pawfit.value.ConstValue

class ContactUsActivity : BaseSimpleActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ContactUsActivity::class.java)
        }
    }


    private val layoutId = R.layout.activity_contact_us

    override fun getLayoutResId(): Int {
            return layoutId
        }

    private lateinit var binding: ActivityContactUsBinding


    override fun createView(): View {
        binding = ActivityContactUsBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Applies the theme colours on each call. The isInit flag is not used here.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.tvAddress.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        bindContactInfo()
        // Called last, so any update it triggers finds the toolbar and contact views already set
        // up.
        dispatchUpdate(true)
    }


    /**
     * 绑定地址、邮箱和网站信息，并设置点击行为。
     */
    private fun bindContactInfo() {
        binding.tvAddress.text = ConstValue.contactAddress
        binding.tvEmailSupport.setClickListener("clk_user_pro_contact_us_email") {
            // The actual email compose step is handled by ContactUsUtils.
            ContactUsUtils.sendSupportEmail(this)
        }
        binding.tvWebPawfit.setClickListener("clk_user_pro_contact_us_web") {
            // The URL comes from ConstValue, not from the layout, so changing the website means
            // changing that constant.
            val webPage = Uri.parse(ConstValue.websiteUrl)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = webPage
            }
            // When isAvailable is false the tap does nothing, so no chooser or error is shown.
            if (intent.isAvailable) {
                // Wraps the view intent in a chooser with an empty title.
                startActivity(Intent.createChooser(intent, ""))
            }
        }
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }


}
