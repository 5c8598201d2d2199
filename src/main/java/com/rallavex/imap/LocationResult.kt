package com.rallavex.imap

/**
 * One result of a location request.
 */
data class LocationResult(val location: PhoneLocation)
