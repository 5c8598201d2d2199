/*
 * Keeps the network it was given plus two results the user may set: pwd, from the verify dialog,
 * and latLng, from the location picker. Save returns whichever of them are set. The tracker's
 * identity, model, tid and BLE flag are only passed on to the verify dialog, and pid only to the
 * location picker.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityP3WifiVerifyBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.ui.dialog.P3WifiVerifyDialogFragment

/**
 * One selected Wi-Fi of a P3 tracker: its password is verified on the tracker
 * (P3WifiVerifyDialogFragment) and its location picked on the map (WifiChooseLocationActivity).
 * Save returns RESULT_OK with the verified password and/or the location, read by parseResult;
 * Delete returns RESULT_DELETE.
 */
class P3WifiVerifyActivity : BaseSimpleActivity() {

    companion object {
        /** The network is to be dropped from the selection. */
        const val RESULT_DELETE = 256

        /**
         * Request code of the location picker, matched in onActivityResult.
         */
        private const val REQUEST_LOCATION = 1301

        private const val EXTRA_IDENTITY = "Identity"
        private const val EXTRA_MODEL = "Model"
        private const val EXTRA_TID = "Tid"
        private const val EXTRA_WIFI = "Wifi"
        private const val EXTRA_BLE_ONLY = "BleOnly"
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_PWD = "Pwd"
        private const val EXTRA_LAT_LNG = "LatLng"

        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            identity: String,
            model: String?,
            tid: Long,
            wifi: P3WifiData,
            bleOnly: Boolean,
            pid: Long? = null
        ): Intent {
            return Intent(context, P3WifiVerifyActivity::class.java).apply {
                putExtra(EXTRA_IDENTITY, identity)
                putExtra(EXTRA_MODEL, model)
                putExtra(EXTRA_TID, tid)
                putExtra(EXTRA_WIFI, wifi)
                putExtra(EXTRA_BLE_ONLY, bleOnly)
                pid?.let { putExtra(EXTRA_PID, it) }
            }
        }

        /**
         * The verified password and the picked location; either is null when the user did not
         * set it.
         */
        @JvmStatic
        fun parseResult(data: Intent?): Pair<String?, ILatLng?> {
            // A null intent gives (null, null). A Delete result carries no intent, so it gives the
            // same pair.
            return data?.getStringExtra(EXTRA_PWD) to data?.getParcelableExtra<ILatLng>(EXTRA_LAT_LNG)
        }
    }

    private lateinit var binding: ActivityP3WifiVerifyBinding

    /**
     * Null when the extra is missing, which makes initContent close the screen.
     */
    private val wifi by lazy { intent.getParcelableExtra<P3WifiData>(EXTRA_WIFI) }

    /**
     * Set only by the dialog's confirm callback. While it is null, Save sends no password.
     */
    private var pwd: String? = null

    /**
     * Set from the picker's result. While it is null, Save sends no location.
     */
    private var latLng: ILatLng? = null

    override fun getLayoutResId(): Int = R.layout.activity_p3_wifi_verify

    override fun createView(): View {
        binding = ActivityP3WifiVerifyBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        val wifi = wifi ?: run {
            finish()
            return
        }
        binding.tbTitle.initStyle()
        binding.tbTitle.title = getString2(R.string.Tracker_wifi)
        binding.tbTitle.setNavigationOnClickListener { finish() }
        binding.tvWifiName.text = wifi.ssid
        binding.tvPassword.onClick { showVerifyDialog(wifi) }
        binding.tvLocation.onClick {
            runOnce {
                // -1 stands for no pid, so a missing extra reaches the picker as null.
                val pid = intent.getLongExtra(EXTRA_PID, -1L).takeIf { it != -1L }
                startActivityForResult(
                    WifiChooseLocationActivity.createIntent(
                        this, wifi.toWifiInfo(), getString2(R.string.Tracker_wifi), pid, false
                    ), REQUEST_LOCATION
                )
            }
        }
        binding.tvDelete.onClick {
            // No intent is attached, so the caller can go only by the result code.
            setResult(RESULT_DELETE)
            finish()
        }
        binding.tvSave.onClick {
            // RESULT_OK is returned even when neither value was set. The intent then has no
            // extras, and parseResult gives (null, null).
            setResult(Activity.RESULT_OK, Intent().apply {
                pwd?.let { putExtra(EXTRA_PWD, it) }
                latLng?.let { putExtra(EXTRA_LAT_LNG, it) }
            })
            finish()
        }
        dispatchUpdate(true)
    }

    private fun showVerifyDialog(wifi: P3WifiData) {
        // A missing identity becomes an empty string, a missing tid becomes 0, and the BLE flag
        // defaults to false.
        P3WifiVerifyDialogFragment.newInstance(
            intent.getStringExtra(EXTRA_IDENTITY) ?: "",
            intent.getStringExtra(EXTRA_MODEL),
            intent.getLongExtra(EXTRA_TID, 0L),
            wifi,
            intent.getBooleanExtra(EXTRA_BLE_ONLY, false)
        ).apply {
            // Only a password the tracker accepted comes back here.
            onConfirmListener = { _, verified -> pwd = verified }
        }.showDialog(supportFragmentManager)
    }

    /**
     * Only a RESULT_OK from the location request is used, and the picker's second value becomes
     * latLng. A null parse leaves any earlier choice in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK) {
            WifiChooseLocationActivity.parseResult(data)?.let { latLng = it.second }
        }
    }
}
