/*
 * Checks two behaviours of AppInfoWithResultDialogFragment under Robolectric. First, a positive
 * button set not to dismiss still posts RESULT_POSITIVE under DEFAULT_REQUEST_KEY, and the dialog
 * stays added. Second, a payload stored with setPayload can be read while the dialog shows and is
 * null after dismissal. Both tests get their activity from host() and show the dialog on its
 * fragment manager. They idle the main looper after each show, click or dismiss, so queued
 * fragment transactions and result deliveries run before the asserts.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AppInfoWithResultDialogFragment hands the button tapped back as a fragment result. */
@RunWith(RobolectricTestRunner::class)
class AppInfoWithResultDialogFragmentTest {

    /**
     * Returns a FragmentActivity that has been created, started and resumed, and sets the App
     * statics the dialog reads, so it must run before any show.
     */
    private fun host(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // AppCompat widgets in the dialog's layout need an AppCompat theme to inflate.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        App.context = activity.application
        App.instance = App() // the dialog's colors come from App.instance.darkUtils
        return activity
    }

    @Test
    fun theSingleButtonThatStaysOpenStillReportsItsTap() {
        val activity = host()
        val results = ArrayList<String>()
        // The activity is the lifecycle owner, and setup() has started it, so results are
        // delivered as soon as they are set.
        activity.supportFragmentManager.setFragmentResultListener(AppInfoWithResultDialogFragment.DEFAULT_REQUEST_KEY, activity) { _, bundle ->
            results.add(AppInfoWithResultDialogFragment.getResult(bundle))
        }
        // In signal mode the single button is btn_signal, so that is the view clicked below.
        val fragment = AppInfoWithResultDialogFragment.Builder().setContent("Saved").setPositive("OK")
            .setSignalMode(true).setPositiveDismissOnClick(false).build()
        fragment.showDialog(activity.supportFragmentManager)
        // Without this idle the show transaction is still queued and fragment.dialog is null.
        shadowOf(Looper.getMainLooper()).idle()

        fragment.dialog!!.findViewById<View>(R.id.btn_signal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one entry: the tap reported once.
        assertEquals(listOf(AppInfoWithResultDialogFragment.RESULT_POSITIVE), results)
        // Still added, so the click did not dismiss the dialog.
        assertEquals(true, fragment.isAdded)
    }

    // BaseDialogFragment's payload: set before show, read while shown, gone once dismissed
    @Test
    fun aPayloadSetBeforeShowIsReadWhileShownAndGoneOnceDismissed() {
        val activity = host()
        val fragment = AppInfoWithResultDialogFragment.create("Rex", "Saved")
        fragment.setPayload(42L)
        fragment.showDialog(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42L, fragment.getPayload())

        // The dismissal is a fragment transaction, so the looper is idled before the payload is
        // read.
        fragment.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, fragment.getPayload())
    }
}
