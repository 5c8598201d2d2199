/*
 * True only in debug builds where at least one pet is premium.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.mvp.model.room.record.UserRecord

fun UserRecord.hasPremiumPet(): Boolean {
    return isDebugBuild() && pets.any { petRecord -> petRecord.isPremium }
}
