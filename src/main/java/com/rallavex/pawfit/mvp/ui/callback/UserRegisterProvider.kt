/*
 * Supplies non-null user registration data on request.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister

interface UserRegisterProvider {
    fun getUserRegister(): UserRegister
}
