package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.parcelize.Parcelize

/**
 * What the map guide screen shows: the pets (by id) whose audio buttons it points at.
 */
@Parcelize
class GuideScreenData(
    val petIds: List<Long> = emptyList()
) : Parcelable {

    /** The signed-in user's pets with these ids, in order; ids the user no longer has are skipped. */
    val pets: List<BasePetRecord>
        get() {
            val user = AppUser.ifLogin() ?: return emptyList()
            return petIds.mapNotNull { user.getBasePetById(it) }
        }
}
