/*
 * Shows a DIALOG ad and closes itself on any dismissal. initContent loads the ad through
 * AdViewModel. On success it shows the image and makes a tap on it run the ad's action; on failure
 * it finishes at once. The hide button and a tap on the root layout also finish. RESULT_OK is set
 * up front, so every close path reports it to the caller.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityAdDialogBinding
import com.rallavex.pawfit.ext.getPrimaryImageFile
import com.rallavex.pawfit.ext.performAction
import com.rallavex.pawfit.ext.setPortraitOrientation
import com.rallavex.pawfit.mvp.model.jsonbean.AdType
import com.rallavex.pawfit.mvp.viewmodel.AdViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AdDialogActivity : BaseSimpleActivity() {

    private lateinit var binding: ActivityAdDialogBinding

    private val layoutRes = R.layout.activity_ad_dialog

    private val viewModel: AdViewModel by viewModel()

    override fun createView(): View {
        binding = ActivityAdDialogBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Forces portrait orientation for the ad layout.
        setPortraitOrientation()
        viewModel.loadAd(AdType.DIALOG, { ad ->
            ad.getAdUrlWithAction().getPrimaryImageFile()?.let { file ->
                binding.ivAd.setImageURI(Uri.fromFile(file))
            }
            binding.ivAd.onClick {
                ad.performAction(this)
            }
        }, {
            finish()
        })
        binding.ivHide.onClick {
            finish()
        }
        // Tapping the root layout closes the ad, just like the hide button.
        binding.clRoot.onClick {
            finish()
        }
        setResult(Activity.RESULT_OK)
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AdDialogActivity::class.java)
        }
    }

}
