/*
 * Finds other TR3-or-above pets that store the same Wi-Fi network with a different password, and
 * uses suspending dialogs to ask whether to push the new password to their devices. Each dialog
 * feeds the user's button choice back into the coroutine. Pets whose update fails can be retried
 * until all succeed or the user declines.
 */
package com.rallavex.pawfit.mvp.ui.holder

import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.isSameWifi
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 检查其他宠物 Tracker 的 Wi-Fi 密码是否不一致，并引导更新
 */
object CheckOtherPetWiFisHolder {

    private fun getApp(): App {
        return App.instance
    }

    /**
     * 为每只宠物同步新的 Wi-Fi 密码，返回更新失败的宠物
     */
    private suspend fun updateWifi(
        user: UserRecord,
        pets: List<PetRecord>,
        wifiData: P3WifiData
    ): List<PetRecord> {
        // Holds only pets whose upload returned HttpResponse.Error; any other response type counts
        // as success.
        val failFilters = mutableListOf<PetRecord>()
        pets.forEach { pet ->
            val holder = SetWifiListHolder(getApp(), user, pet.identity, pet.deviceModel(), pet.tid)
            // The matching unregister sits in the finally block, so the holder is released even if
            // building or sending the list throws.
            holder.register()
            try {
                // Each pet's whole stored Wi-Fi list is converted, not just the matching entry, so
                // the upload keeps the pet's other networks.
                val wifis = pet.allWifis()
                    .map { P3WifiData.fromWifiInfo(it) }
                    .toMutableList()
                // filter returns a new list holding the same objects, so setting pwd in onEach
                // changes the entries inside wifis; entries are matched by macFormat only.
                wifis
                    .filter {
                        it.macFormat == wifiData.macFormat
                    }
                    .onEach {
                        if (it.pwd != wifiData.pwd) {
                            it.pwd = wifiData.pwd
                        }
                    }
                holder.setWifiListAsync(wifis, pet, null)
                    .takeIf { handle -> handle is HttpResponse.Error }
                    ?.let {
                        failFilters.add(pet)
                    }
            } finally {
                holder.unregister()
            }
        }
        // Example: if pets A, B and C are sent and only B returns an error, the result is [B], and
        // the caller retries just B.
        return failFilters
    }

    suspend fun checkOtherPetWifi(
        user: UserRecord,
        tid: Long,
        newWifiData: P3WifiData,
        fm: FragmentManager,
        loadingDialogHolder: LoadingDialogHolder
    ) {
        val newWifiInfo = newWifiData.toWifiInfo()
        // A pet qualifies only if it is TR3 or above, is not the tracker given by tid, and has at
        // least one stored Wi-Fi that isSameWifi matches but whose password differs from the new
        // one.
        val filter = user
            .getPets()
            .filter { it.isTR3OrAbove() }
            .filter { it.tid != tid }
            .filter {
                val all = it.allWifis()
                all.any { wifi ->
                    wifi.isSameWifi(newWifiInfo) && wifi.pwd != newWifiData.pwd
                }
            }
        // With no mismatching pets, no dialog is shown and the call returns at once.
        if (filter.isEmpty()) {
            return
        }
        // Suspends until the user answers: the positive button resumes with true, and dismissing
        // resumes with false.
        val isUpdate = suspendCancellableCoroutine<Boolean> { continuation ->
            val continuationWrapper = ContinuationWrapper(continuation)
            AppInfoDialogFragment
                .Builder()
                .setTitleRes(R.string.update_wifi_pwd)
                .setContent(getCurrentLanguage().bindText("TIP_UPDATE_TRACKER_WIFI", filter))
                .setPositiveRes(R.string.Update)
                .setPositiveListener {
                    continuationWrapper.resume(true)
                }
                .setDismissListener {
                    continuationWrapper.resume(false)
                }
                .setNegativeRes(R.string.Later)
                .build2()
                .showDialog(fm)
        }
        if (isUpdate) {
            loadingDialogHolder.showLoadingDialog()
            var needUpdateWifi = updateWifi(user, filter, newWifiData)
            loadingDialogHolder.hideLoadingDialog()
            // Each pass re-sends only the pets that failed the previous pass, so the loop ends
            // when every update succeeds or the user declines to retry.
            while (needUpdateWifi.isNotEmpty()) {
                val retry = suspendCancellableCoroutine<Boolean> { continuation ->
                    val continuationWrapper = ContinuationWrapper(continuation)
                    AppInfoDialogFragment
                        .Builder()
                        .setTitleRes(R.string.update_wifi_pwd_fail)
                        .setContent(
                            getCurrentLanguage().bindText(
                                "TIP_UPDATE_TRACKER_WIFI_RETRY",
                                needUpdateWifi
                            )
                        )
                        .setPositiveRes(R.string.choice_retry)
                        .setPositiveListener {
                            continuationWrapper.resume(true)
                        }
                        .setDismissListener {
                            continuationWrapper.resume(false)
                        }
                        .setNegativeRes(R.string.Later)
                        .build2()
                        .showDialog(fm)
                }
                if (retry) {
                    loadingDialogHolder.showLoadingDialog()
                    needUpdateWifi = updateWifi(user, needUpdateWifi, newWifiData)
                    loadingDialogHolder.hideLoadingDialog()
                } else {
                    // Declining a retry leaves the remaining pets as they are and skips the
                    // later-update notice.
                    return
                }
            }
        } else {
            // After the user postpones, a single-button notice is shown, and the call suspends
            // until it is dismissed, so the caller continues only once the notice is closed.
            suspendCancellableCoroutine<Unit> { continuation ->
                val continuationWrapper = ContinuationWrapper(continuation)
                AppInfoDialogFragment
                    .Builder()
                    .setContentRes(R.string.content_update_pwd_later)
                    .setPositiveRes(R.string.OK)
                    .setSignalMode(true)
                    .setDismissListener {
                        continuationWrapper.resume(Unit)
                    }
                    .build2()
                    .showDialog(fm)
            }
        }
    }
}
