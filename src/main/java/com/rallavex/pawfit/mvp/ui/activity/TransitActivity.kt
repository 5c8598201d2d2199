/*
 * Starts another Intent on a caller's behalf and relays its result back. createIntent stores the
 * target Intent in the app-wide pendingIntents map under a random UUID, and passes only that key
 * and a delay as extras. initContent looks the Intent up by key and starts it for a result, at
 * once or after the delay. onActivityResult copies the result to this activity and finishes, and
 * onRecycle removes the map entry.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID

@StabilityInferred(parameters = 0)
class TransitActivity : BaseSimpleActivity() {

    companion object {
        private const val KEY_UUID = "UUID"
        private const val KEY_DELAY = "Delay"

        private const val KEY_INTENT = "Intent"

        /**
         * A fresh UUID on each call keeps concurrent launches from overwriting each other's stored
         * Intent.
         */
        fun createIntent(context: Context, originIntent: Intent, delay:Long? = 0): Intent {
            val intent = Intent(context.applicationContext, TransitActivity::class.java)
            val uuid = UUID.randomUUID().toString()
            App.instance.pendingIntents[uuid] = originIntent
            intent.putExtra(KEY_UUID, uuid)
            intent.putExtra(KEY_DELAY, delay)
            return intent
        }
    }



    private val uuid: String? by lazy {
        intent.getStringExtra(KEY_UUID)
    }

    private val delayTime : Long by lazy {
        intent.getLongExtra(KEY_DELAY,0L)
    }


    override fun getLayoutResId(): Int = R.layout.fragment_empty

    override fun initContent(savedInstanceState: Bundle?) {
        val originIntent = uuid?.run {
            app.pendingIntents[this]
        }

        // If the key or its map entry is missing, there is nothing to start, so the activity
        // closes immediately.
        if (originIntent== null){
            finish()
        }else{
            if (delayTime == 0L){
                startActivityForResult(originIntent,0)
            }else{
                // The coroutine is bound to this activity's lifecycle, so a delayed start that is
                // still pending is cancelled if the activity is destroyed first.
                lifecycleScope.launch {
                    delay(delayTime)
                    startActivityForResult(originIntent,0)
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 只是转发，这里不处理，直接自己所有关闭
        setResult(resultCode,data)
        finish()
    }

    override fun onRecycle() {
        val uuid = uuid
        uuid?.let{
            app.pendingIntents.remove(it)
        }
        super.onRecycle()
    }
}
