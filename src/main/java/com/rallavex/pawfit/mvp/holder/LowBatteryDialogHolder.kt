/*
 * Checks the trackers of a list of walk pets in two stages, offline first and then zero power,
 * with a yes/no dialog for each stage that finds matches. A pet is skipped if it uses the phone,
 * has a blank device id, or has no base pet with that id in the current user record. The callback
 * runs only when both stages find nothing or the user taps yes, and choosing no sets no listener,
 * so the chain ends there.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

object LowBatteryDialogHolder {


    /**
     * 获取持有指定 deviceID的宠物 用于过滤在另外一个设备的
     */
    private fun List<IWalkPet>.filterPets(matcher: TrackerExtras.() -> Boolean): List<IWalkPet> {
        // The matcher runs with the base pet's TrackerExtras as receiver, so a lambda like { power
        // == 0 } reads that tracker's fields.
        return filterTo(ArrayList()){ record ->
            val deviceID = record.walkExtras.deviceId
            if (record.isUseMobile || deviceID.isNullOrBlank() ) return@filterTo false
            // The lookup goes through the current user record, so a device bound to no pet of that
            // user drops the pet.
            val basePet = getCurrentUserRecord().getBasePetByIdentity(deviceID) ?: return@filterTo false
            basePet.notNullTrackerExtras.matcher()
        }
    }

    @JvmStatic
    fun show(pets: List<IWalkPet>, fm: FragmentManager, callback : () -> Unit) {
        val offlinePets = pets.filterPets { !isOnline }
        if (offlinePets.isEmpty()) {
            // With no offline trackers, the first dialog is skipped and the battery check runs
            // directly.
            showZeroBatteryPets(pets,fm,callback)
        } else {
            AppInfoDialogFragment.Builder()
                .setPositiveRes(R.string.choice_yes)
                .setPositiveListener {
                    showZeroBatteryPets(pets,fm,callback)
                }
                .setNegativeRes(R.string.choice_no)
                .setContent(LanguageBuilder.currentLanguage().bindText("TIP_WALK_TRACKER_OFFLINE", offlinePets))
                .build2().showDialog(fm)
        }
    }

    @JvmStatic
    fun showZeroBatteryPets(pets: List<IWalkPet>, fm: FragmentManager, callback : () -> Unit) {
        // Only a power of exactly 0 matches; a tracker reporting 1 raises no warning.
        val zeroBatteryPets = pets.filterPets { power == 0 }
        if (zeroBatteryPets.isEmpty()) {
            // Nothing to warn about, so the caller continues at once without a dialog.
            callback.invoke()
        } else {
            AppInfoDialogFragment.Builder()
                .setPositiveRes(R.string.choice_yes)
                .setPositiveListener(callback)
                .setNegativeRes(R.string.choice_no)
                .setContent(
                    String.format(
                        getString2(R.string.pawfit_walk_low_battery_tip),
                        zeroBatteryPets.joinToString { it.name }
                    )
                )
                .build2().showDialog(fm)
        }
    }
}
