package com.rallavex.pawfit.mvp.ui.activity

import android.content.Intent
import androidx.lifecycle.lifecycleScope

class SplashActivity : BaseSplashActivity() {

    override fun startMainActivity(toMainIntent: Intent) {
        // The launch waits until the activity is at least created, and this activity is not finished here.
        lifecycleScope.launchWhenCreated {
            startActivity(toMainIntent)
        }
    }
}
