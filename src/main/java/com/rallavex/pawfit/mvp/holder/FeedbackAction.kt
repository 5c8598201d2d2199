/*
 * Passes a possibly null version to VersionAction.handleVersion for the given activity.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Activity

import androidx.compose.runtime.internal.StabilityInferred

import com.rallavex.pawfit.mvp.model.jsonbean.Version

@StabilityInferred(parameters = 0)
object FeedbackAction {
    const val TAG = "FeedbackAction"


    fun showVersion(activity: Activity, version: Version?) {
        VersionAction.handleVersion(activity, version)
    }
}
