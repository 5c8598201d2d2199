/*
 * Inflates its scan box layout into itself and forwards start and stop calls to the ScanLineView
 * found there.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.rallavex.pawfit.R

class ScanBoxHolderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    val scanLineView: ScanLineView?

    init {
         LayoutInflater.from(context).inflate(R.layout.view_scan_box_holder,this,true)
         // Null if the layout has no such view, and then startScan and stopScan do nothing.
         scanLineView = findViewById(R.id.v_scan_line)
    }

    fun startScan(){
        scanLineView?.startAnimation()
    }
    fun stopScan(){
        scanLineView?.stopAnimation()
    }


}
