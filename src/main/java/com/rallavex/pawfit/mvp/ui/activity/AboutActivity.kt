package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityAboutBinding
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getVersionName
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.point.UiPointor

/**
 * A activity represents a page to display app infos and contact.
 */
class AboutActivity : BaseSimpleActivity(), UiPointor {

    private lateinit var binding: ActivityAboutBinding
    /**
     * getLayoutResId reports this id, while createView inflates the same layout through the
     * binding.
     */
    private val layoutId = R.layout.activity_about

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun getPageName() = "profile_user_about"

    private fun showCopyrightAndVersion() {
        // The year comes from now() each time this runs rather than from the string resource, and
        // String.format places it into the copy_right template.
        binding.tvCopyRight.text = String.format(getString2(R.string.copy_right),now().year)
        binding.tvVersion.text = String.format(getString2(R.string.content_version), getVersionName())
    }

    private fun initEvents() {
        binding.tpivPrivacyPolicy.onClick {
            runOnce {
                // The title and URL are both resolved at click time, so the page that opens
                // follows the language getCurrentLanguage returns at that moment.
                startActivity(
                    RemoteHtmlActivity.createIntent(
                        this,
                        getString2(R.string.title_privacy_policy),
                        getCurrentLanguage().privacyUrl
                    )
                )
            }
        }
        binding.tpivTerms.onClick {
            runOnce {
                startActivity(
                    RemoteHtmlActivity.createIntent(
                        this,
                        getString2(R.string.title_terms_of_use),
                        getCurrentLanguage().termUrl
                    )
                )
            }
        }
        binding.tpivContactUs.onClick {
            runOnce {
                startActivity(ContactUsActivity.createIntent(this))
            }
        }
        binding.tpivAccountControl.onClick {
            runOnce {
                startActivity(AccountControlActivity.createIntent(this))
            }
        }
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        // back button click
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    override fun createView(): View {
        binding = ActivityAboutBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initEvents()
        showCopyrightAndVersion()
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        // Colours are fetched from getDarkUtils on every call rather than cached, so calling this
        // again after a theme change repaints these views.
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.tvCopyRight.setTextColor(getDarkUtils().getTextAlpha80Color())
        binding.tvVersion.setTextColor(getDarkUtils().getTextAlpha80Color())

        binding.tpivTerms.applyTheme(isInit)
        binding.tpivPrivacyPolicy.applyTheme(isInit)
        binding.tpivContactUs.applyTheme(isInit)
        binding.tpivAccountControl.applyTheme(isInit)
    }

    companion object {

        /**
         * Create an intent to start AboutActivity.
         *
         * @param context the starting context.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            // The intent carries no extras, so AboutActivity needs no input from its caller.
            return Intent(context, AboutActivity::class.java)
        }
    }
}
