/*
 * Screen for choosing the app language from ConstValue.getLanguages, shown as a LangAdapter list.
 * On save, the selected entry is compared with the language in use. With no change the screen
 * simply closes; otherwise the language tag, and its phoneFormat as the country, are sent to the
 * profile presenter. The presenter calls back into this activity as its view: on "updateSuccess"
 * the remembered selection is applied with setLanguageAndRestart and the screen finishes, while
 * "updateFail" shows the message and clears the selection. Back press and toolbar navigation both
 * go through an exit dialog that checks isEditing first.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityLangSettingBinding
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setLanguageAndRestart
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.ui.adapter.LangAdapter
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.translate.ILanguage
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.value.ConstValue
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LangSettingActivity : BaseSimpleActivity(), UserProfileUpdateContract.IView, UiPointor, HasEditListener {


    private lateinit var binding: ActivityLangSettingBinding

    override fun getLayoutResId(): Int = R.layout.activity_lang_setting

    private val userProfileUpdatePresenter: UserProfileUpdateContract.Presenter by inject {
        parametersOf(this)
    }
    private val dialogHolder by lazy {
        LoadingDialogHolder(this)
    }
    private val langAdapter by lazy {
        LangAdapter()
    }
    private val langs by lazy {
        ConstValue.getLanguages()
    }

    private val onExitExitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    /**
     * Set just before the upload so that showSuccess knows which language to apply; cleared again
     * on failure.
     */
    private var selectedLang: ILanguage? = null

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
        // Saving with no change closes the screen without sending anything to the presenter.
        binding.includeSave.tvSave.onClick {
            if (!isEditing) {
                finish()
            } else {
                saveLang(langAdapter.getSelectedLanguage())
            }
        }
    }

    /**
     * 带编辑数据拦截的退出对话框
     */
    private fun showExitDialog() {
        // Passes this activity as the HasEditListener, so the holder can read isEditing before
        // deciding how to leave.
        onExitExitDialogHolder.exitAfterEditCheckFor(this)
    }

    private fun setupContent() {
        initTitle()
        langAdapter.bindToRecyclerView(binding.rvLang)
        langAdapter.setNewData(langs)
    }

    /**
     * True when the adapter's selection carries a different tag from the language in use, e.g. fr
     * selected while the app runs in en.
     */
    override val isEditing: Boolean
        get() = langAdapter.getSelectedLanguage().languageTag != getCurrentLanguage().languageTag

    override fun initContent(savedInstanceState: Bundle?) {
        setupContent()
        dispatchUpdate(true)
    }


    private fun saveLang(language: ILanguage) {
        selectedLang = language
        userProfileUpdatePresenter.updateUserProfile(
            hashMapOf(
                "country" to language.phoneFormat,
                "language" to language.languageTag
            )
        )
    }

    override fun showFail(tag: String, msg: String?) {
        // Only the "updateFail" tag is handled; any other tag is ignored.
        if (tag == "updateFail") {
            if (msg != null) {
                this.showToastText(msg)
            }
            selectedLang = null
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return dialogHolder.showLoadingDialog(title, msg)
    }

    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "updateSuccess") {
            // Applies the language that was remembered when the upload started, not the current
            // adapter selection.
            this.setLanguageAndRestart(selectedLang?.languageTag)
            finish()
        }
    }

    override fun hideLoadingDialog(): Dialog? {
        return dialogHolder.hideLoadingDialog()
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Rows are redrawn only on later passes, since setupContent has just filled the list; the
        // toolbar and page background are recolored on every pass.
        if (!isInit) {
            langAdapter.notifyDataSetChanged()
        }
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
    }

    /**
     * Returning true consumes the back key, so the exit dialog decides whether the screen
     * finishes.
     */
    override fun onBackKeyIntercept(): Boolean? {
        showExitDialog()
        return true
    }

    override fun createView(): View {
        binding = ActivityLangSettingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getPageName(): String {
        return "lang"
    }

    /**
     * Disposes the presenter that was injected with this activity as its view.
     */
    override fun onRecycle() {
        userProfileUpdatePresenter.dispose()
    }

    companion object {

        /**
         * Builds the explicit intent that callers use to open this screen.
         */
        @JvmStatic
        fun getIntent(context: Context): Intent = Intent(context, LangSettingActivity::class.java)
    }
}
