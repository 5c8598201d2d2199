package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The tracker's reply to a Wi-Fi list query, collected page by page: how many pages it has and
 * the pages received so far.
 */
class WifiResponseContent {
    var totalPage: Int = 0
    val pages: MutableList<Int> = ArrayList()
}
