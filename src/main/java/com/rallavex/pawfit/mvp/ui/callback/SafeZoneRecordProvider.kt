/*
 * Stores and returns a safe zone record; the getter may return null.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord

interface SafeZoneRecordProvider {
    fun setSafeZoneRecord(safeZoneRecord: SafeZoneRecord)
    fun getSafeZoneRecord(): SafeZoneRecord?
}
