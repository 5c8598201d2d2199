package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Holds the pending audio uploads by tracker, so Gson can store the map as one object.
 */
class P3UploadAudioMapWrapper(val map: HashMap<String, P3AudioUploadInfo>)
