/*
 * Base activity that hosts a map fragment and tracks its readiness for subclasses. initContent
 * adds the fragment from mapHolder to getContainerId() only when the container is empty, then
 * requests the map asynchronously. onMapReady stores the map and initialises it, and onMapCreated
 * marks it usable, fires mapCallback and drains work queued by runWhenMapReady. onRecycle tears
 * the map down only if it was created, then destroys the holder.
 */
package com.rallavex.pawfit.common

import android.os.Bundle
import androidx.annotation.CallSuper
import com.rallavex.imap.IMap
import com.rallavex.imap.OnMapCallback
import com.rallavex.imap.OnMapLoadCallback
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.mvp.holder.MapMoveHolder
import com.orhanobut.logger.Logger

/**
 * 简化地图Callback的activity,存在地图时继承即可
 */
abstract class IMapActivity : BaseSimpleActivity(), OnMapCallback, OnMapLoadCallback {

    protected lateinit var iMap: IMap

    protected var isMapCreated: Boolean = false

    protected var isMapLoaded: Boolean = false

    protected var mapCallback: ((IMap) -> Unit)? = null

    private val pendingCalls = mutableListOf<() -> Unit>()

    /**
     * If the map already exists, the callback runs at once and is also kept, so it fires again if
     * onMapCreated is called later.
     */
    protected fun setOnMapReadyCallback(callback: (IMap) -> Unit) {
        if (isMapCreated) {
            callback(iMap)
        }
        mapCallback = callback
    }

    protected abstract fun getContainerId(): Int

    @CallSuper
    override fun onMapReady(map: IMap) {
        iMap = map
        MapMoveHolder.attach(map, this)
        map.init(this)
    }

    @CallSuper
    override fun onMapCreated() {
        Logger.d("onMapCreated")
        isMapCreated = true
        mapCallback?.invoke(iMap)
        // Queued calls run in the order they were added, after mapCallback, and the queue is
        // cleared so none runs twice.
        pendingCalls.forEach { it() }
        pendingCalls.clear()
    }

    @CallSuper
    override fun initContent(savedInstanceState: Bundle?) {
        val fragment = supportFragmentManager.findFragmentById(getContainerId())
        if (fragment == null) {
            val mapFragment = mapHolder.getFragment()
            addFragment(getContainerId(), mapFragment)
            mapHolder.getMapAsync(mapFragment, this)
        }
    }


    @CallSuper
    override fun onMapLoaded() {
        Logger.d("onMapLoaded")
        isMapLoaded = true
    }

    override fun onResume() {
        super.onResume()
        mapHolder.onResume()
    }

    override fun onRecycle() {
        if (isMapCreated) {
            iMap.tearDown()
        }
        mapHolder.destroy()
        super.onRecycle()
    }

    protected fun runWhenMapReady(call: () -> Unit) {
        if (isMapCreated) {
            call()
        } else {
            pendingCalls.add(call)
        }
    }
}
