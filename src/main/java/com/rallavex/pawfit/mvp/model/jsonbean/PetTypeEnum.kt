/*
 * Maps pet kinds to integer codes, with NONE as the fallback.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * pet的类型，cat=0 dog=1
 */
enum class PetTypeEnum(val value: Int) {
    NONE(-1),
    /**
     * 猫
     */
    Cat(0),

    /**
     * 狗
     */
    Dog(1);

    companion object {
        @JvmStatic
        fun valueOf(value: Int): PetTypeEnum = when (value) {
            Cat.value -> Cat
            Dog.value -> Dog
            else -> NONE
        }
    }

}
