/*
 * Holds a walk pet's form state, checks it, and maps it to a WalkFriendPetRecord or to request
 * maps. Weight is kept in the unit UnitHolder gives at construction. It is converted to pounds
 * whenever it is written out, and back to that unit when loadFromWalkPet reads a record.
 * toFieldMap sends every set field for a new pet, while diffMap compares against a stored record
 * and sends only the changes plus the pet id. A zero weight or birthday counts as unset in both.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.translate.unit.IUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.WeightUnit
import kotlinx.parcelize.Parcelize

@Parcelize
class WalkPetRegisterData : Parcelable {

    /**
     * The display unit is fixed when the object is built; weight starts in it and is loaded into
     * it.
     */
    private val unit: IUnit = UnitHolder.getUnit()

    var name = ""

    var owner: WalkFriendRecord? = null

    var type= PetTypeEnum.NONE

    var sex= SexEnum.NONE

    var weight= Weight(0.0, unit.weightUnit)

    /**
     * Zero means unset: toFieldMap omits it, and diffMap never reports a change to zero.
     */
    var birthday = 0

    /**
     * Only its deviceId is read here.
     */
    var device : BasePetRecord? = null

    var breed : String? = null

    var isMixed = false

    var isUseMobile = false

    @JvmOverloads
    fun toWalkPetRecord(otherPetId: Long, walkPetRecord: WalkFriendPetRecord? = null): WalkFriendPetRecord {
        // A given record is updated in place and otherPetId is ignored; otherwise a new record
        // takes that id.
        val walkPet = walkPetRecord ?: WalkFriendPetRecord().apply {
            id = otherPetId
        }
        walkPet.deviceId = device?.deviceId
        walkPet.name = name
        walkPet.breed = breed
        walkPet.isMixed = isMixed
        walkPet.type = type.value
        // Any sex other than MALE stores false.
        walkPet.isMale = sex == SexEnum.MALE
        walkPet.birthday = birthday
        walkPet.weight = weight.convertTo(WeightUnit.LB).amount
        walkPet.isUseMobile = isUseMobile

        // With no owner, the record keeps whatever owner and ownerUid it already had.
        owner?.let {
            walkPet.owner = it.id
        }

        owner?.let {
            walkPet.ownerUid = it.uid
        }
        return walkPet
    }

    fun validate(): String? {
        val profileChecker = PetProfileChecker()
        // The first non-null check result wins. A missing owner is reported last, through the
        // current language's TYPE_NOT_BE_EMPTY text, and the result is turned into a String.
        return (profileChecker.checkName(name)
            ?: profileChecker.checkType(type.value)
            ?: profileChecker.checkSex(sex.value)
            ?: if (owner == null) {
                getCurrentLanguage().bindText("TYPE_NOT_BE_EMPTY", R.string.Owner.getString2())
            } else {
                null
            })?.toString()
    }

    /**
     * Breed and the mixed flag are cleared together.
     */
    fun resetBreed() {
        breed = null
        isMixed = false
    }

    fun loadFromWalkPet(walkPet: WalkFriendPetRecord) {
            this.name = walkPet.name
            this.type = PetTypeEnum.valueOf(walkPet.type)
            this.sex = SexEnum.valueOf(walkPet.isMale)
            // Records store pounds, so the weight is converted to this object's unit.
            this.weight = Weight(walkPet.weight, WeightUnit.LB)
                .convertTo(unit.weightUnit)
            this.isMixed = walkPet.isMixed
            this.birthday = walkPet.birthday
            this.isUseMobile = walkPet.isUseMobile
            this.breed = walkPet.breed
            // A null or empty id leaves device as it was, and a failed match sets it to null.
            if (!walkPet.deviceId.isNullOrEmpty()) {
                // Link the device to the current user's pet that carries it, if any
                device = getCurrentUserRecord().pets.find { it.deviceId == walkPet.deviceId }
            }

    }

    fun toFieldMap(): HashMap<String, Any?> {
        return hashMapOf<String, Any?>().also {
            it["name"] = name
            // The friend id goes under "friend", and the owner key is sent only when the friend
            // has a pawfitId.
            owner?.let { friend ->
                it["friend"] = friend.id
            }

            owner?.let { friend ->
                if (friend.pawfitId != null) {
                    it["owner"] = friend.pawfitId
                }
            }

            it["type"] = type.value
            it["male"] = sex == SexEnum.MALE

            if (birthday > 0 ) {
                it["birthday"] = birthday
            }
            if (!breed.isNullOrEmpty()) {
                it["breed"] = breed
            }
            // Weight is sent in pounds, and only when it is above zero.
            if (weight.amount > 0) {
                it["weight"] = weight.convertTo(WeightUnit.LB).amount
            }

            device?.let { pet ->
                pet.deviceId?.let { id ->
                    it["device"] = id
                }
            }
            it["usemobile"] = isUseMobile
            it["ismixed"] = isMixed
        }
    }

    fun diffMap(walkPet: WalkFriendPetRecord): HashMap<String, Any?> {
        return hashMapOf<String, Any?>().also {
            if (name != walkPet.name) {
                it["name"] = name
            }

            if (type != PetTypeEnum.valueOf(walkPet.type)) {
                it["type"] = type.value
            }

            if (sex != SexEnum.valueOf(walkPet.isMale)) {
                it["male"] = sex == SexEnum.MALE
            }

            // Compared through isSameWeight rather than by equal amounts, with the stored pounds
            // value on one side.
            if (!Weight(walkPet.weight, WeightUnit.LB).isSameWeight(this.weight)) {
                it["weight"] = weight.convertTo(WeightUnit.LB).amount
            }

            if (isUseMobile != walkPet.isUseMobile) {
                it["usemobile"] = isUseMobile
            }
            // Null device ids count as empty, so removing a device sends "device" as an empty
            // string.
            val deviceId = device?.deviceId ?: ""
            if (deviceId != walkPet.deviceId.orEmpty()) {
                it["device"] = deviceId
            }
            if (isMixed != walkPet.isMixed) {
                it["ismixed"] = isMixed
            }

            if (birthday > 0 && birthday != walkPet.birthday) {
                it["birthday"] = birthday
            }

            if (breed != walkPet.breed) {
                it["breed"] = breed
            }

            // Added last, so the pet id alone never makes the map non-empty.
            if (it.isNotEmpty()) {
                it["pet"] = walkPet.id
            }
        }
    }

}
