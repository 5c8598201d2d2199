/*
 * Opens a blank activity and finishes it during onCreate. Its intent flags start it in a new task
 * or reuse an existing instance, yet it never remains on screen.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus

class EmptyPushActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_empty)
        val isNotNormal = App.instance.appStatus != AppStatus.NORMAL
        StringBuilder().append("EmptyPushActivity start ").append(isNotNormal)
        // finish() is called inside onCreate, so this activity never stays on the back stack.
        finish()
    }

    companion object {
        const val CLICK_ACTION = "EmptyPushClick"

        @JvmStatic
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, EmptyPushActivity::class.java)
            // NEW_TASK lets a non-activity context start it. CLEAR_TOP with SINGLE_TOP reuses an
            // existing instance and removes the activities above it.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            return intent
        }
    }
}
