/*
 * Returns the current user record on each call by asking AppUser for it; nothing is cached here.
 */
package com.rallavex.pawfit.mvp.ui.activity

import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser

internal object PetProfileUserProvider : () -> UserRecord {
    override fun invoke(): UserRecord = AppUser.getUserRecord()
}
