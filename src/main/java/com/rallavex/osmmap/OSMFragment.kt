/*
 * Hosts an osmdroid MapView in a fragment through view binding, passing pause and resume on to the
 * map. Once the view exists, it hands the map to a callback the caller sets. The binding lives
 * only from onCreateView to onDestroyView, so mapView is null outside that span.
 */
package com.rallavex.osmmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.rallavex.osmmap.databinding.FragmentOsmBinding
import org.osmdroid.views.MapView

class OSMFragment : Fragment() {

    var binding: FragmentOsmBinding? = null

    val requireBinding: FragmentOsmBinding
        get() {
            // Throws if read before onCreateView or after onDestroyView.
            return binding!!
        }

    /**
     * Must be set before onViewCreated, since it is invoked only then, once per created view.
     */
    var mapCallback: ((MapView) -> Unit)? = null

    val mapView: MapView?
        get() = binding?.mapview

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentOsmBinding.inflate(layoutInflater, container, false)
        return requireBinding.root
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later mapView reads return null, so the map calls are skipped.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView?.let { mapCallback?.invoke(it) }
    }
}
