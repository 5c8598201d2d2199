package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The firmware file a TR3-or-later tracker downloads for an update, as the latest-version reply
 * names it: its address, checksum, size and version.
 */
class P3UpdateInfo(
    var url: String? = null,
    var checksum: String? = null,
    var size: String? = null,
    var version: String? = null
)
