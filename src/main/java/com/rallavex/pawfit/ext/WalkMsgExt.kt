/*
 * Builds image file names for walk paths, adding a "_dark" suffix when getDarkUtils().isDark() is
 * true so light and dark images get separate names. Live-share names use walkId and report names
 * use selectedPetId; walkId 42 in dark mode gives live_share_path_42_dark.jpg.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.mvp.model.jsonbean.LiveShareMessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.ReportMessageContent

fun LiveShareMessageContent.buildLiveShareFileName(): String {
    return if (getDarkUtils().isDark()) {
        "live_share_path_${walkId}_dark.jpg"
    } else {
        "live_share_path_${walkId}.jpg"
    }
}

fun ReportMessageContent.buildShareReportFileName(): String {
    return if (getDarkUtils().isDark()) {
        "pawfit_walk_path_${selectedPetId}_dark.jpg"
    } else {
        "pawfit_walk_path_${selectedPetId}.jpg"
    }
}
