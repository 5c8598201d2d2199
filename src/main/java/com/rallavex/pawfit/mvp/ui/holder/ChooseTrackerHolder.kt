/*
 * Lets the user choose which tracker, or the phone, a pet joining a walk will use. The candidates
 * are the identities of the user's pets, plus an invitee pet's device when it has a tracker, minus
 * devices already held by selected pets. The dialog's answer is written into the new pet's
 * walkExtras before onSuccess runs, while a pet without dog-walk support or a dismissal ends in
 * onCancel.
 */
package com.rallavex.pawfit.mvp.ui.holder

import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.isSupportDogWalk
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.ChooseTrackerDialog
import com.rallavex.pawfit.mvp.ui.dialog.PawfitVoiceUnsupportedDialogCreator

class ChooseTrackerHolder(private val fm: FragmentManager) {

    private val user: UserRecord = AppUser.getUser()

    /**
     * 检查追踪器
     * @param onSuccess 设置临时设备后回调
     */
    fun checkTracker(
        activity: BaseSimpleActivity,
        selected: List<IWalkPet>,
        newPet: IWalkPet,
        onSuccess: () -> Unit,
        onCancel: () -> Unit,
    ) {
        val extras = newPet.walkExtras
        // Device ids already claimed by the other selected pets; null and empty ids are dropped so
        // they never block a candidate.
        val selectedIds = selected.asSequence()
            .map { it.walkExtras.deviceId }
            .filterNot { it.isNullOrEmpty() }
            .toHashSet()

        val allIds = user.pets
            .asSequence()
            .mapNotNull {
                it.identity
            }.toHashSet()

        // The invitee pet's device joins the candidates only when it has a tracker and a non-null
        // id.
        user.getInviteePetById(newPet.originPetId)?.let {
            if (it.hasTracker()) {
                it.deviceId?.let { deviceId ->
                    allIds.add(deviceId)
                }
            }
        }

        val dialog = ChooseTrackerDialog.newInstance()
        // 只提供未被其他已选宠物占用的设备
        val unselectedIds = allIds.filter { !selectedIds.contains(it) }.toList()

        dialog.onConfirm = onConfirm@{
            if (it != null) {
                // An empty id matches no pet, so it skips the support check and is stored as the
                // temp device.
                val petRecord = user.allPets.firstOrNull { pet ->
                    it.isNotEmpty() && pet.identity == it
                }
                // Pets without dog-walk support stop here: own pets get the voice-unsupported
                // dialog, others a generic notice, and onCancel replaces onSuccess so the extras
                // stay untouched.
                if (petRecord != null && !petRecord.isSupportDogWalk()) {
                    if (petRecord is PetRecord) {
                        PawfitVoiceUnsupportedDialogCreator.createDialog(activity, petRecord)
                            .show(activity.supportFragmentManager, "PawfitVoiceUnsupported")
                        onCancel()
                    } else {
                        AppInfoDialogFragment.Builder()
                            .setSignalMode(true)
                            .setContentRes(R.string.walk_family_without_dogwalk)
                            .setPositiveRes(R.string.choice_ok)
                            .build2()
                            .showDialog(activity.supportFragmentManager)
                        onCancel()
                    }
                    return@onConfirm
                }
                extras.tempDevice = it
                extras.tempUseMobile = false
            } else {
                extras.tempDevice = null
                extras.tempUseMobile = true
            }
            onSuccess()
        }
        dialog.onCancel = {
            onCancel()
        }
        dialog.showDialog(fm)
        // Preselects the pet's current device only if it is still offered, e.g. candidates
        // {A,B,C}, other pets hold {B}, pet device B: the list is [A,C] and nothing is
        // preselected.
        val chooseDeviceId = if (selectedIds.contains(extras.deviceId) || !allIds.contains(extras.deviceId)) null else extras.deviceId
        dialog.dispatchDevicePicked(unselectedIds, newPet, chooseDeviceId)
    }

}
