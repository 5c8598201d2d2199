/*
 * Lists three ad type constants: SPLASH, DIALOG and PROFILE.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

enum class AdType {
    SPLASH,DIALOG,PROFILE
}
