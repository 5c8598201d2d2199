package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The bytes read back from a write characteristic, compared by the caller with what it wrote.
 */
class BleWriteChrResponseValue(val data: ByteArray) : BLEResponseValue
