/*
 * Adds optional dismiss and resume callbacks, a payload, lifecycle logging, back-key blocking and
 * a choice of commit mode to DialogFragment. show adds the fragment only if it is not already
 * added: commitNow adds it synchronously, and plain commit schedules the add and catches and
 * reports a failure. onDismiss clears the payload before the dismiss listener runs. onResume runs
 * the resume listener and, when the back key is disabled, installs a key listener that consumes
 * it.
 */
package com.rallavex.pawfit.common.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App

/**
 * 本类不支持DarkMode相关属性，如果需要请使用[BaseSimpleDialogFragment]
 */
abstract class BaseDialogFragment: DialogFragment() {

    /**
     * Set through the chained public setter or the protected setter. Only the protected setter
     * accepts null, which clears it.
     */
    private var dismissListener: (()->Unit)? = null

    private var resumeListener: (()->Unit)? = null

    /**
     * Held until dismiss. onDismiss sets it to null before calling the dismiss listener, so
     * getPayload returns null inside that listener.
     */
    private var payload: Any? = null

    /**
     * Read only in onResume. That method installs a key listener but never removes one, so
     * changing this after the dialog has resumed has no effect until the next onResume at the
     * earliest.
     */
    private var backKeyEnabled: Boolean = true

    /**
     * Read in show to pick commitNow, which is synchronous and uncaught, or commit, which is
     * scheduled and caught.
     */
    private var commitNow: Boolean = true

    protected fun getHostActivity(): Activity {
        return requireActivity()
    }

    fun setOnDismissListener(dismissListener: (()->Unit)) : BaseDialogFragment{
        this.dismissListener = dismissListener
        return this
    }

    fun setOnResumeListener(resumeListener: (()->Unit)) :BaseDialogFragment{
        this.resumeListener = resumeListener
        return this
    }

    /**
     * Open so a subclass can fix the value no matter what the setter stores.
     */
    open fun isBackKeyEnabled() = backKeyEnabled

    open fun isCommitNow() = commitNow

    protected fun getDismissListener() = dismissListener

    fun getPayload() = payload

    protected fun getResumeListener() = resumeListener

    open fun setBackKeyEnabled(backKeyEnabled: Boolean) {
        this.backKeyEnabled = backKeyEnabled
    }

    open fun setCommitNow(commitNow: Boolean) {
        this.commitNow = commitNow
    }

    protected fun setDismissListener(dismissListener: (() -> Unit)?) {
        this.dismissListener = dismissListener
    }

    fun setPayload(payload: Any?) {
        this.payload = payload
    }

    protected fun setResumeListener(resumeListener: (() -> Unit)?) {
        this.resumeListener = resumeListener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppLog.info("${javaClass.simpleName} onAttach")
    }

    override fun onDetach() {
        AppLog.info("${javaClass.simpleName} onDetach")
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppLog.info("${javaClass.simpleName} onDismiss")
        payload = null
        dismissListener?.invoke()
    }

    override fun onPause() {
        super.onPause()
        AppLog.info("${javaClass.simpleName} onPause")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, before the back-key listener is installed.
        resumeListener?.invoke()
        AppLog.info("${javaClass.simpleName} onResume")
        if (!isBackKeyEnabled()){
            // Dialog.setOnKeyListener keeps a single listener, so this replaces any key listener
            // set on the dialog earlier.
            dialog?.setOnKeyListener(::isBackKey)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        AppLog.info("${javaClass.simpleName} call show ${isCommitNow()} fg = $manager tag = $tag")
        // Showing an already added fragment does nothing.
        if (!isAdded){
            // After commitNow returns, isAdded is true. An exception from commitNow is not caught
            // here and propagates to the caller.
            if (isCommitNow()){
                manager.beginTransaction().add(this, tag).commitNow()
            } else {
                try {
                    // commit() throws IllegalStateException if the manager's state is already
                    // saved. Here that is logged and reported instead of crashing.
                    manager.beginTransaction().add(this, tag).commit()
                }catch (e: Throwable){
                    AppLog.error(AppLog.getStackTrace(e))
                    App.instance.bugReportTools.pushErr(e)
                }
            }
        }
    }

    private fun isBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // The event's action is not checked, so both the down and up events of the back key are
        // consumed. Every other key returns false and is handled normally.
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
