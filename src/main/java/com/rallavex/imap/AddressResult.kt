package com.rallavex.imap

/**
 * The address found for a position; address is null when none was found.
 */
data class AddressResult(val address: String?, val latLng: ILatLng?) {
    companion object {
        @JvmStatic
        fun create(latLng: ILatLng?): AddressResult = AddressResult(null, latLng)

        @JvmStatic
        fun createWithAddress(address: String?, latLng: ILatLng?): AddressResult = AddressResult(address, latLng)
    }
}
