/*
 * Declares the location contract between a map view and its presenter: the presenter checks and
 * requests location permissions, loads and refreshes the device location, and moves to the last
 * user location, while the view shows locations or a permission dialog. Every IView method has an
 * empty default body, so views override only what they need.
 */
package com.rallavex.pawfit.mvp.contract

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.UserLocateOptions

interface DeviceLocationContract {

    interface Presenter : BaseSimplePresenter {
        fun loadDeviceLocation()
        fun moveToLastLocation(options: UserLocateOptions)
        fun requestLocationPermissions(
            fragment: Fragment,
            showDialogIfPermissionMissingBefore: Boolean,
            gantCallback: ((Boolean?) -> Unit)
        )

        fun stopRequestLocationUpdate()
        fun checkLocationPermissions(activity: FragmentActivity)
        fun hasLocationPermission(): Boolean
        fun refreshLocation()

        fun showLocation(
            fg: BaseSimpleFragment,
            options: UserLocateOptions,
            checkPermission: Boolean
        )

        /**
         * code is optional and defaults to null.
         */
        fun checkPetLocationPermissions(fg: Fragment, code: (() -> Unit)? = null)
    }

    interface IView {
        fun showLocationPermissionDialog() {}
        fun showUserLocation(latLng: ILatLng, options: UserLocateOptions) {}
        fun hideLocationPermissionDialog() {}
        fun showDeviceLocation(location: DeviceLocation) {}
        fun showNoLocation(){}
    }

    interface View : BaseSimpleView<Presenter>, IView
}
