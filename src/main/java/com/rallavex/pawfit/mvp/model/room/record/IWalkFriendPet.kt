/*
 * Abstract IWalkPet subtype that adds owner and pet ids, plus an image URI that falls back to a
 * profile path built from ownerUid and petId when the pet has none.
 */
package com.rallavex.pawfit.mvp.model.room.record

import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.constant.StoreConstant

@StabilityInferred(parameters = 0)
abstract class IWalkFriendPet : IWalkPet {
    abstract var ownerUid: Long
    abstract var petId: Long
    abstract var owner : Long

    /**
     * 头像为空时使用按主人和宠物生成的默认路径
     */
    val imageUriWithDefault: String?
        get() {
            // With ownerUid 0 no default path is built, so the raw URI is returned even if it is
            // null or empty.
            if (ownerUid == 0L) {
                return getImageUri()
            }
            return if (getImageUri().isNullOrEmpty()) {
                StoreConstant.toAbsoluteUrl(
                    StoreConstant.petProfileImagePath(
                        ownerUid.toString(),
                        petId.toString()
                    )
                )
            } else {
                getImageUri()
            }
        }
}
