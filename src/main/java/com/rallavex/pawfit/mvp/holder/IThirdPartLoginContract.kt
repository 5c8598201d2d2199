/*
 * Exposes a host Activity and its activity-result listeners to third-party login code.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Activity
import com.rallavex.pawfit.mvp.contract.ActivityResultListener

interface IThirdPartLoginContract {

     fun getActivityResultListeners(): List<ActivityResultListener>

     fun getActivity(): Activity
}
