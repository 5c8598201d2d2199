package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The pages of registering a pet, in the order the register screen shows them.
 */
enum class PetRegisterPage {
    Info, HeadImage, Bind, Wifi, SafeZone
}
