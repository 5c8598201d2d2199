/*
 * Hosts one child map fragment in fl_mix_map, either a SupportMapFragment for "GMap" or a
 * DMapFragment for "DMap", and links it to a lazily built MixMap whose MixMapAction is rebound
 * whenever the provider changes. initView passes the lifecycle callback to MixMap, forwards
 * touches from the cover view to the map container, reports onMapReady and calls refreshMap.
 * setMapType2 stores the type and refreshes only once the fragment is added. When a provider's map
 * becomes ready, its action is bound into MixMapAction and the mock view is bound and redrawn.
 */
package com.rallavex.pawfit.mvp.mixmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.rallavex.amap.DMapAction
import com.rallavex.amap.DMapFragment
import com.rallavex.gmap.GMapAction
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentMixMapBinding
import com.rallavex.pawfit.ext.removeChildFragment
import com.rallavex.pawfit.ext.addChildFragment

@StabilityInferred(parameters = 0)
class MixMapFragment : BaseSimpleFragment() {
    private val layoutId = R.layout.fragment_mix_map
    protected override fun getLayoutId(): Int {
        return layoutId
    }

    private lateinit var binding: FragmentMixMapBinding
    var mapType = 1
    /**
     * Reads binding, so it must first be used after createContentView; earlier use fails on the
     * uninitialized lateinit.
     */
    val mixMap by lazy {
        val action = MixMapAction()
        MixMap(action, binding.mapCover)
    }
    private var lifeCycleCallback: OnMixMapLifeCycleCallback? = null
    private var currentMapFragment: Fragment? = null

    private fun removeMapFragment(currentMapFragment: Fragment) {
        // The mock view and the action are unbound, which saves the camera, before the child
        // fragment is removed.
        mixMap.mockMapView.unbindMap()
        mixMap.mapAction.unbindMapAction()
        removeChildFragment(currentMapFragment)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentMixMapBinding.inflate(inflater, container, false)
        return binding.root
    }

    fun setMapType2(mapType: Int) {
        this.mapType = mapType
        if (isAdded) {
            refreshMap()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mixMap.init(lifeCycleCallback)
        // Each event the cover reports is re-dispatched to flMixMap, the container of the map
        // fragment.
        binding.mapCover.setOnNextTouchListener { view, motionEvent ->
            binding.flMixMap.dispatchTouchEvent(motionEvent)
        }
        // Runs before any provider is bound, so the MixMap is not ready yet at this point.
        lifeCycleCallback?.onMapReady(mixMap)
        refreshMap()
    }

    // Keeps the current map fragment when it matches the selected provider, otherwise replaces it
    private fun refreshMap() {
        val map =
            MixMapValue.toMapName(mapType)
        // The child fragment currently in the container decides between keeping and replacing it.
        val currentSupportMapFragment =
            childFragmentManager.findFragmentById(R.id.fl_mix_map)
        val fragment = currentSupportMapFragment
            ?.let {
                when (it) {
                    is SupportMapFragment -> {
                        if (map == "GMap") {
                            // mapType 0 becomes provider map type 2 and any other value becomes 1;
                            // for example, mapType 0 leads to setMapType(2).
                            val map = if (mapType == 0) {
                                2
                            } else {
                                1
                            }
                            mixMap.mapAction.setMapType(map)
                            it
                        } else {
                            it.getMapAsync {
                                onGoogleMapReady(it)
                            }
                            // Returning null makes the code below create a fragment for the other
                            // provider.
                            removeMapFragment(it)
                            null
                        }
                    }

                    is DMapFragment -> {
                        if (map == "DMap") {
                            val map = if (mapType == 0) {
                                2
                            } else {
                                1
                            }
                            mixMap.mapAction.setMapType(map)
                            it
                        } else {
                            removeMapFragment(it)
                            // Clearing the callback stops the removed fragment from binding its
                            // map later.
                            it.mapReadyCallback = null
                            null
                        }
                    }

                    else -> it
                }
            }
        // Null when there was no child fragment or it was just removed. A name other than "GMap"
        // or "DMap" creates nothing.
        if (fragment == null) {
            when (map) {
                "GMap" -> {
                    val newFragment = SupportMapFragment()
                    addChildFragment(R.id.fl_mix_map, newFragment)
                    // Binding waits until the Google map is delivered asynchronously.
                    newFragment.getMapAsync {
                        bindGoogleMap(this, it)
                    }
                }

                "DMap" -> {
                    val newFragment = DMapFragment()
                    addChildFragment(R.id.fl_mix_map, newFragment)
                    // When the DMap is ready, a DMapAction built from it and the context is bound,
                    // then the mock view is bound and redrawn.
                    newFragment.mapReadyCallback = {
                        mixMap.mapAction.bindMapAction(DMapAction(it, requireContext()))
                        mixMap.mockMapView.bindMap(mixMap)
                        mixMap.mockMapView.invalidate()
                    }
                }
            }
        }
    }

    fun getLifeCycleCallback(): OnMixMapLifeCycleCallback? {
        return lifeCycleCallback
    }

    fun getCurrentMapFragment(): Fragment? {
        return currentMapFragment
    }

    fun setLifeCycleCallback(callback: OnMixMapLifeCycleCallback?) {
        lifeCycleCallback = callback
    }

    fun setCurrentMapFragment(fragment: Fragment?) {
        currentMapFragment = fragment
    }

    /**
     * mapType 0 is passed to GMapAction as 2 and any other value as 1. The action is bound first,
     * so restoreState has run before the mock view binds to the MixMap.
     */
    private fun bindGoogleMap(fragment: MixMapFragment, googleMap: GoogleMap) {
        val action = GMapAction(
            googleMap,
            if (fragment.mapType == 0) {
                2
            } else {
                1
            }
        )
        fragment.mixMap.mapAction.bindMapAction(action)
        fragment.mixMap.mockMapView.bindMap(fragment.mixMap)
        fragment.mixMap.mockMapView.invalidate()
    }

    private fun onGoogleMapReady(it: GoogleMap) {
    }
}
