/*
 * Extends LongBatteryCommandHelper.LoadingShower with a CheckBleHolder that every implementer must
 * expose.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder

interface LongBatteryCommandShower : LongBatteryCommandHelper.LoadingShower{
    val checkBleHolder: CheckBleHolder
}
