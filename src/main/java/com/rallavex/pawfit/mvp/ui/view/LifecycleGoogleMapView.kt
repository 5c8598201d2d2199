/*
 * Makes a Google MapView follow a LifecycleOwner. attachLifecycle registers the view as an
 * observer and fetches the map asynchronously, and each annotated handler logs its event and
 * forwards it to the matching MapView method. googleMap stays null until the async callback has
 * run.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.orhanobut.logger.Logger

/**
 * attrs is non-null, so the generated constructors are the two-argument and three-argument XML
 * inflation ones.
 */
class LifecycleGoogleMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0):MapView(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * Set only inside the getMapAsync callback, so it is null before that fires or if
     * attachLifecycle is never called.
     */
    var googleMap:GoogleMap? = null
        private set

    companion object{
        const val TAG = "LifecycleMapView"
    }

    fun attachLifecycle(owner: LifecycleOwner){
        // Adding the observer replays events up to the owner's current state, so the create, start
        // and resume forwards still run when the view is attached late.
        owner.lifecycle.addObserver(this)
        getMapAsync { map ->
            googleMap = map
            MapsInitializer.initialize(context.applicationContext)
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate(){
        Logger.t(TAG).d("onActivityCreate")
        // Passing null means the map starts without restoring any saved instance state.
        onCreate(null)

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy(){
        Logger.t(TAG).d("onActivityDestroy")
        onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause(){
        Logger.t(TAG).d("onActivityPause")
        onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume(){
        Logger.t(TAG).d("onActivityResume")
        onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivityStart() {
        Logger.t(TAG).d("onActivityStart")
        onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        Logger.t(TAG).d("onActivityStop")
        onStop()
    }
}
