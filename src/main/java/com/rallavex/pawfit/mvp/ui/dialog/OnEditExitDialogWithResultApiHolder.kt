/*
 * Asks the user to confirm leaving when a HasEditListener reports edits, and receives the answer
 * as a fragment result rather than a click callback. The secondary constructors register a
 * listener under requestExitEnsure, and the lazily built dialog carries that same key. A
 * "positive" result therefore reaches resultCallback and finishes the activity. showExitDialogFor
 * only reports whether the dialog was shown, while exitAfterEditCheckFor also finishes the
 * activity itself when nothing is being edited.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.setAppInfoWithResultDialogResultListener
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener

/**
 * 帮助 activity / fragment 在退出前检查是否有未编辑项
 * 并在检测到有编辑项时提示是否退出
 *
 * [.showExitDialogFor]返回true代表已经展示提示框代表检测到制造项 生命周期交由dialog管理:点取消则dialog自动消失 点退出则自动finish host
 * 如果执行后[showExitDialogFor] 返回 false 则应 执行finish方法来结束自己的生命周期
 *
 * @see .exitAfterEditCheckFor
 */
class OnEditExitDialogWithResultApiHolder(
    val activity: Activity,
    val fg: FragmentManager
) {

    /**
     * The listener is registered only here and in the Fragment constructor; the primary
     * constructor registers none, so with it a "positive" result does not finish the activity.
     */
    constructor(activity: AppCompatActivity) : this(activity, activity.supportFragmentManager) {
        registerResultListener(activity)
    }

    constructor(fragment: Fragment) : this(fragment.requireActivity(), fragment.childFragmentManager) {
        this.registerResultListener(fragment)
    }

    /**
     * Only the exact string "positive" finishes the activity; any other result leaves it running.
     */
    private val resultCallback: (String) -> Unit = { result ->
        if (result == "positive") {
            activity.finish()
        }
    }

    /**
     * The dialog is built on first show and reused after that; its request key routes the result
     * to the listener registered in the constructors.
     */
    private val onEditingDialog: AppInfoWithResultDialogFragment by lazy {
        AppInfoWithResultDialogFragment.Builder()
            .setContentRes(R.string.content_edit_finish)
            .setActiveNegative(true)
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_no)
            .setRequestKey(requestExitEnsure)
            .build()
    }

    private fun registerResultListener(lifecycleOwner: LifecycleOwner) {
        // A LifecycleOwner that is neither an AppCompatActivity nor a Fragment registers nothing;
        // null results are dropped before they reach resultCallback.
        when(lifecycleOwner) {
            is AppCompatActivity -> lifecycleOwner.setAppInfoWithResultDialogResultListener(
                requestKey = requestExitEnsure,
                listener = { it?.let(resultCallback) }
            )
            is Fragment -> lifecycleOwner.setAppInfoWithResultDialogResultListener(
                requestKey = requestExitEnsure,
                listener = { it?.let(resultCallback) }
            )
        }
    }

    /**
     * 如果有未编辑内容弹出对话框提示
     *
     * @return `true` 有未编辑项
     */
    private fun showExitDialogIfEdited(hasEditListener: HasEditListener?): Boolean {
        return if (hasEditListener != null && hasEditListener.isEditing) {
            showEditingDialog()
            true
        } else {
            false
        }
    }

    /**
     * 在检测编辑项的基础上 如果有编辑项展示退出确认弹窗
     * 如果没有编辑项或 [HasEditListener] 为null 直接结束 activity 生命周期
     *
     * @param onHaveEdit 当有未编辑项时回调 通常用于对编辑项进行验证
     */
    private fun exitAfterEditCheck(hasEditListener: HasEditListener?, onHaveEdit: (() -> Unit)? = null) {
        // onHaveEdit runs before the keyboard is hidden and the dialog is shown; a target that is
        // not a HasEditListener finishes the activity at once.
        if (hasEditListener != null && hasEditListener.isEditing) {
            onHaveEdit?.invoke()
            activity.hideKeyboard()
            showEditingDialog()
        } else {
            activity.finish()
        }
    }

    /**
     * @return `true` 正在展示提示框 生命周期不会再有 不需要额外finish操作
     * @see .showExitDialogIfEdited
     */
    fun showExitDialogFor(any: Any?): Boolean {
        return showExitDialogIfEdited(if (any is HasEditListener) any else null)
    }

    /**
     * 在检测编辑项的基础上 如果有编辑项展示退出确认弹窗
     * 如果没有编辑项或 目标 [HasEditListener] 为null 直接结束 activity 生命周期
     * @param any 期望是 [HasEditListener] 类型
     * @param onHaveEdit 有草稿时执行的逻辑 通常是编辑项验证
     */
    fun exitAfterEditCheckFor(any: Any?, onHaveEdit: (() -> Unit)? = null) {
        exitAfterEditCheck(if (any is HasEditListener) any else null, onHaveEdit)
    }

    /**
     * 展示编辑中 是否退出提示
     */
    fun showEditingDialog() {
        onEditingDialog.showDialog(fg)
    }

    companion object {
        /**
         * The dialog's request key and the registered listener must match, which is why both read
         * this constant.
         */
        const val requestExitEnsure = "request_exit_ensure"
    }
}
