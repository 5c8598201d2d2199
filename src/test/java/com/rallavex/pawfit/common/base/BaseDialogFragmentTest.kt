package com.rallavex.pawfit.common.base

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoWithResultDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseDialogFragmentTest {

    @Test
    fun aPayloadSetBeforeShowIsReadWhileShownAndGoneOnceDismissed() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        App.context = activity.application
        App.instance = App() // the dialog's colors come from App.instance.darkUtils
        val fragment = AppInfoWithResultDialogFragment.create("Rex", "Saved")
        fragment.setPayload(42L)
        fragment.showDialog(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42L, fragment.getPayload())

        fragment.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, fragment.getPayload())
    }
}
