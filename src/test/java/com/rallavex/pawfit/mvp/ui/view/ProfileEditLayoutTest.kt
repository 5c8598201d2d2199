/*
 * Exercises ProfileEditLayout built from the application context alone. The clear icon starts
 * gone, appears once editText has text, and clicking it empties the field and hides itself. The
 * v_touch_screen view starts gone and is shown by setArrowShow(VISIBLE), which getArrowShow then
 * reports. A click on that view reaches the arrow listener with the view itself.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.rallavex.pawfit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile edit row: clear icon follows the text, the arrow area reports its clicks. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditLayoutTest {

    @Test
    fun clearIconFollowsTextAndArrowAreaReportsClicks() {
        val layout = ProfileEditLayout(RuntimeEnvironment.getApplication())
        val clear = layout.getClearEditIcon()
        assertEquals(View.GONE, clear.visibility)

        // The icon follows the text at once, with no looper idle needed.
        layout.editText.setText("Rex")
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        assertEquals("", layout.editText.text.toString())
        assertEquals(View.GONE, clear.visibility)

        // An empty value hides the extras but keeps the previous text.
        layout.setExtras("kg")
        // The second call, with an empty string, is the one that hides the extras.
        layout.setExtras("")
        assertEquals(View.GONE, layout.getExtrasText().visibility)
        assertEquals("kg", layout.getExtras())

        var clicked: View? = null
        layout.setOnArrowClickListener { clicked = it }
        val touch = layout.findViewById<View>(R.id.v_touch_screen)
        assertEquals(View.GONE, touch.visibility)
        // setArrowShow drives the touch area's visibility together with the arrow's.
        layout.setArrowShow(View.VISIBLE)
        assertEquals(View.VISIBLE, layout.getArrowShow())
        assertEquals(View.VISIBLE, touch.visibility)
        touch.performClick()
        // The listener receives the touch area itself, not the layout.
        assertSame(touch, clicked)
    }
}
