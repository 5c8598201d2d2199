/*
 * Shows a blank page built from the fragment_empty layout. initContent does nothing, so the screen
 * has no behavior beyond what BaseSimpleActivity provides.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.FragmentEmptyBinding

class EmptyActivity : BaseSimpleActivity() {
    override fun getLayoutResId(): Int = R.layout.fragment_empty

    override fun createView(): View {
        // binding is lateinit and only valid after createView has run.
        binding = FragmentEmptyBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
    }


    private lateinit var binding: FragmentEmptyBinding

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, EmptyActivity::class.java)
        }
    }
}
