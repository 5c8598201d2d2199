/*
 * Decides whether to go on to the main screen after a language check. The language saved in the
 * user record is compared with the language in use, and equal tags call toMain at once. When they
 * differ, a warning dialog offers two choices: keep the saved language, which reapplies it through
 * setLanguageAndRestart, or upload the current language to the profile through the injected
 * presenter. That presenter reports back to this holder as its view, and toMain runs only after an
 * "updateSuccess" result.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.ext.setLanguageAndRestart
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LangResetModuleHolder(
    private val app: App,
    private val act: BaseSimpleActivity,
    private val toMain: () -> Unit
) : UserProfileUpdateContract.IView {
    /**
     * Kept so release can dismiss a dialog that is still showing; it is null until
     * showReplaceDialog runs.
     */
    private var replaceDialog: AppInfoDialogFragment? = null
    /**
     * Read from the user record on first access only, so later changes to that record are not seen
     * here.
     */
    private val lastLang: String? by lazy {
        getCurrentUserRecord().userSettingRecord.language
    }

    /**
     * Label for the saved language in the warning text; a null tag, or any tag other than zh, fr,
     * en or de, falls back to the English label.
     */
    @Suppress("KotlinConstantConditions")
    private val langName: String
        get() = when (lastLang) {
            "zh" -> getStringValue(R.string.lang_zh)
            "fr" -> getStringValue(R.string.lang_fr)
            "en" -> getStringValue(R.string.lang_en)
            "de" -> getStringValue(R.string.lang_de)
            else -> getStringValue(R.string.lang_en)
        }


    private fun restoreLastLang() {
        act.setLanguageAndRestart(lastLang)
    }

    // Uploads the language currently in use to the user profile
    private fun saveLanguage() {
        userProfileUpdatePresenter.updateUserProfile(
            hashMapOf("language" to getCurrentLanguage().languageTag), true
        )
    }

    private fun showReplaceDialog() {
        replaceDialog = AppInfoDialogFragment.Builder()
            .setIconRes(R.drawable.ic_wrong)
            .setTitleRes(R.string.title_warning)
            .setContent(getStringValue(R.string.reset_lang).format(langName))
            .setPositiveRes(R.string.choice_keep)
            .setPositiveListener {
                restoreLastLang()
            }
            .setNegativeRes(R.string.choice_cancel)
            .setNegativeDismissOnClick(false)
            .setNegativeListener {
                saveLanguage()
            }
            .build2()
        replaceDialog?.showDialog(act.supportFragmentManager)
    }

    /**
     * Resolved from the activity's injection scope with this holder passed as the view, so the
     * presenter's callbacks below land here.
     */
    private val userProfileUpdatePresenter: UserProfileUpdateContract.Presenter by act.inject {
        parametersOf(this)
    }
    private val loadingHolder by lazy {
        LoadingDialogHolder(act)
    }

    override fun showFail(tag: String, msg: String?) {
        if (msg != null) {
            act.showToastText(msg)
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingHolder.showLoadingDialog(title, msg)
    }

    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "updateSuccess") {
            toMain()
        }
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingHolder.hideLoadingDialog()
    }

    fun continueIfUnchanged() {
        // Compares the tag read once from the user record with the tag of the language in use.
        if (lastLang == getCurrentLanguage().languageTag) {
            toMain()
        } else {
            showReplaceDialog()
        }
    }

    /**
     * Dismissing with state loss allowed still works after the activity has saved its state; the
     * loading dialog and presenter are then freed.
     */
    fun release() {
        replaceDialog?.dismissAllowingStateLoss()
        replaceDialog = null
        loadingHolder.destroy()
        userProfileUpdatePresenter.dispose()
    }
}
