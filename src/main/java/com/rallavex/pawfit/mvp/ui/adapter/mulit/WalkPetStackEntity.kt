/*
 * Wraps an IWalkPet as an adapter item, choosing its type from the pet's pid alone.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class WalkPetStackEntity(val pet: IWalkPet): MultiItemEntity {

    companion object{
        const val TYPE_EMPTY = 0
        const val TYPE_PET = 1
    }

    override fun getItemType(): Int {
            // A pid of -1 yields TYPE_EMPTY, and every other pid yields TYPE_PET.
            return if (pet.pid == -1L){
                //空的
                TYPE_EMPTY
            }else{
                //宠物
                TYPE_PET
            }
        }
}
