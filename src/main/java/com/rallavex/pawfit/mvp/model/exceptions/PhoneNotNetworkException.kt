/*
 * The message text is looked up from a string resource when the exception is constructed.
 */
package com.rallavex.pawfit.mvp.model.exceptions

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString

class PhoneNotNetworkException : Throwable(getString(R.string.Network_unavailable))
