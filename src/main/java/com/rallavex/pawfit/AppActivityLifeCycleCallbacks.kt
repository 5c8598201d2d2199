/*
 * Tracks every activity from creation to destruction in creation order, and counts started
 * activities to tell when the app enters or leaves the foreground. The first start after zero sets
 * App.isFrontEnd, remembers that activity and announces visibility through visibilityListener and
 * an EventBus FrontEndChangeMessage. The last stop reverses this and clears authData. When the
 * remembered activity resumes during a session, background services are started, and starting any
 * activity from a fixed set of classes marks the session. The instance registers itself with the
 * App when it is constructed.
 */
package com.rallavex.pawfit

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.startServiceSafely
import com.rallavex.pawfit.mvp.holder.IUploadAudioModuleHolder
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetPage
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import com.rallavex.pawfit.mvp.ui.activity.DeviceUpdateActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.MessageCenterActivity
import com.rallavex.pawfit.mvp.ui.activity.NeoPetRegisterActivity
import com.rallavex.pawfit.mvp.ui.activity.PetProfileWifiSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.PetTrackerBindingKtActivity
import com.rallavex.pawfit.mvp.ui.activity.PressForIdActivity
import com.rallavex.pawfit.mvp.ui.activity.ResetTrackerDataActivity
import com.rallavex.pawfit.mvp.ui.activity.TemperatureSettingActivity
import com.rallavex.pawfit.mvp.ui.messenger.message.FrontEndChangeMessage
import com.rallavex.pawfit.point.startRecord
import com.rallavex.pawfit.point.stopRecord
import com.rallavex.pawfit.service.BaseAppMessageService
import com.rallavex.pawfit.service.HomeWifiUploadService
import com.rallavex.pawfit.service.MqttService
import com.rallavex.pawfit.service.PawfitWalkDeviceLocationService
import com.rallavex.pawfit.service.TimeOutService
import java.lang.ref.WeakReference
import java.util.LinkedHashSet
import org.greenrobot.eventbus.EventBus

