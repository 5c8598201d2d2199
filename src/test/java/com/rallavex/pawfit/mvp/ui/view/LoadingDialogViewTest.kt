/*
 * Follows one LoadingDialogView through its dialog's life. createDialog shows a ProgressDialog,
 * and showLoadingDialog while that dialog shows returns it with its texts unchanged. A second
 * createDialog overwrites the texts. setInit(false) dismisses the dialog and shows a new one with
 * the last texts. hideLoadingDialog hides it, after which showLoadingDialog builds yet another
 * dialog.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Activity
import android.app.ProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Screens show their "requesting" dialog through LoadingDialogView (and LoadingDialogHolder). */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class LoadingDialogViewTest {

    @Test
    fun oneDialogAtATimeWhoseTextsChangeOnlyWhenOverwritten() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LoadingDialogView(activity)
        val first = view.createDialog("Requesting", "Please wait", false) as ProgressDialog
        assertTrue(first.isShowing)
        // The message stays "Please wait": showing an already shown dialog does not take the new
        // texts.
        assertSame(first, view.showLoadingDialog("Other", "Other"))
        assertEquals("Please wait", shadowOf(first).message)
        // createDialog reuses the shown dialog and overwrites its message.
        assertSame(first, view.createDialog("Saving", "Almost done", true))
        assertEquals("Almost done", shadowOf(first).message)

        // A theme change shows the dialog again, built anew, with the same texts.
        view.setInit(false)
        val rebuilt = view.dialog as ProgressDialog
        assertNotSame(first, rebuilt)
        assertFalse(first.isShowing)
        assertTrue(rebuilt.isShowing)
        assertEquals("Almost done", shadowOf(rebuilt).message)

        // hideLoadingDialog returns the dialog it hid.
        assertSame(rebuilt, view.hideLoadingDialog())
        assertFalse(rebuilt.isShowing)
        // Once hidden, the old dialog is not reused; a new one is built.
        assertNotSame(rebuilt, view.showLoadingDialog("Requesting", null))
    }
}
