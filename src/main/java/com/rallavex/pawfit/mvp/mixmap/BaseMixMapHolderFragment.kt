/*
 * Hosts a MixMapFragment as a child fragment and serves as its map and lifecycle callback. The map
 * handed to onMapReady(map) is kept in iMap. The mapCreated and mapLoaded flags follow the child's
 * create, load, reload and remove events. One stored callback is replayed to subclasses each time
 * the map is created or re-created.
 */
package com.rallavex.pawfit.mvp.mixmap

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.ext.addChildFragment
import com.rallavex.pawfit.mvp.holder.MapMoveHolder
import com.orhanobut.logger.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseMixMapHolderFragment : BaseSimpleFragment(), IMixMapHolder {


    /**
     * Set only by onMapReady(map), and reading it earlier throws, so every method below that uses
     * it relies on that call coming first.
     */
    protected lateinit var iMap: IMap

    protected fun getMap(): IMap = iMap

    protected var mapLoaded = false
    protected var mapCreated = false
    protected var mapReadyCallback: ((IMap) -> Unit)? = null
    protected abstract val containerId: Int

    @CallSuper
    override fun onMapReady(map: IMap) {
        this.iMap = map
    }

    /**
     * Runs the callback at once when the map already exists and also stores it, replacing any
     * earlier one, so it runs again on every later onMapCreated and onResume2.
     */
    protected fun whenMapReady(callback: (IMap) -> Unit) {
        if (mapCreated) {
            callback(iMap)
        }
        mapReadyCallback = callback
    }

    override fun onResume2() {
        Logger.d("onMapReCreated mix")
        this.mapCreated = true
        mapReadyCallback?.invoke(iMap)
    }

    private val mixMapFragment = MixMapFragment()

    /**
     * The subclass's map set-up: runs once [onMapCreated] has placed the camera, and again from
     * the compass that [onMapCreated] hands to [MapMoveHolder].
     */
    open fun onMapReady() {

    }

    @CallSuper
    override fun onMapCreated() {
        Logger.d("onMapCreated mix")
        this.mapCreated = true
        MapMoveHolder.attach(iMap, view) {
            onMapReady()
        }
        // The camera starts at latitude 0, longitude 0, zoom 15.5 before the subclass set-up and
        // the stored callback run.
        iMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ILatLng(0.0, 0.0), 15.5f))
        onMapReady()
        mapReadyCallback?.invoke(iMap)
    }

    override val holderFragmentManager: FragmentManager
        get() = childFragmentManager

    @CallSuper
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Adds the child only when the container is empty, so a fragment already restored there is
        // not added a second time.
        if (childFragmentManager.findFragmentById(containerId) == null) {
            mixMapFragment.setLifeCycleCallback(this)
            addChildFragment(containerId, mixMapFragment)
        }
    }

    override fun onDestroyView() {
        if (mapCreated) {
            iMap.tearDown()
        }
        mixMapFragment.setLifeCycleCallback(null)
        iMapHolder.destroy()
        super.onDestroyView()
    }

    @CallSuper
    override fun onMapLoaded() {
        Logger.d("onMapLoaded mix iMap.isMapLoad = ${iMap.isMapLoaded()}")
        mapLoaded = true
        // lifecycleScope belongs to this fragment, so the refresh is dropped if the fragment is
        // destroyed within the 200 ms delay.
        lifecycleScope.launch {
            delay(200)
            iMap.refresh()
        }
    }


    override fun onResume() {
        super.onResume()
        iMapHolder.onResume()
    }

    override fun setMapType(mapTypeValue: Int) {
        mixMapFragment.setMapType2(mapTypeValue)
    }

    override val mapType2: Int
        get() = mixMapFragment.mapType

    override fun onMapReloaded() {
        Logger.d("onMapReLoaded mix")
        mapLoaded = true
        iMap.refresh()
    }

    @CallSuper
    override fun onDestroy2() {
        Logger.d("onMapRemove mix")
        // With both flags false, whenMapReady only stores callbacks until the map is created
        // again.
        mapLoaded = false
        mapCreated = false
    }
}
