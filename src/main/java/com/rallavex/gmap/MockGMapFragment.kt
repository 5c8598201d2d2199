/*
 * Hosts a Google MapView in a view-binding layout and forwards the fragment lifecycle calls to it,
 * because a MapView depends on its owner to relay them. Once the view exists, the map is requested
 * asynchronously. When the map is ready, the registered callback gets the GoogleMap and the
 * binding's cover view, and the cover's next touch is passed to the map. The binding, and so
 * mapView, is only non-null between onCreateView and onDestroyView, which is why each forwarded
 * call uses a null-safe call.
 */
package com.rallavex.gmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.MapView
import com.rallavex.gmap.databinding.FragmentMockGmapBinding

class MockGMapFragment : Fragment() {

    /**
     * map view 加载完成后的回调
     */
    var mapReadyCallback: OnMockMapReadyCallback? = null

    val mapView: MapView?
        get() = binding?.mapview

    var binding: FragmentMockGmapBinding? = null

    fun requireBinding(): FragmentMockGmapBinding {
        // Throws if called before onCreateView or after onDestroyView.
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMockGmapBinding.inflate(layoutInflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // The map is destroyed while the binding still exists, because mapView becomes null once
        // the binding is cleared.
        mapView?.onDestroy()
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing mapView means no binding, so there is nothing to set up.
        val mapView = mapView ?: return
        mapView.onCreate(savedInstanceState)
        // The callback is read only when the map becomes ready, so it must be set before then to
        // be notified.
        mapView.getMapAsync { googleMap ->
            mapReadyCallback?.onMapReady(googleMap, requireBinding().mapCover)
            // 将遮罩层的下一次触摸事件转发给地图
            requireBinding().mapCover.setOnNextTouchListener { _, event ->
                mapView.dispatchTouchEvent(event)
            }
        }
    }
}
