/*
 * Hosts MainColorfulTripFragment in an otherwise empty layout: createIntent opens the screen and
 * initContent attaches the fragment to fl_root.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.mvp.ui.fragment.MainColorfulTripFragment
import kotlin.jvm.JvmStatic

@StabilityInferred(parameters = 0)
class TripActivity : BaseSimpleActivity() {
    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, TripActivity::class.java)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_empty

    override fun initContent(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the previous fragment into fl_root, so
        // adding one only when the container is empty avoids stacking a duplicate.
        supportFragmentManager.findFragmentById(R.id.fl_root)?:run {
            addFragment(R.id.fl_root,MainColorfulTripFragment.newInstance())
        }
    }
}
