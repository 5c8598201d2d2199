/*
 * Base activity that hosts a MixMapFragment in a container chosen by the subclass and tracks the
 * map's state through its callbacks. onMapReady stores the IMap. onMapCreated and onResume2 mark
 * the map created, attach MapMoveHolder and invoke the ready callback, and onMapCreated also
 * positions the camera and runs actions queued by runOrQueue. onDestroy2 clears the flags, and
 * onRecycle tears down a created map and detaches the fragment callback.
 */
package com.rallavex.pawfit.mvp.mixmap

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.mvp.holder.MapMoveHolder
import com.orhanobut.logger.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseMixMapHolderActivity : BaseSimpleActivity(), IMixMapHolder {

    /**
     * Set only in onMapReady, so every other map callback depends on that one having run first, or
     * reading it throws.
     */
    protected lateinit var iMap: IMap
    protected var mapCreated: Boolean = false
    protected var mapLoaded: Boolean = false
    protected var mapReadyCallback: ((IMap) -> Unit)? = null

    /**
     * If the map already exists the callback runs at once. It is stored either way, so later
     * creations and resumes invoke it again, and each call replaces any earlier callback.
     */
    protected fun whenMapReady(callback: (IMap) -> Unit) {
        if (mapCreated) {
            callback(iMap)
        }
        this.mapReadyCallback = callback
    }

    protected abstract fun getFragmentContainerId(): Int

    private val mapFragment: MixMapFragment = MixMapFragment()

    /**
     * Filled by runOrQueue while mapCreated is false and drained in insertion order by
     * onMapCreated.
     */
    private val pendingActions = ArrayList<() -> Unit>()

    @CallSuper
    override fun onMapReady(map: IMap) {
        this.iMap = map
    }

    open fun onMapReady() {

    }

    override fun onResume2() {
        Logger.d("onMapReCreated mix")
        mapCreated = true
        MapMoveHolder.attach(iMap, this, ::onMapReady)
        mapReadyCallback?.invoke(iMap)
    }

    @CallSuper
    override fun onMapCreated() {
        Logger.d("onMapCreated mix")
        mapCreated = true
        MapMoveHolder.attach(iMap, this, ::onMapReady)
        // Resets the camera to latitude 0, longitude 0 at zoom 15.5 on each creation.
        iMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ILatLng(0.0, 0.0), 15.5f))
        mapReadyCallback?.invoke(iMap)
        // Queued actions run after the ready callback, and clearing the list stops them repeating
        // on a later creation.
        pendingActions.forEach { it() }
        pendingActions.clear()
    }

    // Runs the call now if the map exists, otherwise once it has been created
    protected fun runOrQueue(call: () -> Unit) {
        if (mapCreated) {
            call()
        } else {
            pendingActions.add(call)
        }
    }

    override val mapType2: Int
        get() = mapFragment.mapType

    override fun onMapReloaded() {
        Logger.d("onMapLoaded mix")
        mapLoaded = true
        iMap.refresh()
    }

    @CallSuper
    override fun onDestroy2() {
        Logger.d("onMapRemove mix")
        mapLoaded = false
        mapCreated = false
    }

    override val holderFragmentManager: FragmentManager
        get() = supportFragmentManager

    @CallSuper
    override fun initContent(savedInstanceState: Bundle?) {
        // A fragment already in the container, such as one restored after recreation, is kept, and
        // the lifecycle callback is not set on it here.
        supportFragmentManager.findFragmentById(getFragmentContainerId())
                ?: run {
                    mapFragment.setLifeCycleCallback(this)
                    addFragment(getFragmentContainerId(), mapFragment)
                }
    }

    @CallSuper
    override fun onMapLoaded() {
        Logger.d("onMapLoaded mix")
        mapLoaded = true
        // The 200 ms delayed refresh runs in lifecycleScope, so it is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            delay(200)
            iMap.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        mapHolder.onResume()
    }

    override fun setMapType(mapTypeValue: Int) {
        mapFragment.setMapType2(mapTypeValue)
    }

    override fun onRecycle() {
        // Tears the map down only when it was created, because iMap may not be initialized
        // otherwise.
        if (mapCreated) {
            iMap.tearDown()
        }
        // Removes the fragment's reference to this activity before the base class recycles.
        mapFragment.setLifeCycleCallback(null)
        mapHolder.destroy()
        super.onRecycle()
    }
}
