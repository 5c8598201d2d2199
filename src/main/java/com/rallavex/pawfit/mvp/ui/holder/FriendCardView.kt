/*
 * Renders a friend's avatar card off-screen and hands bitmaps of it to callback. attach cancels
 * any earlier loop, then starts a main-thread coroutine that checks every 300 ms whether the
 * avatar is loaded; if it is not, the coroutine loads it and passes a snapshot to callback. Errors
 * other than cancellation are logged and the loop keeps retrying. detach stops the loop and drops
 * callback.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.databinding.ViewFriendCardBinding
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.orhanobut.logger.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 用于加载朋友头像并生成卡片预览图
 */
class FriendCardView(val friend: WalkFriendRecord) {
    /**
     * A new scope is built on each attach, and cancelLoading cancels the previous one, so only one
     * loop runs at a time.
     */
    private var scope: CoroutineScope? = null
    private val viewBinding: ViewFriendCardBinding by lazy {
        val inflater = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        ViewFriendCardBinding.inflate(inflater)
    }

    var callback: ((Bitmap) -> Unit)? = null

    private fun cancelLoading() {
        viewBinding.ivUserHeader.cancel()
        scope?.cancel()
        scope = null
    }

    fun attach() {
        cancelLoading()
        val scope = CoroutineScope(Job() + Dispatchers.Main)
        this.scope = scope
        scope.launch {
            // 头像未加载时每隔一段时间重试
            while (isActive) {
                try {
                    if (!viewBinding.ivUserHeader.loaded) {
                        AppLog.debugWithTag(TAG, "load ${friend.name} start")
                        viewBinding.ivUserHeader.suspendRefreshFrom(friend, placeHolder = true)
                        // Runs after every load attempt that returns; if loaded is still false,
                        // the next pass loads again and calls back again.
                        callback?.invoke(snapshot())
                        AppLog.debugWithTag(TAG, "load ${friend.name} end")
                    }
                    delay(DELAY_MS)
                } catch (e: Throwable) {
                    // Cancellation is not logged; the following delay then throws again and ends
                    // the loop.
                    if (e !is CancellationException) {
                        Logger.t(TAG).d(Log.getStackTraceString(e))
                    }
                    delay(DELAY_MS)
                }
            }
        }
    }

    fun detach() {
        cancelLoading()
        callback = null
    }


    fun snapshot(): Bitmap {
        return viewBinding.root.toBitmap(measure = false)
    }


    companion object {
        private const val DELAY_MS = 300L

        private const val TAG = "FriendCardView"
    }
}
