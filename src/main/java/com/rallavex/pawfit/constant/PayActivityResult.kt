/*
 * Request codes for payment and subscription activity results, with helpers that carry a device
 * identifier and a nested bundle through Intents. putAppendedBundle stores another Intent's extras
 * under "bundle", and createSubscriptionDetailIntent later unpacks that bundle into an Intent for
 * SubscriptionDetailActivity.
 */
package com.rallavex.pawfit.constant

import android.content.Context
import android.content.Intent
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionDetailActivity

object PayActivityResult {

    const val REQUEST_CODE_SUBSCRIPTION_DETAIL = 277

    const val REQUEST_CODE_PAY_SUCCESS = 278

    const val REQUEST_CODE_PAY_FAILURE = 279

    const val REQUEST_CODE_PAY_CANCEL = 280

    const val REQUEST_CODE_PAY_RETRY = 281

    const val REQUEST_CODE_SUBSCRIBE_SUCCESS = 288

    const val REQUEST_CODE_SUBSCRIBE_FAILURE = 289

    const val REQUEST_CODE_SUBSCRIBE_CANCEL = 290

    const val REQUEST_CODE_SUBSCRIBE_RETRY = 291

    @JvmStatic
    fun putDeviceId(intent: Intent? = null, deviceID: String): Intent {
        // The caller's Intent is modified and returned when given; otherwise a new Intent is
        // created.
        val result = intent ?: Intent()
        result.putExtra(TRACKER_IDENTIFY_KEY, deviceID)
        return result
    }

    @JvmStatic
    fun getDeviceId(data: Intent?): String? {
        return data?.getStringExtra(TRACKER_IDENTIFY_KEY)
    }

    @JvmStatic
    fun createSubscriptionDetailIntent(context: Context, data: Intent?): Intent? {
        // Returns null when data is null or has no "bundle" extra; otherwise the bundle's entries
        // become the new Intent's top-level extras.
        data?.getBundleExtra("bundle")?.let { bundle ->
            val intent = Intent(context, SubscriptionDetailActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
        return null
    }

    @JvmStatic
    fun putAppendedBundle(intent: Intent, appendIntent: Intent): Intent {
        intent.putExtra("bundle", appendIntent.extras)
        return intent
    }

    private const val TRACKER_IDENTIFY_KEY = "TrackerIdentify"
}
