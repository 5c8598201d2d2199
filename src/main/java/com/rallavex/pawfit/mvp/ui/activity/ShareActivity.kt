/*
 * Previews an image file named in the start intent and offers buttons that pass it on to a chosen
 * platform. The path, title and share type are read lazily from the extras createIntent writes,
 * and if the file is missing the screen closes before any view is set up. The file is used in two
 * forms: a file Uri for the preview and the WeChat redirect, and the Uri from
 * Android_N_Utils.getFileUri for the Facebook, Twitter and generic share calls. The share type is
 * also added to the record parameters the base class builds.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.Android_N_Utils
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.databinding.ActivityShareBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getThirdPartLogin
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.model.jsonbean.ThirdPart
import kotlinx.coroutines.launch
import java.io.File

/**
 * Shows an image made by another screen (trip 0, pet activity 1, pet profile 2, referral 3, heat
 * map 4) and hands it on to the platform the user picks.
 */
class ShareActivity : BaseSimpleActivity() {

    companion object {
        private const val EXTRA_TITLE = "Title"
        private const val EXTRA_TYPE = "Type"
        private const val EXTRA_FILE = "File"

        @JvmStatic
        fun createIntent(context: Context, title: String, type: Int, file: File): Intent {
            return Intent(context, ShareActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_TYPE, type)
                putExtra(EXTRA_FILE, file.absolutePath)
            }
        }
    }

    private lateinit var binding: ActivityShareBinding

    private val shareTitle by lazy { intent.getStringExtra(EXTRA_TITLE) ?: "" }

    private val shareType by lazy { intent.getIntExtra(EXTRA_TYPE, 0) }

    /**
     * A missing path becomes File(""), which does not exist, so initContent finishes at once.
     */
    private val file by lazy { File(intent.getStringExtra(EXTRA_FILE) ?: "") }

    override fun getLayoutResId(): Int = R.layout.activity_share

    override fun createView(): View {
        binding = ActivityShareBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createRecordParams(recordType: String): HashMap<String, Any?> {
        // Adds the share type under "type" to the base parameters; a heat map share, for example,
        // adds type 4.
        return super.createRecordParams(recordType).apply { put("type", shareType) }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Without the image there is nothing to share.
        if (!file.exists()) {
            finish()
            return
        }
        binding.tbTitle.initStyle()
        // An empty title falls back to the generic Share string.
        binding.tbTitle.title = shareTitle.ifEmpty { getString2(R.string.Share) }
        binding.tbTitle.setNavigationOnClickListener { finish() }
        binding.ivShare.setImageURI(Uri.fromFile(file))
        val uri = Android_N_Utils.getFileUri(file)
        binding.tvFacebook.onClick { ShareUtils.shareToFacebook(this, supportFragmentManager, uri) }
        binding.tvTwitter.onClick { ShareUtils.shareToTwitter(this, supportFragmentManager, uri) }
        binding.tvWechat.onClick { shareToWechat(ThirdPart.WECHAT) }
        binding.tvWechatMoments.onClick { shareToWechat(ThirdPart.WECHAT_MOMENTS) }
        binding.tvMore.onClick { ShareUtils.shareImage(this, uri) }
        dispatchUpdate(true)
    }

    private fun shareToWechat(platform: String) {
        // Launched in lifecycleScope, so the redirect is cancelled if the screen is destroyed
        // first.
        lifecycleScope.launch {
            // A missing client or an unsupported platform comes back as a tagged error.
            val error = getThirdPartLogin().handleRedirect(Uri.fromFile(file), platform)
            // Only a non-null error is shown, using its throwable message, or share_fail when that
            // message is null.
            error?.let { showToastText(it.throwable.message ?: getString2(R.string.share_fail)) }
        }
    }
}
