/*
 * Shows a ShowErrorDialogFragment built with a string resource and checks that the AlertDialog's
 * message view holds that string. It then taps the positive button and expects the fragment to be
 * removed and the setOnDismissCallback callback to run exactly once. The main looper is idled
 * after the show and after the click, so the fragment transactions complete first.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.rallavex.pawfit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The QR code scanner reports an unreadable code with ShowErrorDialogFragment. */
@RunWith(RobolectricTestRunner::class)
class ShowErrorDialogFragmentTest {

    @Test
    fun showsTheMessageAndItsOkButtonClosesItThroughTheDismissCallback() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val fragment = ShowErrorDialogFragment.Builder().setMessage(R.string.error_parse_qr_code).build()
        var dismissed = 0
        fragment.setOnDismissCallback { dismissed++ }
        fragment.showDialog(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        // The cast holds only if the fragment builds an androidx AlertDialog, which provides
        // getButton and the android.R.id.message view.
        val dialog = fragment.dialog as AlertDialog
        assertEquals(
            activity.getString(R.string.error_parse_qr_code),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, fragment.isAdded)
        // A counter rather than a flag, so a callback run twice would fail here.
        assertEquals(1, dismissed)
    }
}
