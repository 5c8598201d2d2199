/*
 * Builds a bottom-anchored Dialog from a subclass's content view and shows it across the full
 * width of the screen. createDialog must run before showDialog, because it stores the context that
 * showDialog later uses to hide the keyboard. It inflates the content from createContentView, or
 * from getContentViewId when that returns null. When the root is a ViewGroup, it inserts a hint
 * EditText at index 0, then lets the subclass wire up its views. Finally it wraps the dialog in
 * LifecyclDialog, so a LifecycleOwner context dismisses the dialog on ON_DESTROY.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.hideKeyboard

abstract class BottomDialog {

    /**
     * Set by createDialog and null until then; while it is null or not an Activity, showDialog
     * does not hide the keyboard.
     */
    protected var context: Context? = null

    /**
     * Returning a non-null view makes createDialog ignore getContentViewId.
     */
    protected open fun createContentView(context: Context): View? {
        return null
    }

    abstract fun getContentViewId(): Int

    abstract fun onDialogCreate(view: View, dialog: Dialog)

    /**
     * 由于绑定了生命周期，默认会在 OnDestroy 关闭弹窗
     */
    class LifecyclDialog(val dialog: Dialog, var lifecycle: Lifecycle?) : LifecycleObserver {

        init {
            // A null lifecycle, meaning the context is not a LifecycleOwner, gives no automatic
            // dismissal.
            lifecycle?.addObserver(this)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            dialog.dismiss()
        }

    }

    fun createDialog(context: Context): LifecyclDialog {
        this.context = context
        val contentView = createContentView(context) ?: LayoutInflater.from(context)
            .inflate(getContentViewId(), null)
        val dialog =
            Dialog(context, R.style.BottomDialog)
        dialog.setContentView(contentView)
        // 在顶部插入 view_hint_edit_text，showDialog 时让其获取焦点
        (contentView as? ViewGroup)?.let {
            // The hint field is added only when the root is a ViewGroup; with a plain View root,
            // the focus request in showDialog finds nothing.
            it.addView(LayoutInflater.from(context).inflate(R.layout.view_hint_edit_text, it, false), 0)
        }
        // Runs after the insertion, so child 0 of a ViewGroup root is the hint view, not the
        // subclass's first child.
        onDialogCreate(contentView, dialog)


        return LifecyclDialog(dialog, (context as? LifecycleOwner)?.lifecycle)
    }

    fun dismissDialog(dialog: LifecyclDialog) {
        dialog.dialog.dismiss()
    }

    open fun showDialog(dialog: LifecyclDialog) {
        val d = dialog.dialog
        context.apply { if (this is Activity) this.hideKeyboard() }
        d.window?.setGravity(Gravity.BOTTOM)
        d.setCanceledOnTouchOutside(true)
        d.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        d.show()
        // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height, applied after show();
        // subclasses may override them afterwards.
        d.window?.setLayout(-1, -2)
        d.findViewById<EditText>(R.id.et_hint)?.requestFocus()
    }
}
