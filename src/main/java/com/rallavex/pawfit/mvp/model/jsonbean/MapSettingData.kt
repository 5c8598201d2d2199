/*
 * Plain holder pairing an integer value with a display name and optional icon.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.graphics.drawable.Drawable

class MapSettingData(val value: Int, val name: String, val icon: Drawable?)
