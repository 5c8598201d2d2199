package com.rallavex.pawfit.mvp.model.source.guide.app

/**
 * Whether each of the app's guides has been shown; true once the user has seen it.
 */
interface GuideDataSource {
    var petCardGuide: Boolean
    var trackerOfflineGuide: Boolean
    var switchPetGuide: Boolean
    var poorGpsGuide: Boolean
    var petShareGuide: Boolean
}
