/*
 * A base fragment that turns lifecycle callbacks into simpler subclass hooks. The content view
 * comes from createContentView when it is non-null, otherwise from getLayoutId. Then initView
 * runs, and onDataLoad runs once the view exists and setUserVisibleHint(true) has arrived, in
 * either order. One hidden flag, updated by onHiddenChanged, onResume and onPause, makes each
 * visibility flip fire onVisibilityChange once, which records page-view or page-stay analytics.
 * Dark mode is rechecked on start and on each flip; a change re-dispatches onInit(false).
 */
package com.rallavex.pawfit.common.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.IMapHolder
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.point.recordPageStay
import com.rallavex.pawfit.point.recordPageView
import com.rallavex.pawfit.point.recordPageStart
import com.rallavex.pawfit.value.ConstValue
import kotlin.properties.Delegates

abstract class BaseSimpleFragment : Fragment() {

    /**
     * Starts true, so the first onResume of a shown fragment counts as becoming visible and
     * records a page view.
     */
    private var hidden: Boolean = true
    private var viewCreated = false
    private var visibleToUser = false
    /**
     * Holds the saved state from onViewCreated until tryLoadPending passes it to onDataLoad, or
     * until the view is destroyed.
     */
    private var pendingSavedState: Bundle? = null

    protected val app: App get() = act.app
    /**
     * runOnce sets this, and it is cleared in onResume and onActivityResult. A second runOnce call
     * is dropped until the user comes back to this screen.
     */
    private var calling = false
    private var darkMode = false
    private var initFinished = false
    protected val broadcaster by lazy { LocalBroadcastManager.getInstance(act) }

    protected var act: BaseSimpleActivity by Delegates.notNull()
    /**
     * The host activity under the names the subclasses and their actions read.
     */
    val act2: BaseSimpleActivity get() = act
    fun getBaseActivity(): BaseSimpleActivity = act
    protected open val iMapHolder: IMapHolder by lazy { ConstValue.createMapHolder() }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        calling = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppLog.infoDefaultTag("${javaClass.simpleName} onAttach")
        // The cast throws if the host is not a BaseSimpleActivity. act must be set here before app
        // or broadcaster are read.
        act = (activity as BaseSimpleActivity)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (getDarkUtils().updateOnConfigChanged(newConfig)){
            onDarkModeChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLog.infoDefaultTag("${javaClass.simpleName} onCreateView")
        // A non-null view from the subclass wins, and getLayoutId is then not consulted.
        val customContent = createContentView(inflater, container)
        if (customContent != null) {
            return customContent
        }
        return inflater.inflate(getLayoutId(), container, false)
    }

    protected abstract fun getLayoutId(): Int

    protected open fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        return null
    }

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    protected open fun onInit(isInit: Boolean) {

    }

    protected open fun onDataLoad(savedInstanceState: Bundle?) {
    }

    open fun onCleanup() {

    }


    override fun onDestroyView() {
        onCleanup()
        AppLog.infoDefaultTag("${javaClass.simpleName} onDestroyView")
        // Clearing viewCreated stops a visibility hint that arrives after the view is gone from
        // triggering onDataLoad.
        pendingSavedState = null
        viewCreated = false
        super.onDestroyView()
    }

    override fun onDetach() {
        AppLog.infoDefaultTag("${javaClass.simpleName} onDetach")
        super.onDetach()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isAdded)return
        // Comparing with the stored flag drops repeat events, so analytics and onHiddenChange fire
        // only on a real change.
        if (this.hidden != hidden) {
            this.hidden = hidden
            AppLog.infoDefaultTag("${javaClass.simpleName} onHiddenChanged $hidden")
            onVisibilityChange(this.hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        // A fragment hidden through the fragment manager already reported going invisible in
        // onHiddenChanged. Pause and resume only move the flag for a shown fragment.
        if(!isHidden){
            if(!this.hidden){
                this.hidden = true
                onVisibilityChange(this.hidden)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        calling = false
        if(!isHidden){
            if(this.hidden){
                this.hidden = false
                onVisibilityChange(this.hidden)
            }
        }
    }


    /**
     * Runs in a fixed order: analytics ("ts" on hide; "pv" plus the page start on show), then the
     * dark-mode check, then the subclass hook.
     */
    private fun onVisibilityChange(hide: Boolean) {
        if (hide) {
            recordPageStay(createRecordMap("ts"))
        } else {
            recordPageView(createRecordMap("pv"))
            recordPageStart()
        }
        checkDarkMode(false)
        onHiddenChange(this.hidden)
    }

    /**
     * 当前是否被隐藏
     */
    protected fun isInvisible(): Boolean {
        return hidden
    }

    protected open fun createRecordMap(recordType: String): HashMap<String, Any?> {
        return HashMap()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        checkDarkMode(false)
        AppLog.infoDefaultTag("${javaClass.simpleName} onStart")
    }

    override fun onStop() {
        AppLog.infoDefaultTag("${javaClass.simpleName} onStop")
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pendingSavedState = savedInstanceState
        viewCreated = true
        initView(view, savedInstanceState)
        // Records the current dark mode as a baseline without calling onDarkModeChanged. Later
        // checks compare against this value.
        checkDarkMode(true)
        tryLoadPending()
    }

    protected open fun onHiddenChange(hide: Boolean){

    }

    protected open fun onDarkModeChanged() {
        darkMode = getDarkUtils().isDark()
        dispatchInit(false)
    }

    /**
     * Example: the baseline is light and the system switches to dark while stopped. onStart reads
     * true, which differs from false, so darkMode becomes true and onInit(false) runs once.
     */
    private fun checkDarkMode(isInit: Boolean) {
        val currentDarkMode = getDarkUtils().isDark()
        if (isInit) {
            darkMode = currentDarkMode
        } else if(currentDarkMode != darkMode){
            darkMode = currentDarkMode
            onDarkModeChanged()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            visibleToUser = true
            tryLoadPending()
        } else {
            visibleToUser = false
        }
    }


    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Copies the request code into the intent so the started activity can read it under
        // "RequestCode".
        intent.putExtra("RequestCode", requestCode)
        super.startActivityForResult(intent, requestCode)
    }

    fun runOnce(call: () -> Unit) {
        if (!calling) {
            calling = true
            call()
        }
    }

    protected fun isCalling(): Boolean {
        return calling
    }

    protected fun setCalling(calling: Boolean) {
        this.calling = calling
    }

    /**
     * The screen has run its whole setup (views, observers, listeners).
     */
    protected fun isInitFinished(): Boolean {
        return initFinished
    }

    protected fun setInitFinished(initFinished: Boolean) {
        this.initFinished = initFinished
    }

    protected fun dispatchInit(isInit: Boolean) {
        onInit(isInit)
    }

    protected fun isActivityAlive(): Boolean {
        return !act.isFinishing && !act.isDestroyed
    }

    /**
     * Whichever of onViewCreated and setUserVisibleHint(true) comes second triggers the load. Both
     * flags are then reset, so a later hint alone loads nothing until a new view is created.
     */
    private fun tryLoadPending() {
        if (viewCreated && visibleToUser) {
            onDataLoad(pendingSavedState)
            pendingSavedState = null
            viewCreated = false
            visibleToUser = false
        }
    }

}
