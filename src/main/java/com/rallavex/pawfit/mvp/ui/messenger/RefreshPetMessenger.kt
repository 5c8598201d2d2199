/*
 * Declares a single shared messenger instance that binds BaseMessenger to the RefreshPetCallback
 * and RefreshPetMsg types.
 */
package com.rallavex.pawfit.mvp.ui.messenger

import com.rallavex.pawfit.mvp.ui.messenger.callback.RefreshPetCallback
import com.rallavex.pawfit.mvp.ui.messenger.message.RefreshPetMsg

object RefreshPetMessenger: BaseMessenger<RefreshPetCallback, RefreshPetMsg>()
