/*
 * Asks the user to update the app, showing the new version name and release notes from a Version
 * passed in the fragment arguments. The positive button runs goToMarket and then dismisses. The
 * negative button only dismisses, and back presses or outside touches can't cancel the dialog.
 * goToMarket picks a route by store: the Play Store on Google Play builds; otherwise the markets
 * carried in the version extras, then the version's download URL, then a fixed download page.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.MarketTools
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.common.util.ApkDownloader
import com.rallavex.pawfit.ext.isAvailable
import com.rallavex.pawfit.ext.isGooglePlay
import com.rallavex.pawfit.mvp.model.jsonbean.Version
import kotlin.jvm.JvmStatic

/**
 * description：更新
 */

class AppUpdateDialog : BaseSimpleDialogFragment(){

    companion object {
        private const val KEY_VERSION = "version"
        const val TAG = "AppUpdateDialog"
        @JvmStatic
        fun newInstance(version: Version): AppUpdateDialog {
            val dialog = AppUpdateDialog()
            val bundle = Bundle()
            bundle.putParcelable(KEY_VERSION, version)
            dialog.arguments = bundle
            return dialog
        }
    }


    override fun getLayoutId(): Int = R.layout.dialog_app_update

    override val defaultWidth: Float?
        get() = 281F

    /**
     * Throws if the fragment has no context when the dialog is built. The dialog is made
     * non-cancelable, so only the two buttons close it.
     */
    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {

        view.findViewById<TextView>(R.id.btn_positive).onClick {
            goToMarket()
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(R.id.btn_negative).onClick {
            dismissAllowingStateLoss()
        }
        val content = getVersion()?.extras?.content
        // Missing or blank notes hide the text view entirely; otherwise leading and trailing
        // whitespace is trimmed before display.
        if (content.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tv_content).text = content.trim()
        }
        view.findViewById<TextView>(R.id.tv_version_name).text = getVersion()?.versionName
        return MaterialDialog.Builder(context!!).customView(view,false).canceledOnTouchOutside(false).cancelable(false).build()
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    private fun goToMarket(){
        val appPkg = getHostActivity().packageName
        // Opens the Play Store app through a chooser. If nothing handles the market URI, the web
        // store page opens instead, but only when some activity can resolve it.
        if (isGooglePlay()){
            try {
                val appIntent = Intent("android.intent.action.VIEW").apply {
                    data = Uri.parse("market://details?id=$appPkg")
                    setPackage("com.android.vending")
                }
                startActivity(Intent.createChooser(appIntent, ""))
            } catch (e: ActivityNotFoundException) {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPkg")
                ).run {
                    if (isAvailable()) {
                        startActivity(this)
                    }
                }
            }
        }else{
            val list = MarketTools.buildMarketIntents(getVersion()
                ?.extras
                ?.markets).toMutableList()
            // Once MarketTools.hasResolvableIntent accepts the list, the first intent becomes the
            // chooser target and the rest become extra initial choices; with three market intents
            // the chooser gets one target plus two extras. The download fallback below runs only
            // when this check fails or the chooser is unavailable.
            if (list.isNotEmpty() && MarketTools.hasResolvableIntent(list)){
                val first = list.removeAt(0)
                val intent = Intent.createChooser(first, "")
                if (list.isNotEmpty()){
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,list.toTypedArray()
                        )
                }
                if (intent.isAvailable()) {
                    startActivity(intent)
                    return
                }
            }
            val url = getVersion()
                ?.extras
                ?.downloadUrl
            // Without a download URL the user is sent to a fixed vendor page in a browser; with
            // one, the APK is fetched through ApkDownloader.
            if (url.isNullOrBlank()){
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.app-vendor.example/download/index.html")
                ).run {
                    if (isAvailable()) {
                        startActivity(this)
                    }
                }
            }else{
                ApkDownloader.download(
                    url
                )
            }
        }
    }

    /**
     * Reads the version from the arguments once and caches it. It is null when the arguments or
     * the entry are absent, which callers handle with safe calls.
     */
    private val versionLazy by lazy {
        arguments?.getParcelable<Version>(KEY_VERSION)
    }
    private fun getVersion():Version?{
        return versionLazy
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
