/*
 * Keeps five one-time guide flags in memory and writes each change to the guide data holder as the
 * int 1 for true or 0 for false. The init block reads each int back and treats any non-zero value
 * as true. For example, a stored 2 loads as true, and because that assignment runs through the
 * setter, 1 is written back in its place.
 */
package com.rallavex.pawfit.mvp.model.source.guide.app.local

import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.mvp.model.source.guide.app.GuideDataSource

class GuideLocalDataSource : GuideDataSource {
    private val dataHolder = SecurelyDataHolder.forGuide()

    /**
     * Any assignment, including those in init, sets the backing field first and then persists it.
     * Reading a property returns only the field and never queries the holder.
     */
    override var petCardGuide: Boolean = false
        set(value) {
            field = value
            dataHolder.putInt(PET_CARD_AND_FUNCTION_GUIDE2, if (value) 1 else 0)
        }

    override var trackerOfflineGuide: Boolean = false
        set(value) {
            field = value
            dataHolder.putInt(TRACKER_OFFLINE_GUIDE, if (value) 1 else 0)
        }
    override var switchPetGuide: Boolean = false
        set(value) {
            field = value
            dataHolder.putInt(SWITCH_PET_GUIDE, if (value) 1 else 0)
        }
     override var poorGpsGuide: Boolean = false
        set(value) {
            field = value
            dataHolder.putInt(POOR_GPS_GUIDE, if (value) 1 else 0)
        }
     override var petShareGuide: Boolean = false
        set(value) {
            field = value
            dataHolder.putInt(PET_SHARE, if (value) 1 else 0)
        }

    /**
     * Each read passes 0 as the default, which maps to false and so matches the fields' initial
     * values.
     */
    init {
        petCardGuide = dataHolder.getInt(PET_CARD_AND_FUNCTION_GUIDE2, 0) != 0
        switchPetGuide = dataHolder.getInt(SWITCH_PET_GUIDE, 0) != 0
        trackerOfflineGuide = dataHolder.getInt(TRACKER_OFFLINE_GUIDE, 0) != 0
        poorGpsGuide = dataHolder.getInt(POOR_GPS_GUIDE, 0) != 0
        petShareGuide = dataHolder.getInt(PET_SHARE, 0) != 0
    }

    companion object {
        const val PET_CARD_AND_FUNCTION_GUIDE2 = "petCardAndFunctionGuide2"
        const val SWITCH_PET_GUIDE = "switchPetGuide"
        const val TRACKER_OFFLINE_GUIDE = "trackerOfflineGuide"
        const val POOR_GPS_GUIDE = "poorGpsGuide"
        const val PET_SHARE = "PetShare"
    }
}
