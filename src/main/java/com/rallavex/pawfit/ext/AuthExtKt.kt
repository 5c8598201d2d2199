/*
 * Only a PetRecord can be authorized, checked by pid against the user's authPetInfoHolder; any
 * other BasePetRecord gives false.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

inline fun BasePetRecord.isAuthorizedFor(user: UserRecord) : Boolean {
    return when(this) {
        is PetRecord -> user.authPetInfoHolder.isAuthorized(pid)
        else -> false
    }
}
