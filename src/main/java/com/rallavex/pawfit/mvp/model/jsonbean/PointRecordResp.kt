package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to uploading event points: how many the server took.
 */
class PointRecordResp(var count: Int = 0)
