/*
 * Runs a repeating timer for as long as the service lives and, once a minute has passed since the
 * time kept in App.lastWifiUploadTime, uploads each eligible pet's home Wi-Fi location. The timer
 * is started in onCreate and disposed in onDestroy. check writes the time before uploading, which
 * quiets the next ticks; success writes it again and failure sets it to 0.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.ext.withCount
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 家居Wifi信息上传
 *
 * - 运行机制：以约 10 秒为周期轮询，距上次上传达到 1 分钟才发起上传。
 * - 数据收集：
 *   - 读取当前用户与全部宠物信息。
 *   - 过滤“有绑定设备且存在任意 Wi‑Fi”的宠物。
 * - 上传执行：通过 withCount(4) 上传各宠物的家居 Wi‑Fi 位置，等待全部完成后统一返回结果。
 * - 结果反馈：
 *   - 成功：记录最后上传时间。
 *   - 失败：重置最后上传时间，等待下一轮重试。
 *
 * 当前仅在手机进程存活期间生效；进程被杀后不会自动恢复。
 */
@StabilityInferred(parameters = 0)
class HomeWifiUploadService : Service() {
    private var uploadDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null
    private val mApp: App by lazy {  getApp() }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Logger.t(LOG_TAG).e("onCreate")
        // Any earlier subscriptions are disposed before the new timer is assigned, so this
        // instance keeps at most one timer.
        if (timerDisposable != null) {
            timerDisposable = timerDisposable?.disposeAndNull()
        }
        if (uploadDisposable != null) {
            uploadDisposable = uploadDisposable?.disposeAndNull()
        }
        timerDisposable = Observable.interval(CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS)
            .subscribe({
                // Example: with the last upload at t, ticks at t+10 s through t+50 s do nothing,
                // and the tick at t+60 s calls check; a stored value of 0 passes on the next tick.
                if (System.currentTimeMillis() - readLastUploadTime() >= UPLOAD_THRESHOLD_MS) {
                    check()
                }
            }, {})
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The system will not recreate this service after killing its process, so polling stops
        // until it is started again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cleared so getInstance returns null once the service is destroyed.
        instance = null
        Logger.t(LOG_TAG).e("onDestroy")
        if (uploadDisposable != null) {
            uploadDisposable = uploadDisposable?.disposeAndNull()
        }
        if (timerDisposable != null) {
            timerDisposable = timerDisposable?.disposeAndNull()
        }
        super.onDestroy()
    }

    private fun check() {
        val app = App.instance ?: return
        val user = AppUser.getInstance() ?: return
        val repository = app.petRepository ?: return
        if (!app.isInSession) {
            return
        }
        Logger.t(LOG_TAG).d("checkNotnull ")
        val pets = user.pets
            .asSequence()
            .filter { it.hasTracker() && !it.allWifis().isNullOrEmpty() }
            .toList()
        // Writing the time before the upload keeps ticks in the next minute from starting another
        // upload. With no eligible pet the time stays unchanged, so check runs again on the next
        // tick.
        if (pets.isNotEmpty()) {
            saveLastUploadTime(
                System.currentTimeMillis()
            )
        }else {
            return
        }
        // toList waits for every pet's upload, so success runs once after all finish and any error
        // goes to the failure branch.
        uploadDisposable = Observable.fromIterable(pets).subscribeOnIo()
            .withCount(4) {
                flatMap { pet->
                    repository.updateHomeWifisLocation(user, pet)
                }
            }
            .toList()
            .subscribe({
                Logger.t(LOG_TAG).d("upload wifi info success")
                saveLastUploadTime(
                    System.currentTimeMillis()
                )
            }){
                // Zero makes the elapsed time exceed the threshold, so the next tick, about 10 s
                // later, retries.
                saveLastUploadTime(
                    0
                )
            }
    }

    private fun readLastUploadTime(): Long {
        return mApp.lastWifiUploadTime
    }

    private fun saveLastUploadTime(now: Long) {
        mApp.lastWifiUploadTime = now
    }

    companion object {
        const val LOG_TAG = "HomeWifiUpload"

        private const val CHECK_INTERVAL_MS = 10 * 1000L
        private const val UPLOAD_THRESHOLD_MS = 60 * 1000L

        @JvmStatic
        fun start() {

        }

        private var instance : HomeWifiUploadService? = null

        fun getInstance(): HomeWifiUploadService? {
            return instance
        }

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, HomeWifiUploadService::class.java)
        }

    }

}
