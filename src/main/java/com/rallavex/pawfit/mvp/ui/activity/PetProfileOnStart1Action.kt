/*
 * Opens the subscription status screen for one tracker record by passing the record's identity.
 * The activity and the record are both captured when the action is built, so each click uses that
 * same record.
 */
package com.rallavex.pawfit.mvp.ui.activity

import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

internal class PetProfileOnStart1Action(
    private val activity: PetProfileActivity, private val record: TrackerRecord
) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            SubscriptionStatusActivity.newIntent(
                activity, record.identity
            )
        )
    }
}
