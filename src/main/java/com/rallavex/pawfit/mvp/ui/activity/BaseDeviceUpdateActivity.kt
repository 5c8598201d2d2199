/*
 * Runs a tracker firmware-update screen for a queue of pet ids passed in the intent. Only the
 * first id is handled here; the remaining ids go to a fresh instance started through createIntent.
 * After initContent validates the pet and blocks duplicate notification launches through
 * App.instance.seenIds, loadInitialData may query the latest version before processVersionCheck
 * picks one of two subclass fragments: slot 0 when up to date, slot 1 when an update is needed.
 * The canFinished flag gates both toolbar navigation and the back key, and onRecycle clears the
 * seen mark and releases the presenter and dialogs.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.DialogAppInfoBinding
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.toJson2
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.ext.compareVersionStrings
import com.rallavex.pawfit.mvp.contract.DeviceVersionContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.DeviceUpgradeFailDialog
import com.rallavex.pawfit.mvp.ui.dialog.DeviceUpgradeSuccessDialog
import com.rallavex.pawfit.mvp.ui.dialog.DeviceUpgradeSuccessWithNextDialog
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat
import com.orhanobut.logger.Logger

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

abstract class BaseDeviceUpdateActivity : BaseSimpleActivity(),
    DeviceVersionContract.IView {

    private val user by lazy {
        AppUser.currentUser()
    }
    protected val pidArray by lazy {
        // Throws if the activity was started without this extra; createIntent and
        // createNotificationIntent always set it.
        intent.getLongArrayExtra(PID_ARRAY_KEY)!!
    }

    private val pid by lazy {
        // Throws on an empty array, so initContent checks isEmpty before anything reads this.
        pidArray[0]
    }

    protected val pet by lazy {
        // The lookup may return null; initContent finishes early in that case before tracker is
        // first read.
        getUserRecord()!!.getPetsById(pid)
    }

    protected val tracker by lazy {
        // Throws if the pet has no tracker; no shown code checks for that before use.
        getPet()!!.tracker!!
    }

    /**
     * Koin builds the presenter with this activity passed as its view parameter.
     */
    private val presenter: DeviceVersionContract.Presenter by inject {
        parametersOf(this)
    }

    private val fragments by lazy {
        // Slot 0 holds the up-to-date fragment and slot 1 the needs-update fragment, matching
        // realIndex in showVersionFragment.
        arrayOfNulls<Fragment>(2)
    }

    private var canFinished = true

    private val nextPidArray by lazy {
       // Drops only the first id, e.g. [5, 8, 9] becomes [8, 9], which is the queue given to the
       // next screen.
       pidArray.filterIndexed { index, l ->  index != 0}.toLongArray()
    }

    private val dialogCompose = DialogCompose()

    private val toNextDialog: MaterialDialog by lazy {
        DialogAppInfoBinding.inflate(layoutInflater).run {
            tvTitle.visibility = View.GONE
            tvContent.setText(
                    if (pidArray.size> 2) {
                        R.string.device_update_others
                    } else {
                        R.string.device_update_other
                    }
                )
            btnPositive.setText(R.string.choice_yes)
            btnNegative.setText(R.string.choice_no)
            btnPositive.onClick {
                openNextUpdate()
                getNextDialog().dismiss()
            }
            btnNegative.onClick {
                getNextDialog().dismiss()
            }

            MaterialDialog.Builder(this@BaseDeviceUpdateActivity)
                    .customView(root,false)
                    .build()
        }
    }

    protected val loadingDialog: LoadingDialogHolder by lazy {
        LoadingDialogHolder(this@BaseDeviceUpdateActivity, dialogCompose)
    }

    private fun processVersionCheck() {
        val currentVersion = tracker.version ?: ""
        Logger.d("currentVersion = $currentVersion, latestVersion = ${getLatestVersionText()}")
        // An empty latest version counts as up to date, so the update fragment is never shown
        // without a known target version.
        var isLatestVersion = if (getLatestVersionText().isEmpty()) {
            true
        } else {
            // A non-negative comparison result means the installed version is taken as equal or
            // newer; a missing current version is compared as an empty string.
            currentVersion.compareVersionStrings(getLatestVersionText()) >= 0
        }
        val trackDataRepository =
            app.trackDataRepository
        // Throws if there is no current user.
        val lastStatus = trackDataRepository.getUpdateStatus(user!!)
        try {
            if (isLatestVersion) {
                //不需要更新
                if (lastStatus != null && lastStatus.pidArray.contains(pet!!.pid)) {
                    app.trackDataRepository.saveUpdateStatus(
                        getCurrentUserRecord(),
                        null
                    )
                }
                showVersionFragment(true)
            } else {
                //需要更新
                showVersionFragment(false)
            }

        } catch (e: Exception) {
            // Any failure is reported and falls back to the up-to-date fragment rather than
            // leaving the screen blank.
            App.instance.bugReportTools.pushErr(e)
            showVersionFragment(true)
        }
    }

    abstract fun createFirstFragment(): Fragment
    abstract fun createSecondFragment(): Fragment

    private fun openNextUpdate() {
        // The new intent is built from the remaining ids, so the activity class is chosen by the
        // next pet's tracker; this screen then closes.
        startActivity(createIntent(this, nextPidArray))
        finish()
    }

    @JvmName("presenterValue")
    protected fun getPresenter(): DeviceVersionContract.Presenter {
        return presenter
    }

    protected fun getDialogCompose(): DialogCompose {
        return dialogCompose
    }

    @JvmName("fragmentsValue")
    protected fun getFragments(): Array<Fragment?> {
        return fragments
    }

    protected fun getLatestVersionText(): String {
        // Empty text means no latest version is known yet, which loadInitialData uses to decide
        // whether to query.
        return tracker.latestVersion.versionText
    }

    @JvmName("loadingDialogValue")
    protected fun getLoadingDialog(): LoadingDialogHolder {
        return loadingDialog
    }

    @JvmName("nextPidArrayValue")
    protected fun getNextPidArray(): LongArray {
        return nextPidArray
    }

    @JvmName("pidValue")
    protected fun getPid(): Long {
        return pid
    }

    /**
     * The JvmName keeps this method's JVM name apart from the getter generated for the protected
     * property of the same name.
     */
    @JvmName("pidArrayValue")
    protected fun getPidArray(): LongArray {
        return pidArray
    }

    protected fun getNextDialog(): Dialog {
        return toNextDialog
    }

    @JvmName("trackerValue")
    protected fun getTracker(): TrackerRecord {
        return tracker
    }

    protected fun getUserRecord(): UserRecord? {
        return user
    }

    /**
     * A stored update status or an already known latest version goes straight to the check;
     * otherwise a loading dialog covers a presenter query.
     */
    protected fun loadInitialData() {
        val trackDataRepository =
            app.trackDataRepository
        val lastStatus = trackDataRepository.getUpdateStatus(user!!)
        if (lastStatus != null) {
            processVersionCheck()
        } else if (getLatestVersionText().isEmpty()) {
            loadingDialog.showLoadingDialog()
            val trackerR = tracker
            // The callback runs the check whether or not the query failed, so the screen always
            // reaches one of the two fragments.
            presenter.queryLatestVersion(trackerR) { e ->
                e?.getErrorMessage()?.apply {
                    showToastText(this)
                }
                getLoadingDialog().destroy()
                processVersionCheck()
            }
        } else {
            processVersionCheck()
        }
    }

    protected fun setupToolbar() {
        val toolbar = findViewById<ToolbarCompat>(R.id.tb_title)
        toolbar.setupNavigation()
        toolbar.initStyle()
        toolbar.setNavigationOnClickListener {
            if (canFinished) {
                finish()
            }
        }
    }

    fun setCanFinished(canFinished: Boolean) {
        this.canFinished = canFinished
    }

    /**
     * For example, false gives realIndex 1: fragment 1 is reused or created and shown, and
     * fragment 0 is hidden if it exists.
     */
    fun showVersionFragment(isLatestVersion: Boolean) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val realIndex = if (isLatestVersion) 0 else 1
        for (i in fragments.indices) {
            if (realIndex == i) {
                var fragment = fragments[i]
                    ?: fragmentManager.findFragmentByTag("version_$i")?.also { fragments[i] = it }
                if (fragment == null) {
                    fragment = when (i) {
                        0 -> createFirstFragment()
                        1 -> createSecondFragment()
                        else -> throw IndexOutOfBoundsException("Index out of bounds")
                    }
                    fragmentTransaction.add(R.id.fl_content, fragment, "version_$i")
                    fragments[i] = fragment
                }
                fragmentTransaction.show(fragment)
            } else {
                val fragment = fragments[i] ?: fragmentManager.findFragmentByTag("version_$i")
                if (fragment != null) {
                    fragmentTransaction.hide(fragment)
                }
            }
        }
        // The transaction is committed asynchronously, so the fragment switch is not visible until
        // the main thread runs it.
        fragmentTransaction.commit()
    }


    fun showFailDialog() {

        val versionUpdateFailDialog = DeviceUpgradeFailDialog.newInstance()
        versionUpdateFailDialog.setListener {// to check next
            // The offer to update the remaining pets appears only when the queue holds more than
            // this one.
            if (pidArray.size > 1) {
                val toNextDialog = getNextDialog()
                // Registering with dialogCompose lets onRecycle dismiss this dialog if it is still
                // open.
                getDialogCompose().addDialog(toNextDialog)
                toNextDialog.show()
            }
        }
        versionUpdateFailDialog.showDialog(supportFragmentManager)
    }

    fun showSuccessDialog() {
        // The screen switches to the up-to-date fragment before the result dialog is shown.
        showVersionFragment(true)
        if (pidArray.size == 1) {
            //到达最后一只宠物
            val dialog = DeviceUpgradeSuccessDialog.newInstance()
            dialog.showDialog(supportFragmentManager)
        } else {
            // The dialog gets the remaining ids; its positive action moves on to the next pet.
            DeviceUpgradeSuccessWithNextDialog.newInstance(nextPidArray).apply {
                setPositiveListener {
                    openNextUpdate()
                }
            }.showDialog(supportFragmentManager)
        }
    }

    protected fun finishIfAllowed() {
        if (canFinished) {
            finish()
        }
    }

    /**
     * Set when initContent aborts, so onRecycle skips cleanup that would read the tracker or touch
     * seenIds.
     */
    private var finishedEarly = false

    override fun initContent(savedInstanceState: Bundle?) {
        finishedEarly = false
        // The short-circuit keeps pid from being read when the array is empty.
        if (pidArray.isEmpty() || user!!.getPetsById(pid) == null) {
            AppLog.debugWithTag("BaseDeviceUpdateActivity", "finish empty")
            finishedEarly = true
            finish()
            return
        }
        // A notification launch is dropped when the user is not the current one or when seenIds
        // shows the tracker's screen is already open.
        if (intent.getBooleanExtra(START_FROM_NOTIFICATION_KEY, false) && (
                    !user!!.isCurrentUser()
                            || App.instance.seenIds.contains(tracker.tid)
                    )
        ) {
            AppLog.debugWithTag(
                "BaseDeviceUpdateActivity",
                "finish contains map = ${App.instance.seenIds.toJson2()} tid = ${tracker.tid}"
            )
            finishedEarly = true
            finish()
            return
        }
        try {
            val notificationManagerCompat =
                getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
            // Cancels the update notification posted under tag "update-<tid>" with id 0.
            notificationManagerCompat?.cancel("update-${pet!!.tid}", 0)
        } catch (throwable: Throwable) {
            // failing to cancel the update notification is not fatal
        }
        // Marks this tracker as open so later notification launches for it are dropped until
        // onRecycle removes the mark.
        App.instance.seenIds.add(tracker.tid)
        setupToolbar()
        loadInitialData()
    // OK is returned to the caller whatever the update outcome turns out to be.
    setResult(Activity.RESULT_OK)
    }

    @JvmName("petValue")
    protected fun getPet(): PetRecord? {
        return pet
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // While finishing is blocked, the back key is consumed instead of closing the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && !canFinished) {
        return true
    }
    return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        if (finishedEarly) {
            return
        }
        // The pet may have been removed after start; tracker was already read in initContent, so
        // cleanup still runs after finishing.
        if (pidArray.isEmpty() || user!!.getPetsById(pid) == null) {
            finish()
        }
        // Removing the mark lets a later notification open this tracker's screen again.
        App.instance.seenIds.remove(tracker.tid)
        presenter.dispose()
        dialogCompose.dismissAll()
        super.onRecycle()
    }


    fun getCanFinished(): Boolean {
        return this.canFinished
    }

    companion object {
        private const val PID_ARRAY_KEY = "PidArray"
        private const val START_FROM_NOTIFICATION_KEY = "StartFromNotification"

        @JvmStatic
        fun createIntent(context: Context, ls: LongArray): Intent {
            val firstPid = ls.firstOrNull()
            if (firstPid != null) {
                val pet = AppUser.currentUser()?.getPetsById(firstPid)
                if (pet != null && pet.isTR3OrAbove()) {
                     return Intent(context, P3DeviceUpdateActivity::class.java).apply {
                        putExtra(PID_ARRAY_KEY, ls)
                    }
                }
            }
            return Intent(context, DeviceUpdateActivity::class.java).apply {
                    putExtra(PID_ARRAY_KEY, ls)
                }
        }

        @JvmStatic
        fun createNotificationIntent(context: Context, ls: LongArray): Intent {
            // The flag turns on the duplicate and current-user checks in initContent.
            return createIntent(context,ls).apply {
                putExtra(START_FROM_NOTIFICATION_KEY, true)
            }
        }

    }
}
