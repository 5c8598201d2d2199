package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.common.util.PetProfileFieldTransfer
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.WeightUnit

/**
 * The new-pet form: what the user filled in so far. Weight is held in the user's unit and sent in
 * LB; -1 (type, sex, goal) and 0 (birthday) mean not chosen yet.
 */
class PetRegister {

    var name = ""

    var type = PetProfileChecker.emptyType

    /** The breed key. */
    var breedName = ""

    /** The breed is a mix. */
    var breedId = false

    var isBreedChanged = false

    /** 0 male, 1 female. */
    var sex = PetProfileChecker.emptySex

    var birthday = PetProfileChecker.emptyBirthday

    var goal = PetProfileChecker.emptyGoal

    var goalType = 0

    var weight = Weight(0.0, UnitHolder.getUnit().weightUnit)

    val breedText: String
        get() = breedName

    val sexText: String
        get() = PetProfileFieldTransfer.formatSexValue(sex)

    val goalIndex: Int
        get() = goalType

    fun getAgeText(): String = PetProfileFieldTransfer.formatBirthDay(birthday)

    /** The whole years of the age [birthday] gives; -1 while no birthday is chosen. */
    fun getAgeYear(): Int =
        if (birthday == PetProfileChecker.emptyBirthday) -1 else AgeConverter.birthdayToAge(birthday).first

    /** The months past the whole years of the age [birthday] gives; -1 while none is chosen. */
    fun getAgeMonth(): Int =
        if (birthday == PetProfileChecker.emptyBirthday) -1 else AgeConverter.birthdayToAge(birthday).second

    /** Sets the age's years, keeping its months: the birthday becomes that age back from today. */
    fun setAgeYear(year: Int) {
        birthday = AgeConverter.ageToBirthday(year, getAgeMonth().coerceAtLeast(0))
    }

    /** Sets the age's months, keeping its years. */
    fun setAgeMonth(month: Int) {
        birthday = AgeConverter.ageToBirthday(getAgeYear().coerceAtLeast(0), month)
    }

    fun getBreedTextFrom(map: Map<String, String>): String =
        PetProfileFieldTransfer.formatBreed(breedName, breedId, map)

    /** Takes the fields of [record]; a null record keeps what the form holds. */
    fun bindRecord(record: PetRecord?) {
        record ?: return
        name = record.name ?: ""
        type = record.type
        breedName = record.breed ?: ""
        breedId = record.isMixed
        sex = if (record.male) SexEnum.MALE.value else SexEnum.FEMALE.value
        birthday = record.birthday
        goal = record.goal
        goalType = record.goalType
        weight = Weight(record.weight, WeightUnit.LB).convertTo(UnitHolder.getUnit().weightUnit)
    }

    /** The breed and type the recommended goal is asked for; null while either is not chosen. */
    fun generateBreedAndType(): BreedAndType? {
        if (breedName.isEmpty() || type == PetProfileChecker.emptyType) {
            return null
        }
        return BreedAndType(breedName, type)
    }

    /** The first field that fails its check, or null when the form can be sent. */
    fun validate(): CharSequence? {
        val checker = PetProfileChecker()
        return checker.checkName(name)
            ?: checker.checkType(type)
            ?: checker.checkBreed(breedName)
            ?: checker.checkSex(sex)
            ?: checker.checkBirthday(birthday)
            ?: checker.checkGoal(goalType, goal, type)
            ?: checker.checkWeight(weight)
    }

    /** The fields that differ from [record], as the pet update sends them; empty when none does. */
    fun buildUpdateMap(record: PetRecord): Map<String, Any?> {
        return hashMapOf<String, Any?>().also {
            if (name != (record.name ?: "")) {
                it["name"] = name
            }
            if (type != record.type) {
                it["type"] = type
            }
            if (breedName != (record.breed ?: "")) {
                it["breed"] = breedName
            }
            if (breedId != record.isMixed) {
                it["ismixed"] = breedId
            }
            if ((sex == SexEnum.MALE.value) != record.male) {
                it["male"] = sex == SexEnum.MALE.value
            }
            if (birthday != record.birthday) {
                it["birthday"] = birthday
            }
            if (goal != record.goal) {
                it["goal"] = goal
            }
            if (goalType != record.goalType) {
                it["goaltype"] = goalType
            }
            if (!Weight(record.weight, WeightUnit.LB).isSameWeight(weight)) {
                it["weight"] = weight.convertTo(WeightUnit.LB).amount
            }
        }
    }

    /** The new pet as the register request sends it. */
    fun toMap(): Map<String, Any?> {
        return hashMapOf(
            "name" to name,
            "type" to type,
            "breed" to breedName,
            "ismixed" to breedId,
            "male" to (sex == SexEnum.MALE.value),
            "birthday" to birthday,
            "goal" to goal,
            "goaltype" to goalType,
            "weight" to weight.convertTo(WeightUnit.LB).amount
        )
    }
}
