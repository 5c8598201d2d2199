/*
 * Throwable whose message is resolved from R.string.missing_camera_permission through getString2
 * when each instance is built.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

class CameraMissinglCancelError : Throwable(R.string.missing_camera_permission.getString2()) {
}
