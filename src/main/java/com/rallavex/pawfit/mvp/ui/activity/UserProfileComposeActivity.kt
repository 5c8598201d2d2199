/*
 * Hosts a Jetpack Compose screen. createIntent builds the explicit Intent that starts it, and
 * initContent installs a full-size white Column under AppCompatTheme whose body is the content
 * composable. Children stack from the top and are centred horizontally, and content wraps its UI
 * in ProvideWindowInsets.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.google.accompanist.insets.ProvideWindowInsets
import com.rallavex.pawfit.common.base.BaseComposeActivity

class UserProfileComposeActivity : BaseComposeActivity() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, UserProfileComposeActivity::class.java)
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        setContent {
            // AppCompatTheme reads the activity's AppCompat theme, so Material composables inside
            // pick up its colours and type.
            AppCompatTheme {
                Column(
                    Modifier.fillMaxSize().background(Color.White),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    content()
                }
            }

        }
    }

    @Preview(showBackground = true)
    @Composable
    fun content() {
        ProvideWindowInsets() {

        }
    }


}
