/*
 * Turns raw pet-profile values (a birthday number, a breed key, a pet or friend record, sex and
 * type codes, a weight) into display text, mostly giving an empty string when a value is absent or
 * unset. Int codes are first mapped to their enums and then formatted through the matching enum
 * method. Labels come from string resources or from the current language's templates.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.formatBreedName
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.PetTypeEnum
import com.rallavex.pawfit.mvp.model.jsonbean.SexEnum
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight

object PetProfileFieldTransfer {
    @JvmStatic
    fun formatBirthDay(birthDay: Int): String {
        // Zero or negative means no birthday is stored, so nothing is shown; a positive value
        // fills the current language's FORMAT_PET_BIRTHDAY template.
        if (birthDay <= 0) return ""
        return getCurrentLanguage().bindText("FORMAT_PET_BIRTHDAY", birthDay).toString()
    }

    @JvmStatic
    fun formatBreed(breed: String?, mixed: Boolean, map: Map<String, String>?): String {
        // Without both the breed key and the lookup map there is nothing to resolve.
        if (breed == null || map == null) {
            return ""
        }
        return formatBreedName(breed, mixed, map)
    }

    @JvmStatic
    fun formatPetName(pet: BasePetRecord?, useMobile: Boolean): String {
        val identity = pet?.identity
        // A missing pet or blank identity gives the localized Phone label only when useMobile is
        // set, otherwise empty text; a pet named Rex with identity A1 gives "Rex(A1)".
        if (pet == null || identity.isNullOrEmpty()) {
            return if (useMobile) getString2(R.string.Phone)
            else ""
        }
        return "${pet.name}($identity)"
    }

    @JvmStatic
    fun formatFriendName(friend: WalkFriendRecord?): String {
        return friend?.name ?: ""
    }

    @JvmStatic
    fun formatSexValue(sex: Int): String {
        // The raw code goes through SexEnum.valueOf and is then formatted like any enum value.
        return formatSex(SexEnum.valueOf(sex))
    }

    @JvmStatic
    fun formatSex(sex: SexEnum): String {
        return when (sex) {
            // NONE maps to empty text so an unset sex shows as blank.
            SexEnum.NONE -> ""
            SexEnum.MALE -> getString2(R.string.Male)
            SexEnum.FEMALE -> getString2(R.string.Female)
        }
    }

    @JvmStatic
    fun formatPetTypeValue(type: Int): String {
        // The raw code goes through PetTypeEnum.valueOf before formatting.
        return formatPetType(PetTypeEnum.valueOf(type))
    }

    @JvmStatic
    fun formatPetType(type: PetTypeEnum): String {
        return when (type) {
            PetTypeEnum.NONE -> ""
            PetTypeEnum.Dog -> getString2(R.string.Dog)
            PetTypeEnum.Cat -> getString2(R.string.Cat)
        }
    }

    @JvmStatic
    fun formatWeight(weight: Weight): String {
        // A zero or negative amount counts as unset and shows blank.
        if (weight.amount <= 0) return ""
        return weight.formatValue()
    }


}
