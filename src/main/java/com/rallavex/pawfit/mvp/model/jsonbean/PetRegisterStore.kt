package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Where registering the pet pid was left, so the register screen can take up again at that page.
 */
class PetRegisterStore(
    var pid: Long,
    var page: PetRegisterPage,
    var restored: Boolean = false
)
