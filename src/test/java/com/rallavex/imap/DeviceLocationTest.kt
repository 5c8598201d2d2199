package com.rallavex.imap

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceLocationTest {

    private fun fix(provider: String) = DeviceLocation.fromLocation(Location(provider).apply {
        latitude = 22.5
        longitude = 114.0
        accuracy = 30f
    })

    @Test
    fun networkFixesAreWifiLocationsAndKeepItThroughAParcel() {
        assertFalse(fix(LocationManager.GPS_PROVIDER).isWifiLocation)
        assertFalse(DeviceLocation(22.5, 114.0, 30f).isWifiLocation)

        val parcel = Parcel.obtain()
        fix(LocationManager.NETWORK_PROVIDER).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = DeviceLocation.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertTrue(back.isWifiLocation)
        assertEquals(30f, back.accuracy, 0f)
    }
}
