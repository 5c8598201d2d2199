/*
 * Holds a SwitchStatusDef-marked status Int that defaults to FLAG_1, with single-bit flags 1, 2, 4
 * and 8.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.def.SwitchStatusDef

data class SwitchStatus(@SwitchStatusDef var status: Int = FLAG_1) {
    companion object {
        const val FLAG_1 = 1
        const val FLAG_2 = 2
        const val FLAG_4 = 4
        const val FLAG_8 = 8
    }
}
