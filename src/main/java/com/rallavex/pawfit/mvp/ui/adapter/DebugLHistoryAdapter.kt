/*
 * Shows each recorded device location as one debug line giving its time in hours, minutes and
 * seconds and its accuracy in meters.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.AdapterLHistoryDebugBinding
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.imap.DeviceLocation

class DebugLHistoryAdapter :
    BaseVBindingQuickAdapter<DeviceLocation, AdapterLHistoryDebugBinding>() {

    /**
     * Built lazily on the first bind and reused for all rows.
     */
    private val timeFormat by lazy {
        newFormat("HH:mm:ss")
    }


    override fun convert(
        helper: BaseVBViewHolder<AdapterLHistoryDebugBinding>,
        item: DeviceLocation
    ) {

        val binding = helper.binding
        binding.tvLocation.text = "${(timeFormat.format((item.time)))} accuracy = ${item.accuracy}m"

    }

}
