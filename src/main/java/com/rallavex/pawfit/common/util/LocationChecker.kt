/*
 * Checks whether device location is switched on, and shows the location permission dialog only
 * when it is off.
 */
package com.rallavex.pawfit.common.util

import android.content.Context
import android.location.LocationManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog

object LocationChecker {

    fun isLocationEnabled(): Boolean {
        val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either provider is enough, so this is false only when both GPS and network location are
        // off.
        return gps || network
    }

    fun showLocationPermissionDialog(context: Context,fg:FragmentManager):DialogFragment?{
        return if (!isLocationEnabled()){
            val dialog = PermissionDialog.createLocationDialog(context)
            dialog.show(fg,"LocationPermissionDialog")
            // The shown dialog is returned so the caller can dismiss it; null means nothing was
            // shown.
            dialog
        }else null
    }
}
