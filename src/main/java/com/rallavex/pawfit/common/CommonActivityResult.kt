package com.rallavex.pawfit.common

object CommonActivityResult {
    const val requestCode = 8481
}
