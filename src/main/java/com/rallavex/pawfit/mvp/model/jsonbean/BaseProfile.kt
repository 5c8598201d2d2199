package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A user's public profile: name, id for others (pawfitId) and the address of their image.
 */
interface BaseProfile {
    val name: String?
    val pawfitId: String
    val imageUri: String
}
