/*
 * Links shared map controls to an IMap. A breadth-first search finds the first MapScaleView and
 * CompressView under a root view. The scale is shown only for GMap or MixMap, a click on the
 * compress view turns the bearing back to 0, and both controls are refreshed on every camera move
 * and idle event. Either control may be missing and is then skipped. Each attach adds new
 * listeners, so attaching one map twice registers them twice.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.github.pengrad.mapscaleview.MapScaleView
import com.rallavex.base.ext.onClick
import com.rallavex.gmap.GMap
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.IMap
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.pawfit.mvp.mixmap.MixMap
import com.rallavex.pawfit.mvp.ui.view.CompressView
import java.util.LinkedList

/**
 * 地图移动相关事件的公共逻辑
 */
object MapMoveHolder {


    /**
     * 广度优先查找
     * @return 树中第一个匹配指定类型的view，找不到返回null
     */
    private inline fun <reified T : View> findFirstOfType(root: View?): T? {
        // A null or non-group root gives null, and the root itself is never matched, only its
        // descendants.
        if (root !is ViewGroup) return null
        val poll = LinkedList<ViewGroup>().apply {
            add(root)
        }

        while (poll.isNotEmpty()){
            val parent = poll.pollFirst()
            for (index in 0 until parent.childCount){
                val child = parent.getChildAt(index)
                // Because the search is breadth-first, a shallower match wins over a deeper one
                // that comes earlier in child order.
                if (child is T) return child
                // 如果找不到类型入队检查
                if (child is ViewGroup ){
                    poll.add(child)
                }
            }

        }
        return null
    }


    private fun attachControls(map: IMap,scaleView: MapScaleView?, compressView : CompressView? ,onClickPressViewClicker : (()-> Unit)? =null){
        if (map is GMap || map is MixMap) {
            scaleView?.visibility = View.VISIBLE
        } else {
            scaleView?.visibility = View.GONE
        }

        compressView?.onClick {//底图方向还原
            if (!map.isReady()) return@onClick
            // Only the bearing changes; target, zoom and tilt are kept, and 200 is passed as the
            // animation duration.
            val cameraPosition = map.cameraPosition.copy(bearing = 0f)
            val newLatLngBounds = CameraUpdateFactory.newCameraPosition(cameraPosition)
            map.animateCamera(newLatLngBounds,200)
            onClickPressViewClicker?.invoke()
        }

        // The scale needs zoom and latitude because map scale varies with latitude; rotation
        // counters the map, e.g. bearing 30 gives 330.
        val update = {
            val cameraPosition = map.cameraPosition
            scaleView?.apply{
                update(cameraPosition.zoom,cameraPosition.target.latitude)
            }
            compressView?.rotation = ( 360 - cameraPosition.bearing)
            Unit
        }

        // Both move and idle run the update, so the controls follow gestures and settle on the
        // final camera position.
        map.addCameraIdleListener(object : IOnCameraIdleListener {
            override fun onCameraIdle() {
                update.invoke()
            }
        })
        map.addCameraMoveListener(object : IOnCameraMoveListener {
            override fun onCameraMove() {
                update.invoke()
            }
        })
    }


    /**
     * 处理地图移动相关事件公共部分 比例尺等
     */

    fun attach(map: IMap, activity: Activity,onClickPressViewClicker : (()-> Unit)? =null) {
        // The activity's content root is searched twice, once for each control type.
        attachControls(map,findFirstOfType<MapScaleView>(activity.findViewById<View>(android.R.id.content)),findFirstOfType<CompressView>(activity.findViewById<View>(android.R.id.content)),onClickPressViewClicker)
    }

    /**
     * A null view finds neither control, yet both camera listeners are still registered.
     */
    fun attach(map: IMap, view: View?,onClickPressViewClicker : (()-> Unit)? =null) {
        attachControls(map,findFirstOfType<MapScaleView>(view),findFirstOfType<CompressView>(view),onClickPressViewClicker)
    }

}
