/*
 * Exposes a walk record for a report, which may be null.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord

interface WalkReportProvider {
    val walkRecord:PawfitWalkRecord?
}
