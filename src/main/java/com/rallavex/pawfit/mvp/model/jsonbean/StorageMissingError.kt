/*
 * Throwable whose message is the localized missing write-storage permission text.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

class StorageMissingError:Throwable(getString2(R.string.miss_write_storage_permission))
