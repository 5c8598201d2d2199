/*
 * Declares a single shared messenger instance that binds BaseMessenger to the
 * BindPetUpdateCallback and BindPetMsg types.
 */
package com.rallavex.pawfit.mvp.ui.messenger

import com.rallavex.pawfit.mvp.ui.messenger.callback.BindPetUpdateCallback
import com.rallavex.pawfit.mvp.ui.messenger.message.BindPetMsg

object BindPetUpdateMessenger: BaseMessenger<BindPetUpdateCallback, BindPetMsg>()
