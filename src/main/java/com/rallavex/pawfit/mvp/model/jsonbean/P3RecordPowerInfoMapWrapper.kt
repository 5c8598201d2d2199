package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Holds the last power reports by tracker id, so Gson can store the map as one object.
 */
class P3RecordPowerInfoMapWrapper(val map: HashMap<Long, RecordPowerInfo>)
