package com.rallavex.pawfit.mvp.ui.callback

import io.reactivex.Observable

/**
 * 当前 view 需要处理 finish 的结尾，走完
 */
interface StepFinishCallback {
    /**
     * Callers subscribe to this RxJava Observable to wait for the view's finishing work before
     * moving on.
     */
    fun getFinishObservable():Observable<Boolean>
}
