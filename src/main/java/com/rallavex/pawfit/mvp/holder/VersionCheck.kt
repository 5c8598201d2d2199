/*
 * Runs the startup version check for an activity. It queries the version data, stores the returned
 * version along with any map scale and zoom in the record repository, and shows the version dialog
 * when the version is new enough and a day has passed since the last check. The stored mapScale is
 * later used as the location-accuracy limit in UploadMobileLocHolder.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.appcompat.app.AppCompatActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.ui.dialog.VersionDialog

class VersionCheck(
    private val activity:AppCompatActivity
) : IVersionCheck {
    private val appRepository = App.instance.appRepository
    private val recordRepository = App.instance.recordRepository
    private val dataHolder = SecurelyDataHolder.forRecord()

    override fun onActivityResult(requestCode: Int, resultCode: Int) {

    }

    override suspend fun checkVersion() {

        if (!VersionAction.isEnabled()) return

        val response = VersionDataRepository.queryVersion(activity).toSuspendRequestSingle()
        // Any non-content response ends the check without changing stored values.
        val pair = (response as? HttpResponse.Content)?.value ?: return
        val majorVersionsFromDb = pair.first
        val lastCheckTime = recordRepository.lastUpdateCheckTime

        // Stored before the dialog decision, so VersionAction.prompt can read it later.
        recordRepository.version = majorVersionsFromDb

        val mag = pair.second?.mapZoom

        val scale = pair.second?.mapScale

        // mapScale and mapZoom are overwritten only when the response includes them, so earlier
        // values survive a missing field.
        scale?.also { recordRepository.mapScale = it }
        mag?.also { recordRepository.mapZoom = it }


        val last = calendarFromMillis(lastCheckTime)
        if (majorVersionsFromDb.versionCode > 30004 && VersionAction.shouldCheck(
                lastCheckTime
            )
        ) {
            // The check time is updated only when the dialog is shown, so the next dialog waits
            // another 24 hours.
            recordRepository.lastUpdateCheckTime = now().timeInMillis
            val f = VersionDialog.create(majorVersionsFromDb)
            f.showDialog(activity.supportFragmentManager)
        }
    }

    override fun startCheck() {

    }
}
