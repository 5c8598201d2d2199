package com.rallavex.pawfit.mvp.ui.activity

import android.content.Intent
import androidx.lifecycle.lifecycleScope

class SplashActivity : BaseSplashActivity() {

    override fun toMain(toMainIntent: Intent) {
        // The launch goes through lifecycleScope.e, and this activity is not finished here.
        lifecycleScope.launchWhenCreated {
            startActivity(toMainIntent)
        }
    }
}
