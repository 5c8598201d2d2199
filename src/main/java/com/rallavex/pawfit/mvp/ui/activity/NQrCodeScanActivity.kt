package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import com.rallavex.pawfit.common.base.QrCodeConst
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.jsonbean.ScanAction
import java.util.Locale

/**
 * The scanner of the main screen. A tracker code (8 letters or digits) is answered with
 * RESULT_SCAN_ACTION and the ScanAction it leads to: the pet that already wears that tracker
 * (ToUnbind), a choice among the pets without a tracker (ToSelectBind), or a new pet
 * (ToRegisterAndBind). Every other code is handled as in QrCodeScanActivity.
 */
class NQrCodeScanActivity : QrCodeScanActivity() {

    companion object {
        /** Result code of a scan answered with a ScanAction (read by ScanQrCodeView). */
        const val RESULT_SCAN_ACTION = 2

        private const val EXTRA_SCAN_ACTION = "ScanAction"

        @JvmStatic
        fun createIntent(context: Context, scanType: Int): Intent {
            return Intent(context, NQrCodeScanActivity::class.java).putExtra(TYPE_KEY, scanType)
        }

        @JvmStatic
        fun parseScanAction(data: Intent?): ScanAction? = data?.getParcelableExtra(EXTRA_SCAN_ACTION)
    }

    private fun parseTrackerCode(result: String?): ScanAction? {
        if (!QrCodeConst.isValidShareCode(result)) return null
        val code = result!!.uppercase(Locale.ROOT)
        val pets = getCurrentUserRecord().pets
        val bound = pets.firstOrNull { it.hasTracker() && it.identity.equals(code, true) }
        return when {
            bound != null -> ScanAction.ToUnbind(bound.pid)
            pets.any { !it.hasTracker() } -> ScanAction.ToSelectBind(code)
            else -> ScanAction.ToRegisterAndBind(code)
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Tracker codes are read on the main screen's scan only; the tracker field's own scan
        // (TYPE_DEFAULT) takes them as plain text.
        val action = if (intent.getIntExtra(TYPE_KEY, -1) == TYPE_PET_SHARE) parseTrackerCode(result) else null
        if (action == null) {
            super.onScanQRCodeSuccess(result)
            return
        }
        qrCodeSoundHolder.play()
        setResult(RESULT_SCAN_ACTION, Intent().putExtra(EXTRA_SCAN_ACTION, action))
        finish()
    }
}
