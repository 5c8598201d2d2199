/*
 * Tracks which notification ids are taken: ids tied to an AgreeInvitee in a map, and other ids in
 * a set. nextId reads both but records nothing, so callers must store the chosen id with
 * putNotifyId or addUsedId.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.app.NotificationManager
import android.content.Context
import com.rallavex.pawfit.mvp.ui.activity.PetShareEnsureActivity

class NotifyIdMap(private val ctx: Context) {

    private val notifyIdMap = HashMap<PetShareEnsureActivity.AgreeInvitee, Int>()
    private val usedIds = HashSet<Int>()

    fun reset() {
    }

    fun clearAll() {
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifyIdMap.clear()
        usedIds.clear()
        notificationManager.cancelAll()
    }

    fun containsAgree(agree: PetShareEnsureActivity.AgreeInvitee): Boolean {
        return notifyIdMap.containsKey(agree)
    }

    // One above the highest id in either collection, 0 when both are empty
    fun nextId(): Int {
        // Example: map values 2 and 5 with used id 7 give max(5, 7) + 1 = 8.
        return (notifyIdMap.values.maxOrNull() ?: -1).coerceAtLeast(usedIds.maxOrNull() ?: -1) + 1
    }

    fun putNotifyId(agree: PetShareEnsureActivity.AgreeInvitee, id: Int) {
        notifyIdMap[agree] = id
    }

    fun addUsedId(id: Int) {
        usedIds.add(id)
    }
}
