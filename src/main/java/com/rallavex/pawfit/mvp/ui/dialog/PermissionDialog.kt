package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.appContext

/**
 * Tells the user that a permission or a system setting is missing. The positive button either
 * runs the caller's allow action (to ask for the permission again) or, without one, opens the
 * matching settings page; the dismiss callbacks run however the dialog closes.
 */
class PermissionDialog : DialogFragment() {

    companion object {
        const val TAG = "PermissionDialog"
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_SETTINGS = "settings"
        private const val KEY_CALLBACKS = "callbacks"
        private const val SETTINGS_APP = 0
        private const val SETTINGS_LOCATION = 1
        private const val SETTINGS_NOTIFICATION = 2

        @JvmStatic
        fun createAppSettingsIntent(): Intent {
            return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", appContext.packageName, null))
        }

        @JvmStatic
        fun createLocationSettingsIntent(): Intent {
            return Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        }

        private fun build(
            @StringRes title: Int,
            @StringRes message: Int,
            settings: Int,
            onAllow: (() -> Unit)? = null,
            onClose: (() -> Unit)? = null
        ): PermissionDialog {
            return PermissionDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TITLE, title)
                    putInt(KEY_MESSAGE, message)
                    putInt(KEY_SETTINGS, settings)
                    putBoolean(KEY_CALLBACKS, onAllow != null || onClose != null)
                }
                this.onAllow = onAllow
                this.onClose = onClose
            }
        }

        /** A permission was refused: with [onAllow] the button asks again, else it opens the app settings. */
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, onAllow: (() -> Unit)? = null): PermissionDialog =
            build(R.string.title_tips, R.string.missing_camera_permission, SETTINGS_APP, onAllow)

        /** A permission was refused for good: the button opens the app settings. */
        @JvmStatic
        fun createDefault(context: Context): PermissionDialog = create(context)

        /** Location permission request: [onAllow] asks again, [onClose] runs when the dialog closes. */
        @JvmStatic
        fun createDialog(context: Context, onAllow: () -> Unit, onClose: () -> Unit): PermissionDialog =
            build(R.string.location_permission, R.string.content_permission_location_access, SETTINGS_APP, onAllow, onClose)

        /** Location services are off: the button opens the location settings. */
        @JvmStatic
        fun createLocationDialog(context: Context): PermissionDialog =
            build(R.string.location_settings, R.string.content_permission_location_access, SETTINGS_LOCATION)

        /** Location permission is missing: the button opens the app settings. */
        @JvmStatic
        fun locationDialog(context: Context): PermissionDialog =
            build(R.string.location_permission, R.string.content_permission_location_access_not_given, SETTINGS_APP)

        /** Notifications are off: the button opens the app's notification settings. */
        @JvmStatic
        fun notificationDialog(context: Context): PermissionDialog =
            build(R.string.title_tips, R.string.msg_notification_title, SETTINGS_NOTIFICATION)

        /** Storage permission was refused: the button opens the app settings. */
        @JvmStatic
        fun photoDialog(context: Context): PermissionDialog =
            build(R.string.title_tips, R.string.miss_write_storage_permission, SETTINGS_APP)
    }

    private var onAllow: (() -> Unit)? = null
    private var onClose: (() -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null

    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A copy the system restores (the screen turned) has lost its caller's callbacks, so it
        // closes instead of offering the settings in place of asking again.
        if (savedInstanceState != null && args.getBoolean(KEY_CALLBACKS)) dismissAllowingStateLoss()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getInt(KEY_TITLE))
            .setMessage(args.getInt(KEY_MESSAGE))
            .setNegativeButton(R.string.choice_cancel, null)
            .setPositiveButton(if (onAllow != null) R.string.choice_ok else R.string.choice_setting) { _, _ ->
                val allow = onAllow
                if (allow != null) {
                    allow.invoke()
                } else {
                    startActivity(settingsIntent(args.getInt(KEY_SETTINGS)))
                }
            }
            .create()
    }

    private fun settingsIntent(settings: Int): Intent {
        return when (settings) {
            SETTINGS_LOCATION -> createLocationSettingsIntent()
            SETTINGS_NOTIFICATION -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            else -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", requireContext().packageName, null))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
        onDismissCallback?.invoke()
    }
}
