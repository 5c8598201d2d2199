/*
 * Shows the agreement dialog at most once per added instance and records agreement as a boolean
 * under KEY_PROTOCOL_AGREED in the given preferences. The dialog field blocks a second show while
 * one is added, and either button clears it. The agree listener is read only when the positive
 * button is pressed, so it may be set at any time before that.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.activity.RemoteHtmlActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

/**
 * The Terms of Use & Privacy Policy agreement shown on the login and register screens.
 * Agreeing is kept in [store]; showIfNeeded shows the dialog only until it was agreed once.
 * Declining closes the screen: the app may not be used without the agreement.
 */
class ProtocolDialog(
    private val activity: FragmentActivity,
    private val store: SharedPreferences
) {

    companion object {
        const val KEY_PROTOCOL_AGREED = "protocol_agreed"
    }

    private var onAgreeListener: (() -> Unit)? = null

    private var dialog: AppInfoDialogFragment? = null

    fun setOnAgreeListener(listener: () -> Unit) {
        onAgreeListener = listener
    }

    fun isAgreed(): Boolean = store.getBoolean(KEY_PROTOCOL_AGREED, false)

    fun showIfNeeded() {
        // A dialog that is built but not yet added does not block this call, so two quick calls
        // can build two dialogs.
        if (isAgreed() || dialog?.isAdded == true) return
        // Each link callback asks for the current language again when tapped, so the URL follows
        // the language in effect at that moment.
        val content = getCurrentLanguage().bindText(
            "TITLE_PRIVACY_POLICY",
            { openHtml(R.string.title_terms_of_use, getCurrentLanguage().termUrl) },
            { openHtml(R.string.title_privacy_policy, getCurrentLanguage().privacyUrl) }
        )
        dialog = AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_privacy_policy)
            .setContent(content)
            .setLink(true)
            .setTouchOutside(false)
            .setNegativeRes(R.string.choice_cancel)
            .setNegativeListener {
                dialog = null
                // Declining stores nothing, so the dialog appears again on the next showIfNeeded.
                activity.finish()
            }
            .setPositiveRes(R.string.choice_agree)
            .setPositiveListener {
                dialog = null
                // apply updates the in-memory preferences at once, so isAgreed returns true right
                // after this line even before the write reaches disk.
                store.edit().putBoolean(KEY_PROTOCOL_AGREED, true).apply()
                onAgreeListener?.invoke()
            }
            .build2()
        dialog?.showDialog(activity.supportFragmentManager)
    }

    private fun openHtml(title: Int, url: String) {
        activity.startActivity(
            RemoteHtmlActivity.createIntent(activity, getString2(title), url)
        )
    }
}
