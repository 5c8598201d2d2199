/*
 * Firmware update screen built on BaseDeviceUpdateActivity. It supplies the two fragments the base
 * class asks for, both built from the pid array the base provides. On each pre-update it restyles
 * the toolbar and background through getDarkUtils(), and it keeps the screen on once the content
 * is set up.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ActivityDeviceUpdateBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.contract.DeviceVersionContract
import com.rallavex.pawfit.mvp.ui.fragment.UpdateDeviceFragment
import com.rallavex.pawfit.mvp.ui.fragment.UpdateDeviceSuccessFragment

class DeviceUpdateActivity : BaseDeviceUpdateActivity(),
    DeviceVersionContract.IView {
    override fun createSecondFragment(): Fragment {
        val ls: LongArray = getPidArray()
        return UpdateDeviceFragment.newInstance(ls)
    }

    override fun onPreUpdate(isInit: Boolean) {
        super.onPreUpdate(isInit)
        getDarkUtils().applyToolbarBackground(this.binding.tbTitle)
        this.binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
    }

    override fun createFirstFragment(): Fragment {
        // Only the first pid is passed, so pidArray must hold at least one entry or this call
        // throws.
        return UpdateDeviceSuccessFragment.create(pidArray[0])
    }

    override fun getLayoutResId(): Int = R.layout.activity_device_update

    override fun createView(): View {
        // binding is lateinit and is assigned here, so any read before createView runs throws.
        binding = ActivityDeviceUpdateBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // Keeps the display awake while this activity's window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private lateinit var binding: ActivityDeviceUpdateBinding
}
