package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Holds the firmware upgrade results by tracker id, so Gson can store the map as one object.
 */
class P3RecordUpgradeSuccessMapWrapper(val map: HashMap<Long, RecordUpgradeSuccessInfo>)
