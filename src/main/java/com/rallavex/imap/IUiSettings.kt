package com.rallavex.imap

/**
 * The gesture switches of a map.
 */
interface IUiSettings {
    var isRotateGesturesEnabled: Boolean
    var isTiltGesturesEnabled: Boolean
}
