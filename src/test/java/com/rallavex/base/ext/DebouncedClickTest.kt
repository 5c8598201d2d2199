/*
 * Checks that a view's onClick handler lets one of several back-to-back clicks through, then
 * accepts another once 600 ms have passed.
 */
package com.rallavex.base.ext

import android.app.Application
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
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
        view.onClick { clicks++ }

        view.performClick()
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        // The sleep must outlast the debounce window, or this click is dropped too.
        Thread.sleep(600)
        view.performClick()
        assertEquals(2, clicks)
    }
}
