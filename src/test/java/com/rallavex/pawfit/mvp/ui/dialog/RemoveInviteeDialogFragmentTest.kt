/*
 * Runs RemoveInviteeDialogFragment through one confirm and one cancel and watches both channels it
 * reports on. One channel is the setOnResultListener callback; the other is the fragment result
 * under REQUEST_KEY, read with parseIgnoreResult. Before each test a fresh Koin context with
 * dataRepositoryModule is started, and it is stopped afterwards. Confirming after tapping v_ignore
 * sends true on both channels. Cancelling sends only a null result, never the callback. The dialog
 * is dismissed in both cases.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.dataRepositoryModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The invitee manager asks with RemoveInviteeDialogFragment before it removes an invitee. */
@RunWith(RobolectricTestRunner::class)
class RemoveInviteeDialogFragmentTest {

    // Strings and date patterns are read in the app's language, stored in the record repository.
    @Before
    fun startRepositories() {
        // startKoin throws if a context is already running, so any context left by an earlier test
        // is stopped first.
        stopKoin()
        startKoin { modules(dataRepositoryModule) }
    }

    @After
    fun stopRepositories() = stopKoin()

    @Test
    fun confirmReportsTheIgnoreChoiceAndCancelOnlyADecline() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        App.context = activity.application
        App.instance = App() // the dialog's colors come from App.instance.darkUtils
        val results = ArrayList<Boolean?>()
        activity.supportFragmentManager.setFragmentResultListener(RemoveInviteeDialogFragment.REQUEST_KEY, activity) { _, bundle ->
            results.add(RemoveInviteeDialogFragment.parseIgnoreResult(bundle))
        }
        val confirmed = ArrayList<Boolean>()
        // Each call builds a new dialog with the same names and listener; confirmed and results
        // keep growing across both rounds, so the asserts check whole histories.
        fun show(): RemoveInviteeDialogFragment {
            val fragment = RemoveInviteeDialogFragment.newInstance("Ann", "Rex")
            fragment.setOnResultListener { confirmed.add(it) }
            fragment.showDialog(activity.supportFragmentManager)
            shadowOf(Looper.getMainLooper()).idle()
            return fragment
        }
        // Idling after the click lets the dialog's dismissal and the fragment result delivery run
        // before the next assert.
        fun RemoveInviteeDialogFragment.tap(id: Int) {
            dialog!!.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        val first = show()
        // The content line is built from the invitee name "Ann" and the pet name "Rex".
        assertEquals("Ann will no longer have Rex shared with them.", first.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
        // With v_ignore tapped before confirming, both channels report true.
        first.tap(R.id.v_ignore)
        first.tap(R.id.btn_positive)
        assertEquals(listOf(true), confirmed)
        assertEquals(listOf<Boolean?>(true), results)
        assertEquals(false, first.isAdded)

        val second = show()
        second.tap(R.id.btn_negative)
        // Unchanged: cancelling never calls the result listener.
        assertEquals(listOf(true), confirmed)
        // The negative button still posts a fragment result, and parseIgnoreResult reads it as
        // null.
        assertEquals(listOf<Boolean?>(true, null), results)
        assertEquals(false, second.isAdded)
    }
}
