package com.rallavex.pawfit.mvp.model.def

import androidx.annotation.IntDef
import com.rallavex.pawfit.mvp.model.jsonbean.SwitchStatus

/**
 * The states of a function switch: the SwitchStatus flags.
 */
@IntDef(SwitchStatus.FLAG_1, SwitchStatus.FLAG_2, SwitchStatus.FLAG_4, SwitchStatus.FLAG_8, flag = true)
@Retention(AnnotationRetention.SOURCE)
annotation class SwitchStatusDef
