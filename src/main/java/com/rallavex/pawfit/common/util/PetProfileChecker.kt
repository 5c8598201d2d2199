/*
 * Validates pet profile form fields. Each check returns a localized error message, or null when
 * the value is acceptable. Unset fields are recognized by the sentinel constants in the companion
 * object. The sex, type and goal option lists are read lazily from string-array resources on first
 * access.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.ext.getTextArray
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.translate.unit.IUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight
import com.rallavex.pawfit.value.ConstValue

class PetProfileChecker {

    val sexs: List<CharSequence> by lazy {
        getTextArray(R.array.pet_sexs).toList()
    }

    val types: List<CharSequence> by lazy {
        getTextArray(R.array.pet_types).toList()
    }

    val goals: Array<CharSequence> by lazy {
        getTextArray(R.array.pet_goals)
    }

    /**
     * @return 检查出错才会返回，不出错返回 null
     */
    fun checkName(name: String, langCompat: Boolean = true): CharSequence? {
        // Whitespace-only names count as empty. Non-empty names are then checked by
        // ConstValue.isValidName, with langCompat passed through.
        if (name.trim().isEmpty()) {
            return getCurrentLanguage().bindText(
                "TYPE_NOT_BE_EMPTY",
                getStringValue(R.string.title_pet_profile_name_with_pet)
            )
        }
        if (!ConstValue.isValidName(name, langCompat)) {
            return getString2(R.string.pet_register_name_invalid)
        }
        return null
    }

    /**
     * @return 检查出错才会返回，不出错返回 null
     */
    fun checkType(type: Int): CharSequence? {
        // Only the -1 sentinel is rejected; any other value passes without a range check against
        // types.
        if (type == emptyType) {
            return getCurrentLanguage().bindText(
                "TYPE_NOT_BE_EMPTY",
                getStringValue(R.string.title_pet_profile_type)
            )
        }
        return null
    }

    /**
     * @return 检查出错才会返回，不出错返回 null
     */
    fun checkSex(sex: Int): CharSequence? {
        // Only the -1 sentinel is rejected; no other value is range-checked.
        if (sex == emptySex) {
            return getCurrentLanguage().bindText(
                "TYPE_NOT_BE_EMPTY",
                getStringValue(R.string.title_pet_profile_sex)
            )
        }
        return null
    }

    /**
     * @return 检查出错才会返回，不出错返回 null
     */
    fun checkBirthday(birthday: Int): CharSequence? {
        // A birthday of 0 means unset; every other value passes.
        if (birthday == emptyBirthday) {
            return getCurrentLanguage().bindText(
                "TYPE_NOT_BE_EMPTY",
                getStringValue(R.string.Birthday)
            )
        }
        return null
    }

    /**
     * @return 检查出错才会返回，不出错返回 null
     */
    fun checkBreed(breed: String): CharSequence? {
        if (breed.trim().isEmpty()) {
            return getCurrentLanguage().bindText(
                "TYPE_NOT_BE_EMPTY",
                getStringValue(R.string.title_pet_profile_breed)
            )
        }
        return null
    }

    /**
     * An amount of zero or below is reported as empty. Otherwise the given unit, or
     * UnitHolder.getUnit() when none is given, decides through validateWeight, which returns its
     * own message or null.
     */
    fun checkWeight(weight: Weight, unit: IUnit? = null): CharSequence? {
        val language = LanguageBuilder.currentLanguage()
        if (weight.amount <= 0) {
            return language.bindText(
                "TYPE_NOT_BE_EMPTY",
                getStringValue(R.string.title_pet_profile_weight)
            )
        }
        return (unit ?: UnitHolder.getUnit()).validateWeight(weight)
    }

    /**
     * @return 检查出错才会返回，不出错返回 null
     */
    fun checkGoal(goalType: Int, goal: Int, petType: Int): CharSequence? {
        // The unset check runs first, whatever goalType and petType are.
        return if (goal == emptyGoal) {
            getCurrentLanguage().bindText(
                "TYPE_NOT_BE_EMPTY",
                getStringValue(R.string.title_pet_profile_goal)
            )
        } else {
            // goalType 1 is a time goal that must be 10 to 1000 minutes inclusive. Combinations
            // not matched below return null; for example, goalType 0 with petType 2 accepts any
            // non-empty goal.
            when {
                // For goalType 0 and petType 0, the range is 500 to 999999 inclusive, so 499 fails
                // and 500 passes. The message is formatted with both bounds.
                goalType == 0 && petType == 0 && (goal < minGoal || goal > maxGoal) -> {
                    String.format(
                        getString2(R.string.pet_register_goal_invalid),
                        minGoal,
                        maxGoal
                    )
                }

                // For petType 1 the lower bound is higher, so 800 passes for petType 0 but fails
                // here against 1000.
                goalType == 0 && petType == 1 && (goal < minGoalOther || goal > maxGoalOther) -> {
                    String.format(
                        getString2(R.string.pet_register_goal_invalid),
                        minGoalOther,
                        maxGoalOther
                    )
                }

                // 时间目标，单位为分钟
                goalType == 1 && (goal < 10 || goal > 1000) -> getString2(
                    R.string.pet_register_mins_invalid
                )

                else -> {
                    null
                }
            }

        }
    }

    companion object {

        const val emptyBirthday = 0

        const val emptyType = -1

        const val emptySex = -1

        const val defaultWeight = 0.0

        const val emptyWeight = -1

        const val emptyGoal = -1

        const val minGoal = 500

        const val minGoalOther = 1000

        const val maxGoalOther = 999999

        const val maxGoal = 999999

    }
}
