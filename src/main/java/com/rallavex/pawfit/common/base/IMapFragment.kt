/*
 * Hosts a map child fragment inside containerId and hands the map to subclasses once it is ready.
 * initView adds the fragment from iMapHolder and requests the map asynchronously. onMapReady
 * stores the map, attaches MapMoveHolder and calls init. onMapCreated then centres the camera,
 * sets mapReady and runs the pending callback. onDestroyView tears the map down only if it became
 * ready, then destroys the holder.
 */
package com.rallavex.pawfit.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.OnMapCallback
import com.rallavex.imap.OnMapLoadCallback
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.addChildFragment
import com.rallavex.pawfit.mvp.holder.MapMoveHolder
import com.orhanobut.logger.Logger

abstract class IMapFragment : BaseSimpleFragment(), OnMapCallback, OnMapLoadCallback{

    protected lateinit var iMap: IMap

    protected fun getMap(): IMap = iMap

    protected abstract val containerId: Int

    protected var mapReady = false
    protected var mapLoaded = false

    protected var mapReadyCallback: ((IMap) -> Unit)? = null

    var mapType: String = if (isDebugBuild()) {
        "GMap"
    } else {
        "DMap"
    }

    fun checkMapType(mapType: String) {
    }


    /**
     * If the map is already ready the callback runs now and is still stored, so a later
     * onMapCreated runs it again. Only the most recent callback is kept.
     */
    protected fun whenMapReady(callback: (IMap) -> Unit) {
        if (mapReady) {
            callback(iMap)
        }
        this.mapReadyCallback = callback

    }

    @CallSuper
    override fun onMapReady(map: IMap) {
        iMap = map
        MapMoveHolder.attach(map, view) {
            onMapReady()
        }
        iMap.init(this)
    }

    @CallSuper
    override fun onMapCreated() {
        Logger.d("onMapCreated")
        iMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ILatLng(0.0, 0.0), 15.5f))
        mapReady = true
        mapReadyCallback?.invoke(iMap)
    }

    open fun onMapSetup() {}
    open fun onMapReady() {}
    open fun onMapTeardown() {}

    @CallSuper
    override fun onMapLoaded() {
        Logger.d("onMapLoaded")
        mapLoaded = true
    }


    @CallSuper
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A child already restored in the container is left as is, and in that case getMapAsync is
        // not called from here.
        if (childFragmentManager.findFragmentById(containerId) == null) {
            val iMapFragment = iMapHolder.getFragment()
            addChildFragment(
                containerId,
                iMapFragment,
            )
            iMapHolder.getMapAsync(iMapFragment, this)
        }
    }

    override fun onResume() {
        super.onResume()
        iMapHolder.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    open fun onDetachMap() {

    }

    override fun onDestroyView() {
        // mapReady is set only after iMap was assigned in onMapReady, so this guard avoids
        // touching an uninitialised lateinit.
        if (mapReady) {
            iMap.tearDown()
        }
        iMapHolder.destroy()
        super.onDestroyView()
    }

}
