/*
 * Watches a task queue held by the app for audio update tasks that never got a result, and reports
 * them as failed. Intents add tasks (EXTRA_AUDIO) or cancel them by tid (EXTRA_CANCEL_AUDIO_ID).
 * Once a start command has set running, a one-second timer runs checkTaskTimeouts. Each pass
 * snapshots and clears the queue under its lock, then judges each audio task. If app messages have
 * not been pulled since the service started and 15 s have not passed since a pull request, it asks
 * BaseAppMessageService for a pull once and waits. Otherwise every task still waiting for a token
 * is marked finished, saved and broadcast as failed. Surviving tasks go back into the queue.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.UpdateAudioBroadcast
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getTrackerRecordByTid
import com.rallavex.pawfit.mvp.holder.IUploadAudioModuleHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AudioWorkerTask
import com.rallavex.pawfit.mvp.model.jsonbean.WorkerTask
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.point.recordPoint
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * 通过localbroadcast进行通信
 * 每过1000ms计时一次，检查所有任务是否已经超时，超时进行处理，仅处理等待token提交的任务。其它任务不做处理
 */
class TimeOutService : Service() {

    companion object {
        const val TAG = "TimeOutService"
        /**
         * The wait is measured from appMessageRequestTime, so 15 000 ms after the pull request
         * tasks are timed out.
         */
        const val WAIT_TIMEOUT_MILLIS=15*1000L

        private var instance: TimeOutService? = null

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context.applicationContext, TimeOutService::class.java)
        }

        @JvmStatic
        fun createAudioIntent(
            context: Context,
            audioWorkerTask: AudioWorkerTask,
        ): Intent {
            return newIntent(context).apply {
                putExtra(EXTRA_AUDIO, audioWorkerTask)
            }
        }


        @JvmStatic
        fun newCancelIntent(
            context: Context,
            tid: Long
        ): Intent {
            return newIntent(context).apply {
                putExtra(EXTRA_CANCEL_AUDIO_ID, tid)
            }
        }

        /**
         * Returns null without a user. Otherwise it returns an IDisposablesImpl that holds the
         * save subscriptions, which the caller owns and must dispose. For each tracker whose
         * extras show an unfinished audio update: if the update has not expired, a task rebuilt
         * from it is queued through this service; if it has expired, the tracker is marked
         * finished and saved, and save errors are swallowed by the empty error handler.
         */
        @JvmStatic
        fun handleLastAudio() =
            AppUser.getCurrentUser()?.let { user ->
                val service = IDisposablesImpl()
                val app = getApp()
                user.pets.mapNotNull { it.tracker }
                    .forEach{
                        val trackerExtras=it.trackerExtras
                     if(trackerExtras!=null&& !trackerExtras.isAudioUpdateFinish) {
                        if(it.isAudioUpdateNotExpire) {
                            // 未过期则重新加入超时检查队列
                            val task =  AudioWorkerTask.fromLast(it)
                            app.startService(createAudioIntent(app, task))
                        }else{
                            it.trackerExtras?.isAudioUpdateFinish=true
                            val repository=app.trackDataRepository
                            service.add(
                                repository.saveTracker(user,it)
                                    .subscribe({},{})
                            )
                        }
                    }
                    }
                service
            }

        private const val EXTRA_AUDIO = "Audio"
        private const val EXTRA_CANCEL_AUDIO_ID = "CancelAudioID"

    }

    private val app: App
        get() {
            return getApp()
        }
    /**
     * This list belongs to the app, not to this service, so it outlives a restart of the service.
     * Every read and write here locks on this object, because ticks run on a background thread and
     * intents arrive on the main thread.
     */
    private val taskList: LinkedList<WorkerTask>
        get() = app.taskLinkList
    private val broadcaster: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(applicationContext)
    }
    /**
     * This is null outside the service's lifetime, so subscriptions made after onDestroy are not
     * tracked.
     */
    private var disposables: IDisposables? = null

    /**
     * 发送请求后置为当前时间，获得AppMessage后重置为Long.MaxValue
     */
    private var appMessageRequestTime = Long.MAX_VALUE

    /**
     * 服务启动的时间，表明是否在服务启动后重新拿到了消息
     */
    private var serviceStartTime = Long.MAX_VALUE
    private var tickDisposable: Disposable? = null
    /**
     * Stays false until the first onStartCommand, so ticks before that do nothing.
     */
    private var running = false

    /**
     * 检查期间收到的取消id，guarded by taskList
     */
    private val cancelledTids = HashSet<Long>()

    override fun onCreate() {
        super.onCreate()
        Logger.t(TAG).e("onCreate")
        disposables = IDisposablesImpl()
        instance = this
        running = false
        serviceStartTime = System.currentTimeMillis()
        // interval emits on RxJava's computation scheduler. The try/catch keeps an exception from
        // ending the timer through onError.
        tickDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
            .subscribe(
                {
                    try {
                        if (running) {
                            checkTaskTimeouts()
                        }
                    }catch (e:Throwable){
                        e.printStackTrace()
                    }

                },
                {

                }

            )
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        Logger.t(TAG).e("onDestroy")
        disposables?.dispose()
        serviceStartTime = Long.MAX_VALUE
        disposables = null
        running = false
        instance = null
        tickDisposable?.dispose()
        tickDisposable = null
        super.onDestroy()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {

            if (intent.hasExtra(EXTRA_AUDIO)) {
                // The !! throws if the extra is present but is not an AudioWorkerTask.
                val task = intent.getParcelableExtra<AudioWorkerTask>(EXTRA_AUDIO)!!
                synchronized(taskList) {
                    taskList.add(task)
                    Logger.t(TAG).d("Audio append tid = ${task.tid}")
                }
            }

            if (intent.hasExtra(EXTRA_CANCEL_AUDIO_ID)) {
                // A missing or non-long value gives -1, which is ignored below.
                val id = intent.getLongExtra(EXTRA_CANCEL_AUDIO_ID, -1);
                Logger.t(TAG).d("Audio cancel， tid = $id")
                if (id != -1L) {
                    synchronized(taskList) {
                        cancelledTids.add(id)
                        // This is the same list as taskList, so the lock held here also guards
                        // this iteration.
                        val iterator = app.taskLinkList.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next is AudioWorkerTask && next.tid == id) {
                                iterator.remove()
                            }
                        }
                    }
                }
            }
        }
        // This is set by any start command, including a sticky restart with a null intent.
        running = true
        return START_STICKY
    }


    private fun checkTaskTimeouts() {
        val user = AppUser.getCurrentUser()
        if (user == null) {
            return
        }

        // The tasks are checked on a copy so onStartCommand is not blocked during the pass. New
        // tasks build up in the emptied shared list meanwhile.
        val list = LinkedList<WorkerTask>()
        synchronized(taskList) {
            list.addAll(taskList)
            taskList.clear()
            cancelledTids.clear()
        }
        // The value is read once, so every task in this pass is judged against the same request
        // time, even after the reset below. With Long.MAX_VALUE, now minus it is negative, so
        // there is no timeout. With a request at 1 000 and now at 17 000, the difference is 16 000
        // > 15 000, so the tasks have timed out.
        val requestTime = appMessageRequestTime
        val iter = list.iterator()

        while (iter.hasNext()) {
            val workerTask = iter.next()
            //如果已失效的task， 将不会进行任何操作
            if (workerTask.isInvalid()) {
                iter.remove()
                continue
            }


            /**
             * 只有音频升级才会被丢进此service进行处理
             */
            when (workerTask) {
                is AudioWorkerTask -> {
                    // True only when lastAppMessagePullTime is later than this service's creation;
                    // serviceStartTime is Long.MAX_VALUE outside the service's lifetime, which
                    // keeps this false.
                    val isStartBeforeAppMessagePullSuccess = app.lastAppMessagePullTime>serviceStartTime
                    val isWaitTimeOut=System.currentTimeMillis()-requestTime> WAIT_TIMEOUT_MILLIS
                    Logger.t(TAG).d("isStartBeforeAppMessagePullSuccess = $isStartBeforeAppMessagePullSuccess. isWaitTimeOut = $isWaitTimeOut")
                    // isStartBeforeAppMessagePullSuccess为true,说明至少拉取了一次AppMessage,这时对任务进行超时处理,
                    // 等待已超时(isWaitTimeOut)的task也会被处理。
                    if (isStartBeforeAppMessagePullSuccess||isWaitTimeOut) {
                        // Resetting lets the next waiting task start a fresh pull request and a
                        // new 15 s wait.
                        appMessageRequestTime = Long.MAX_VALUE
                        // Tasks not waiting for a token, and tasks whose tracker is missing (false
                        // result), stay in the list and are checked again on the next tick.
                        if (workerTask.isWaitingForToken()) {
                            if (handleAudioTimeOut(user, workerTask)) {
                                iter.remove()
                            }
                        }
                    } else {
                        /**
                         * 尚未拉取成功且未超时：
                         * 首次进入时记录请求时间并拉取AppMessage
                         */
                        if (!isStartBeforeAppMessagePullSuccess && appMessageRequestTime == Long.MAX_VALUE) {
                            // Only the first waiting pass starts a pull. Later passes wait until a
                            // pull succeeds or the 15 s run out.
                            appMessageRequestTime = System.currentTimeMillis()
                            app.startService(BaseAppMessageService.createIntent(app))
                        }

                    }
                }
                else -> {

                }
            }
        }
        // Survivors go after any tasks added during the pass; tasks that became invalid or were
        // cancelled meanwhile are dropped.
        synchronized(taskList) {
            // A task is dropped here if it became invalid during the pass or if its tid was
            // cancelled while the pass ran.
            list.forEach {
                if (!it.isInvalid() && !(it is AudioWorkerTask && it.tid in cancelledTids)) {
                    taskList.add(it)
                }
            }
        }
    }


    /**
     * @return true 已处理该task， false 找不到对应的tracker
     */
    private fun handleAudioTimeOut(user: UserRecord, task: AudioWorkerTask): Boolean {
        // Returns false, keeping the task, when the user has no tracker with this tid.
        val bindTracker = user.getTrackerRecordByTid(task.tid) ?: return false
        // There is no subscribeOn, so the blocking save runs on the timer thread that calls this.
        // A save error is only logged, so the failure is still recorded and broadcast on the main
        // thread.
        val disposable = Observable.just(0)
            .doOnNext {
                bindTracker.trackerExtras.isAudioUpdateFinish=true
                try {
                    app.trackDataRepository.saveTracker(user,bindTracker).blockingFirst()
                } catch (e: Throwable) {
                    Logger.e("checkTrackerBound: ${e.message}")
                }
            }
            .observeOnMainThread()
            .subscribe(
                {
                    recordPoint(
                        "ts_update_audio", 360000L,
                        hashMapOf("success" to false)
                    )
                    Logger.e("mqtt send UpdateAudioBroadcast")
                    broadcaster.sendBroadcast(UpdateAudioBroadcast.createResultIntent(task.tid, false))
                    IUploadAudioModuleHolder.notifyUpdateResult(task.tid, false)
                },
                {
                    Logger.e("mqtt send UpdateAudioBroadcast: ${it.message}")
                }
            )
        // After onDestroy this is null and the subscription is not tracked.
        disposables?.add(disposable)
        return true
    }


}
