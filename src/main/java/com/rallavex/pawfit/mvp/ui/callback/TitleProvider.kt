package com.rallavex.pawfit.mvp.ui.callback

/**
 * A content fragment that names the title its host screen shows.
 */
interface TitleProvider {
    val title: String
}
