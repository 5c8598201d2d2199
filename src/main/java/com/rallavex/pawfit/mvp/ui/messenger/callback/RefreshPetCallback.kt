/*
 * Callback type that a messenger carrying RefreshPetMsg registers and posts to.
 */
package com.rallavex.pawfit.mvp.ui.messenger.callback

import com.rallavex.pawfit.mvp.ui.messenger.BaseMessenger
import com.rallavex.pawfit.mvp.ui.messenger.message.RefreshPetMsg

interface RefreshPetCallback : BaseMessenger.Callback<RefreshPetMsg>
