/*
 * Extension helpers for walk pets: a label chosen by pet type, a stored profile image path named
 * by pid, and a walking check against the current user's walk status.
 */
@file:JvmName("WalkPetExtKt")

package com.rallavex.pawfit.ext

import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.mvp.model.observable.BasePetObservable
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser

/**
 * A PetRecord yields its customer setting, an InviteePetRecord yields "Others", and null or any
 * other type yields an empty string.
 */
fun BasePetObservable?.getInfoText():String?{
    return when(this){
            is PetRecord -> getCurrentUserRecord().userSettingRecord.customer
            is InviteePetRecord -> "Others"
            else -> ""
    }

}

fun WalkFriendPetRecord.storeImageUri():String{
    return StoreConstant.profileImagePathByName("walk_pet_$pid.jpg")
}

fun IWalkPet.isWalking(): Boolean {
    val user = AppUser.currentUser()?:return false
    if (user.pawfitWalkStatus.isWalking()){

        val currentWalkRecord = user.pawfitWalkStatus.walkRecord
        // Matches by pid in the active walk record; a null record or pet list counts as no match.
        if (currentWalkRecord?.pets?.any { it.pid == this.pid } == true){
            return true
        }
        // A PetRecord outside that walk still counts as walking if its tracker reports so; a null
        // tracker means not walking.
        if (this is PetRecord) {
            return tracker?.isWalking() == true
        }

    }
    return false

}
