/*
 * Sorts pets for a profile list into six ranks built from whether a tracker exists, whether it is
 * enabled and whether the pet is the user's own, highest rank first.
 */
package com.rallavex.pawfit.mvp.model.room.record

/**
 * 宠物排序规则：有 tracker 且启用的排最前，其次是有 tracker 未启用的，最后是没有 tracker 的
 */
object ProfilePetCompare: Comparator<BasePetRecord> {
    /**
     * Example: an own pet with an enabled tracker gets 5 and an enabled shared pet gets 4, so
     * compare returns 4 - 5 = -1 and the own pet sorts first; ranks stay within 0..5, so the
     * subtraction cannot overflow.
     */
    private fun rank(pet: BasePetRecord): Int {
        // 有 tracker 的宠物排在前面，启用的更靠前
        if (pet.hasTracker()) {
            if (pet.isEnable()) {
                // 自己的宠物优先排前面
                return if (pet is PetRecord) {
                    5
                } else {
                    4
                }
            } else {
                // 自己的宠物优先排前面
                return if (pet is PetRecord) {
                    3
                } else {
                    2
                }
            }
        } else {
            // 自己的宠物优先排前面
            return if (pet is PetRecord) {
                1
            } else {
                0
            }
        }
    }
    override fun compare(pet1: BasePetRecord, pet2: BasePetRecord): Int {
        val r1 = rank(pet1)
        val r2 = rank(pet2)
        if (r1 != r2) {
            return r2 - r1  // 高 rank 排在前面
        }
        // 稳定次排
        return pet1.pid.compareTo(pet2.pid)
    }
}
