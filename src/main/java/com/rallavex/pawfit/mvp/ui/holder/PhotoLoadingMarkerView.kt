/*
 * Produces a spinning loading marker as a series of bitmaps. On each tick, an off-screen image
 * view is rotated one step and the whole view is rendered and handed to callback. start emits a
 * frame at once and then one every 100ms on the main thread, and stop cancels the timer.
 * frameIndex is not reset, so a restart resumes at the last angle.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.toBitmap
import com.rallavex.pawfit.databinding.ViewWalkLoadingBinding
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getAppContext
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * @description 加载中转动的菊花标记图
 */
class PhotoLoadingMarkerView {

    companion object{
        //角度变化帧数
        const val FRAME_COUNT = 10
    }

    /**
     * 每帧生成图片后的回调
     */
    var callback:((Bitmap)->Unit)? = null

    /**
     * 创建图片的View
     */
    private val binding:ViewWalkLoadingBinding by lazy {
        // The view is inflated from the application context the first time a frame is rendered.
        ViewWalkLoadingBinding.inflate(getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    }

    /**
     * 每一帧菊花图转动的角度
     */
    private val angles = FloatArray(FRAME_COUNT) {
        // The angles go up in 36° steps: 0, 36, 72 … 324.
        360f * it / FRAME_COUNT
    }

    /**
     * 当前帧的计数
     */
    private var frameIndex = 0

    /**
     * 定时刷新的Disposable
     */
    private var disposable: Disposable? = null

    /**
     * 启动转动
     */
    fun start(){
        updateFrame()
        // The old timer is disposed first, so calling start twice never runs two timers.
        disposable?.dispose()
        disposable = Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .subscribe({
                // The index wraps from 9 back to 0, so one full turn takes 10 ticks, about one
                // second.
                frameIndex = (frameIndex + 1) % FRAME_COUNT
                updateFrame()
            },{
            })
    }

    /**
     * 关停转动
     */
    fun stop(){
        disposable = disposable?.disposeAndNull()
    }

    fun updateFrame(){
        // With no callback set, nothing is rotated or rendered, but the timer still advances
        // frameIndex.
        callback?.apply {
            binding.ivPhoto.rotation = angles[frameIndex]
            invoke(binding.root.toBitmap())
        }
    }

}
