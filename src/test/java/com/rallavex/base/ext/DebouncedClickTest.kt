package com.rallavex.base.ext

import android.app.Application
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.rallavex.base.view.OnMultiClickListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebouncedClickTest {

    @Test
    fun onlyOneClickPassesPerWindow() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                clicks++
            }
        })

        view.performClick()
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        Thread.sleep(600)
        view.performClick()
        assertEquals(2, clicks)
    }
}
