/*
 * Describes the next step after a scan: unbinding a pet by pid, or binding a scanned device id by
 * selection or by registering first.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class ScanAction : Parcelable {

    @Parcelize
    class ToUnbind(
        val pid: Long
    ) : ScanAction()

    @Parcelize
    class ToSelectBind(
        val deviceId: String
    ) : ScanAction()

    @Parcelize
    class ToRegisterAndBind(
        val deviceId: String
    ) : ScanAction()
}
