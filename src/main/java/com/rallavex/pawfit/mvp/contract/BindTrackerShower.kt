/*
 * Supplies a CheckBleHolder and a FragmentManager to code that needs both.
 */
package com.rallavex.pawfit.mvp.contract

import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder

interface BindTrackerShower {
    fun provideCheckBleHolder(): CheckBleHolder

    fun provideFragmentManager(): FragmentManager
}
