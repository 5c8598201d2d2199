/*
 * Callback type that a messenger carrying BindPetMsg registers and posts to.
 */
package com.rallavex.pawfit.mvp.ui.messenger.callback

import com.rallavex.pawfit.mvp.ui.messenger.BaseMessenger
import com.rallavex.pawfit.mvp.ui.messenger.message.BindPetMsg

interface BindPetUpdateCallback : BaseMessenger.Callback<BindPetMsg>