class AppActivityLifeCycleCallbacks(val app: App) : Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onStart and onStop; zero means no activity is visible.
     */
    private var startedCount = 0

    /**
     * A weak reference, so this field alone does not keep the activity alive.
     */
    private var resumedActivity: WeakReference<Activity>? = null

    /**
     * The activity whose start moved startedCount up from zero; null while the app is in the
     * background.
     */
    private var frontEndActivity: WeakReference<Activity>? = null

    /**
     * Insertion order gives creation order, and re-adding an activity keeps its place; entries are
     * removed only in onActivityDestroyed.
     */
    private val activities: LinkedHashSet<Activity> = LinkedHashSet()

    /**
     * Matched with isInstance, so subclasses count too; starting any of these classes sets
     * isInSession.
     */
    private val specialActivityClasses = hashSetOf<Class<out BaseSimpleActivity>>(
        BaseMainActivity::class.java,
        ResetTrackerDataActivity::class.java,
        PressForIdActivity::class.java,
        DeviceUpdateActivity::class.java,
        NeoPetRegisterActivity::class.java,
        PetTrackerBindingKtActivity::class.java,
        TemperatureSettingActivity::class.java,
        MessageCenterActivity::class.java,
        PetProfileWifiSettingActivity::class.java
    )

    private fun isSpecialActivity(activity: Activity): Boolean {
        return specialActivityClasses.any { clazz ->
            clazz.isInstance(activity)
        }
    }

    val previousActivity: Activity?
        get() = activities.toList().getOrNull(activities.size - 2)

    val activityCount: Int
        get() = activities.size

    val resumedActivityWp: Activity?
        get() = resumedActivity?.get()

    init {
        // Registering here means that creating the object is enough to start tracking.
        app.registerActivityLifecycleCallbacks(this)
    }

    fun hasPetPage(pid: Long): Boolean {
        // Linear scan; returns true if any live activity implements InviteePetPage for this pid.
        activities.forEach { activity ->
            if (activity is InviteePetPage && activity.getPid() == pid) {
                return true
            }
        }
        return false
    }

    /**
     * 是否已经存在主页
     */
    fun hasMainActivity(): Boolean {
        activities.forEach { activity ->
            if (activity is MainActivity) {
                return true
            }
        }
        return false
    }

    /**
     * 判断当前是否存在顶层界面
     */
    fun isAnyActivityStarted(): Boolean {
        return startedCount != 0
    }

    /**
     * True while an activity that is finishing has not been destroyed yet, e.g. the screens a
     * CLEAR_TOP restart is tearing down.
     */
    fun isBusy(): Boolean {
        return activities.any { it.isFinishing }
    }

    /**
     * Finishes every live activity, newest first.
     */
    fun finishAll() {
        // Finishes activities in the reverse of their creation order.
        activities.reversed().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        AppLog.info("onCreate ${activity.javaClass.name}#${activity.hashCode()}")
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        AppLog.info("OnDestroy ${activity.javaClass.name}#${activity.hashCode()}")
        activities.remove(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        AppLog.info("onPause ${activity.javaClass.name}#${activity.hashCode()}")
    }

    override fun onActivityResumed(activity: Activity) {
        AppLog.info("onResume ${activity.javaClass.name}#${activity.hashCode()}")
        resumedActivity = WeakReference<Activity>(activity)
        // The retry service is started only for AppCompatActivity instances, and only while the
        // holder exists and has retries enabled.
        BaseAppHolder.appHolder?.run {
            if (this.isRetryEnabled) {
                if(activity is AppCompatActivity)
                {
                    IUploadAudioModuleHolder.startRetryServiceByActivity(activity)
                }

            }
        }
        AppLog.info("onFrondEndActivity = ${frontEndActivity?.get()} $activity")
        // Compares by reference with the activity that brought the app forward; a resume of any
        // other activity skips this block.
        if (frontEndActivity?.get() == activity) {
            if (app.isInSession) {
                app.startServiceSafely(BaseAppMessageService.createIntent(app))
                app.startServiceSafely(TimeOutService.newIntent(app))
                app.startServiceSafely(HomeWifiUploadService.createIntent(app))
                PawfitWalkDeviceLocationService.checkRunning()
            } else {
                // Outside a session, the timestamp set on the last stop is reset to zero.
                app.lastPointTime = 0
            }
            // The safe cast makes activities that are not a BaseSimpleActivity behave as if
            // isMqttRequired() returned false, so both cases reach MqttService.startIfNeeded().
            if ((activity as? BaseSimpleActivity)?.isMqttRequired() != true) {
                if (app.isInSession) {
                    AppLog.debug("onFrondEndActivity call checkconnect")
                }
                MqttService.startIfNeeded()
            }


        }
    }

    override fun onActivityStarted(activity: Activity) {
        AppLog.info("onStart ${activity.javaClass.name}#${activity.hashCode()}")
        // Checked before the increment, so this branch is the zero-to-one transition.
        if (startedCount == 0) {
            startRecord("ts_app")
            app.isFrontEnd = true
            frontEndActivity = WeakReference(activity)
            visibilityListener?.invoke(true)
            EventBus.getDefault().post(FrontEndChangeMessage(true))
        }

        // Announces visibility again if the foreground flag was cleared while activities stayed
        // started.
        if (!app.isFrontEnd) {
            // Never reached on the zero-to-one start, since the block above has already set the
            // flag.
            app.isFrontEnd = true
            visibilityListener?.invoke(true)
            EventBus.getDefault().post(FrontEndChangeMessage(true))
        }


        startedCount++
        if (isSpecialActivity(activity)) {
            // isInSession is never set back to false in this class.
            app.isInSession = true
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Decrements first so the last stop sees zero. For example, two started activities with
        // one stopped leave the count at 1, and nothing else changes.
        startedCount--
        if (startedCount == 0) {
            stopRecord("ts_app")
            app.lastPointTime = System.currentTimeMillis()

            app.isFrontEnd = false
            frontEndActivity = null
            // Here the event is posted before the listener is called, the opposite order from
            // onActivityStarted.
            EventBus.getDefault().post(FrontEndChangeMessage(false))
            visibilityListener?.invoke(false)
            app.authData = null

        }
        AppLog.info("onStop ${activity.javaClass.name}#${activity.hashCode()}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Holds a single listener, so assigning replaces any earlier one. It is called with true on
     * entering the foreground and false on leaving it.
     */
    var visibilityListener: ((visible: Boolean) -> Unit)? = null
}
