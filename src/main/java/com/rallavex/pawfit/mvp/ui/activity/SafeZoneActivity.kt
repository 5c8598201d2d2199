/*
 * Hosts the safe-zone screen, which either shows one zone read-only or edits or creates one. The
 * companion builds launch intents and reads the result extras back from the returned Intent.
 * initContent resolves the SafeZoneRecord from the extras, then puts a SafeZoneShowFragment or a
 * NeoSafetyZoneFragment into fl_content. Fragments read and replace the record through the
 * SafeZoneRecordProvider overrides. In edit mode the Save button starts disabled until
 * enableSaveButton runs, and its clicks go to the fragment as an OnSaveClickListener.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySafeZoneBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.OnSaveClickListener
import com.rallavex.pawfit.mvp.ui.callback.SafeZoneRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.NeoSafetyZoneFragment
import com.rallavex.pawfit.mvp.ui.fragment.SafeZoneShowFragment

class SafeZoneActivity : BaseSimpleActivity(), SafeZoneRecordProvider, UnSupportLanguageChange {

    companion object {
        const val TAG = "SafeZoneActivity"
        const val START_TYPE_NEW = 0
        const val START_TYPE_EDIT = 1
        const val START_TYPE_SHOW = 2
        private const val EXTRA_SHOW_ONLY = "ShowOnly"
        private const val EXTRA_SAFE_ZONE = "SafeZone"
        private const val EXTRA_OID = "Oid"
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_UPDATE_VIEW = "UpdateView"
        private const val EXTRA_APPEND_WIFI_LIST = "AppendWifiList"
        private const val EXTRA_START_TYPE = "StartType"
        /**
         * A custom result code, so setResultSafeZone is told apart from RESULT_OK results; callers
         * test it with isSafeZoneResultCode.
         */
        const val RESULT_CODE_SAFE_ZONE = 342

        @JvmStatic
        fun parseSafeZoneId(data: Intent?): Long? {
            if (data == null) return null
            // -1 marks "no zone", matching the default sid in newIntent; an intent carrying sid 42
            // yields 42, while a missing extra or -1 yields null.
            val sid = data.getLongExtra(EXTRA_SAFE_ZONE, -1L)
            if (sid == -1L) return null
            return sid
        }

        @JvmStatic
        fun parseUpdateView(data: Intent?): Boolean {
            if (data == null) return false
            return data.getBooleanExtra(EXTRA_UPDATE_VIEW, false)
        }

        @JvmStatic
        fun isSafeZoneResultCode(resultCode: Int): Boolean {
            return resultCode == RESULT_CODE_SAFE_ZONE
        }


        @JvmStatic
        fun newIntent(
            context: Context, sid: Long = -1L,
            showOnly: Boolean = false, pid: Long? = null, startType: Int, appendWifi: Array<WifiInfo>? = null,
        ): Intent {
            val intent = Intent(context, SafeZoneActivity::class.java)
            intent.putExtra(EXTRA_SAFE_ZONE, sid)
            intent.putExtra(EXTRA_SHOW_ONLY, showOnly)
            intent.putExtra(EXTRA_START_TYPE, startType)
            AppLog.debugWithTag("SafeZoneActivity", "newIntent pid = $pid")
            if (pid != null) {
                intent.putExtra(EXTRA_PID, pid)
            }
            if (appendWifi != null) {
                intent.putExtra(EXTRA_APPEND_WIFI_LIST, appendWifi)
            }
            return intent
        }


        @JvmStatic
        fun newShowOnlyIntent(context: Context, oid: Long, sid: Long): Intent {
            val intent = Intent(context, SafeZoneActivity::class.java)
            intent.putExtra(EXTRA_OID, oid)
            intent.putExtra(EXTRA_SAFE_ZONE, sid)
            intent.putExtra(EXTRA_SHOW_ONLY, true)
            return intent
        }
    }

    /**
     * Lazy, so the extra is read from the launching intent on first use, not when the activity is
     * constructed.
     */
    private val showOnly by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_ONLY, false)
    }

    private val user: UserRecord by lazy {
        AppUser.currentUser()
    }

    private val startType by lazy {
        intent.getIntExtra(EXTRA_START_TYPE, 0)
    }

    private lateinit var binding: ActivitySafeZoneBinding

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        // The toolbar back arrow takes the same path as the hardware back key in onKeyDown.
        binding.tbTitle.setNavigationOnClickListener { showExitDialog() }
    }

    private val exitDialogHolder: OnEditExitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }
    private fun showExitDialog() {
        // The fragment now in fl_content, which may be null, is handed to the dialog holder.
        exitDialogHolder.showExitDialogFor(supportFragmentManager.findFragmentById(R.id.fl_content))
    }

    override fun createView(): View {
        binding = ActivitySafeZoneBinding.inflate(layoutInflater)
        return binding.root
    }

    fun setResultWithUpdate(updateView: Boolean) {
        // With no record held, this returns without calling setResult, so an earlier result or the
        // default stays in place.
        val sid = safeZoneRecord?.sid ?: return
        val intent = Intent()
        intent.putExtra(EXTRA_SAFE_ZONE, sid)
        intent.putExtra(EXTRA_UPDATE_VIEW, updateView)
        setResult(Activity.RESULT_OK, intent)
    }

    fun setResultSafeZone() {
        val sid = safeZoneRecord?.sid ?: return
        val intent = Intent()
        intent.putExtra(EXTRA_SAFE_ZONE, sid)
        setResult(RESULT_CODE_SAFE_ZONE, intent)
    }

    /**
     * Runs on every dispatched update, including the initial dispatchUpdate(true) at the end of
     * initContent, so the toolbar background follows the current theme.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        val utils = getDarkUtils()
        utils.applyToolbarBackground(binding.tbTitle)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_safe_zone
    }

    /**
     * Whatever record a fragment stores here is the one the setResult methods take sid from.
     */
    override fun setSafeZoneRecord(safeZoneRecord: SafeZoneRecord) {
        this.safeZoneRecord = safeZoneRecord
    }

    override fun getSafeZoneRecord(): SafeZoneRecord? {
        return safeZoneRecord
    }

    private var safeZoneRecord: SafeZoneRecord? = null

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        val sid = intent.getLongExtra(EXTRA_SAFE_ZONE, -1L)
        if (intent.hasExtra(EXTRA_OID)) {
            val oid = intent.getLongExtra(EXTRA_OID, -1L)
            // findSafeZone may return null, which leaves safeZoneRecord null for the fragments.
            safeZoneRecord = user.inviteeSafeZoneManager.findSafeZone(oid, sid)
        } else {
            if (sid != -1L) {
                // A new zone launched with sid -1 skips the lookup entirely; an unknown sid also
                // leaves the record null.
                safeZoneRecord = user.safeZoneRecords.firstOrNull { it.sid == sid }
            }
        }
        if (showOnly) { // 显示
            val find = supportFragmentManager.findFragmentById(R.id.fl_content)
            if (find !is SafeZoneShowFragment) {
                val fragment = SafeZoneShowFragment.create()
                addFragment(
                    R.id.fl_content,
                    fragment
                )
            }
            // A read-only view needs no Save button.
            binding.includeSave.tvSave.visibility = View.GONE
        } else {
            // Save stays greyed out and unclickable until enableSaveButton is called.
            binding.includeSave.tvSave.setTextColor(getColor2(R.color.colorButtonDisable))
            binding.includeSave.tvSave.isEnabled = false
            val find = supportFragmentManager.findFragmentById(R.id.fl_content)
            // This check keeps a second fragment from being added when the fragment manager has
            // already restored one. A restored fragment is wired to the Save button as well.
            if (find !is NeoSafetyZoneFragment) {
                AppLog.debugWithTag(
                    TAG,
                    "getIntent pid = ${intent.getLongExtra(EXTRA_PID, -1L)}"
                )
                // -1 is passed on when the caller gave no pid.
                val pid = if (intent.hasExtra(EXTRA_PID)) intent.getLongExtra(
                    EXTRA_PID,
                    -1L
                ) else -1L
                // only the first 7 appended Wi-Fi entries are handed to the fragment
                val fragment = NeoSafetyZoneFragment.newInstance(
                    pid, startType, intent.getParcelableArrayExtra(EXTRA_APPEND_WIFI_LIST)?.toList()
                        ?.filterIsInstance<WifiInfo>()
                        ?.take(7)
                        ?.toTypedArray()
                )
                addFragment(
                    R.id.fl_content,
                    fragment
                )
                // The listener is kept as a field so that onRecycle can drop the reference to the
                // fragment.
                saveClickListener = fragment
            } else {
                saveClickListener = find
            }
            // The lambda reads saveClickListener when the button is clicked, so after onRecycle a
            // click does nothing.
            binding.includeSave.tvSave.onClick {
                saveClickListener?.onSaveClick()
            }
        }
        // This goes last so that binding and toolbar exist before onPostUpdate styles them with
        // isInit true.
        dispatchUpdate(true)
    }


    private var saveClickListener: OnSaveClickListener? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here, so the activity is never finished directly by the key; leaving
        // the screen is up to the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        super.onRecycle()
        saveClickListener = null
    }

    /**
     * The only place in this class that undoes the disabled Save state set in initContent.
     */
    fun enableSaveButton() {
        binding.includeSave.tvSave.setTextColor(getColor2(R.color.white))
        binding.includeSave.tvSave.isEnabled = true
    }

}
