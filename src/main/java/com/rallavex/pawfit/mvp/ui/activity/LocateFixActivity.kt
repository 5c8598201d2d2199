/*
 * Shows a fixed screen built from ActivityLocateFixBinding, with a styled toolbar whose navigation
 * button closes the activity. setupToolbar reads the lateinit binding, so it must run only after
 * createView has assigned it.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityLocateFixBinding

@StabilityInferred(parameters = 0)
class LocateFixActivity : BaseSimpleActivity() {
    private lateinit var binding: ActivityLocateFixBinding

    private val layoutId = R.layout.activity_locate_fix

    private fun setupToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        // Tapping the toolbar navigation icon simply finishes this activity, with no other back
        // handling.
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    override fun createView(): View {
        binding = ActivityLocateFixBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        setupToolbar()
    }
}
