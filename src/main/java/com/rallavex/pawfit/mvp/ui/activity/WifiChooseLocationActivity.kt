/*
 * Lets the user pick a map location for a Wi-Fi entry and hands it back to the caller.
 * createIntent packs the WifiInfo, title, delete flag and an optional pid. initContent closes the
 * screen if there is no WifiInfo. Otherwise it sets up the toolbar, title and delete button and
 * adds WifiChooseLocationFragment to fl_content once. finishWithLocation sets RESULT_OK with the
 * Wi-Fi and location, or RESULT_CANCELED, and the caller decodes this with parseResult. Delete
 * returns REQUEST_CODE_DELETE as the result code with no data, and back or toolbar navigation
 * finishes without setting a result here.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityWifiChooseLocationBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder

class WifiChooseLocationActivity : BaseViewBindingActivity<ActivityWifiChooseLocationBinding>() {

    companion object {

        private const val EXTRA_WIFI_INFO = "WifiInfo"
        private const val EXTRA_TITLE = "Title"
        private const val EXTRA_WIFI_LOCATION = "WifiLocation"
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_SHOW_DELETE = "ShowDelete"

        /**
         * Passed to setResult as a result code by the delete button, so it reaches the caller as
         * resultCode with no data Intent.
         */
        const val REQUEST_CODE_DELETE = 2403

        fun createIntent(
            context: Context,
            wifiInfo: WifiInfo,
            title: String,
            pid: Long?,
            showDelete: Boolean
        ): Intent {
            val intent = Intent(context, WifiChooseLocationActivity::class.java)
            intent.putExtra(EXTRA_WIFI_INFO, wifiInfo)
            intent.putExtra(EXTRA_TITLE, title)

            intent.putExtra(EXTRA_SHOW_DELETE, showDelete)
            // pid is stored only when non-null, and pidLazy falls back to -1, so a null pid
            // reaches the fragment as -1.
            if (pid != null) {
                intent.putExtra(EXTRA_PID, pid)
            }
            return intent
        }

        @JvmStatic
        fun parseResult(intent: Intent?): Pair<WifiInfo, ILatLng>? {
            val hasWifi = intent?.getParcelableExtra<WifiInfo>(EXTRA_WIFI_INFO)
            if (hasWifi != null) {
                val hasLocation = intent.getParcelableExtra<ILatLng>(EXTRA_WIFI_LOCATION)
                if (hasLocation != null) {
                    return (hasWifi to hasLocation)
                }
            }
            return null
        }
    }

    //wifi信息
    private fun getWifiInfo() = wifiInfoLazy.value
    /**
     * Each lazy reads its extra from the launch Intent once, on first access.
     */
    private val wifiInfoLazy: Lazy<WifiInfo?> = lazy {
        intent.getParcelableExtra(EXTRA_WIFI_INFO)
    }
    private fun getTitleText() = titleLazy.value
    private val titleLazy: Lazy<String?> = lazy {
        intent.getStringExtra(EXTRA_TITLE)
    }

    private fun getPid() = pidLazy.value
    private val pidLazy: Lazy<Long> = lazy {
        intent.getLongExtra(EXTRA_PID, -1)
    }

    private fun getExitDialogHolder() = exitDialogHolderLazy.value
    private val exitDialogHolderLazy = lazy {
        OnEditExitDialogHolder(this)
    }

    private fun isShowDelete() = showDeleteLazy.value
    private val showDeleteLazy: Lazy<Boolean> = lazy {
        intent.getBooleanExtra(EXTRA_SHOW_DELETE, false)
    }

    /**
     * With a null location the result is RESULT_CANCELED. Otherwise the launch WifiInfo is echoed
     * back under the same key, so parseResult can rebuild the pair.
     */
    fun finishWithLocation(latLng: ILatLng? = null) {
        if (latLng != null) {
            val dataIntent = Intent()
            dataIntent.putExtra(EXTRA_WIFI_INFO, getWifiInfo())
            dataIntent.putExtra(EXTRA_WIFI_LOCATION, latLng)
            setResult(Activity.RESULT_OK, dataIntent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * Finishes without calling setResult, so the caller sees whatever result was last set.
     */
    private fun exit() {
        finish()
    }

    private fun initViews() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            exit()
        }
        binding.tvTitle.text = getTitleText()
        // The save slot is reused as a Delete button only when the caller asked for it, and is
        // hidden otherwise.
        if (isShowDelete()) {
            binding.includeSave.tvSave.text = getString2(R.string.Delete)
            binding.includeSave.tvSave.onClick {
                setResult(REQUEST_CODE_DELETE)
                finish()
            }
        } else {
            binding.includeSave.tvSave.visibility = View.GONE
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        val wifiInfo = getWifiInfo()
        // Without WifiInfo there is nothing to place, so the screen closes before any view or
        // fragment is set up.
        if (wifiInfo == null) {
            finish()
            return
        }
        initViews()
        val manager = supportFragmentManager
        // The fragment is added only into an empty container, so a recreated activity keeps the
        // restored fragment instead of stacking a second one.
        if (manager.findFragmentById(R.id.fl_content) == null) {
            addFragment(
                R.id.fl_content,
                WifiChooseLocationFragment.newInstance(wifiInfo, getPid())
            )
        }
        dispatchUpdate(true)
    }

    /**
     * The back key goes through exit() like the toolbar navigation button, and returning true
     * marks it as handled.
     */
    override fun onBackKeyIntercept(): Boolean {
        exit()
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }


}
