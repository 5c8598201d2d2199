/*
 * Builds display text for an address result: the address inside near_location_format, else its
 * valid coordinates to five decimals, else an empty string.
 */
package com.rallavex.pawfit.ext

import com.rallavex.imap.AddressResult
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R

fun AddressResult.toDisplayText(): String {
    return if (address.isNullOrEmpty()) {
        val lat = latLng
        if (lat != null && lat.isValid()) lat.formatLatLng() else ""
    } else {
        getString(R.string.near_location_format).format(address)
    }
}

fun ILatLng.formatLatLng(): String {
    return try {
        // Avoid a comma separator between values when the locale uses a decimal comma
        val separator = if (getDecimalSeparator() == ',') "; " else ", "
        formatLocale("%.5f%s%.5f", latitudeValue, separator, longitudeValue)
    } catch (t: Throwable) {
        // If the separator lookup or formatting throws, a fixed comma separator is used.
        formatLocale("%.5f, %.5f", latitudeValue, longitudeValue)
    }
}
