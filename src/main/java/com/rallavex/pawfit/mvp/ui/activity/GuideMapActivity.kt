/*
 * Hosts a GuideMapFragment over the main bottom-bar layout and exposes methods that attach an
 * audio-player panel to the root constraint layout, detach it, and report where its switch icons
 * sit on screen. createIntent supplies the two extras that guideScreenData and guideMode read
 * lazily. The locate methods read the panel's icons inside a post, so they are meant to follow
 * setupAudioLayout. The back key is swallowed.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.IntRange
import androidx.constraintlayout.widget.ConstraintSet

import com.rallavex.base.ext.getScreenLocation
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setStatusBarColor
import com.rallavex.pawfit.mvp.model.jsonbean.GuideScreenData
import com.rallavex.pawfit.mvp.ui.fragment.GuideMapFragment

import android.view.ViewGroup
import com.rallavex.pawfit.databinding.ActivityMainKtBinding
import com.rallavex.pawfit.databinding.DialogAudioPlayerBinding
import com.rallavex.pawfit.mvp.ui.view.functionbutton.AudioFunctionButton

import kotlin.jvm.JvmStatic

class GuideMapActivity : BaseSimpleActivity() {
    /**
     * Rebinds on every access from the first child of the content view, so it only works once the
     * layout from getLayoutResId is in place.
     */
    private val binding: ActivityMainKtBinding
        get() = ActivityMainKtBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))


    private val layoutId = R.layout.activity_main_kt

    /**
     * Binds the dialog_audio_player layout on the receiver each time it is read, so it only makes
     * sense on audioLayout.
     */
    private val View.afb: AudioFunctionButton
        get() = DialogAudioPlayerBinding.bind(this).afb

    val guideScreenData: GuideScreenData by lazy {
        // Throws NullPointerException on first access if the intent lacks this extra.
        intent?.getParcelableExtra<GuideScreenData>(EXTRA_GUIDE_SCREEN_DATA)!!
    }

    val guideMode: Int by lazy {
        // -1 is the default when the extra is absent, so a missing mode fails here instead of
        // passing through.
        val mode = intent?.getIntExtra(EXTRA_GUIDE_MODE, -1)!!
        if (mode == -1) {
            throw IllegalArgumentException("Guide mode illegal")
        }
        mode
    }

    companion object {
        const val EXTRA_GUIDE_SCREEN_DATA = "GuideScreenData"
        const val EXTRA_GUIDE_MODE = "GuideMode"
        const val MODE_START = 0
        const val MODE_END = 1

        @JvmStatic
        fun createIntent(context: Context, guideScreenData: GuideScreenData, @IntRange(from = MODE_START.toLong(), to = MODE_END.toLong()) mode: Int): Intent {
            val intent = Intent(context, GuideMapActivity::class.java)
            intent.putExtra(EXTRA_GUIDE_SCREEN_DATA, guideScreenData)
            intent.putExtra(EXTRA_GUIDE_MODE, mode)
            return intent
        }
    }

    override fun getLayoutResId() = layoutId

    override fun initContent(savedInstanceState: Bundle?) {
        setStatusBarColor(this, Color.parseColor("#4D5358"))
        initFragment()
        initBar()
        setResult(Activity.RESULT_OK)
        binding.atvWalk.setTabContent(getString2(R.string.Walk)
                , getDrawableRes(R.drawable.b_menu_walk_normal)
                , getDrawableRes(R.drawable.b_menu_walk_selected))
    }

    private fun initBar() {
        binding.bottomBar.setOnTabChangedListener = { }
        binding.bottomBar.currentItem = 0
    }

    private fun initFragment() {
        // After recreation the fragment manager restores the fragment already in fl_main, so
        // adding only when none is found avoids a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fl_main) == null) {
            addFragment(R.id.fl_main, GuideMapFragment.newInstance())
        }
    }

    private val audioLayout: View by lazy {
        // Inflated against binding.clRoot for its layout params but not attached; setupAudioLayout
        // attaches it.
        LayoutInflater.from(this).inflate(R.layout.dialog_audio_player, binding.clRoot, false)
    }

    fun removeAudioLayout() {
        binding.clRoot.removeView(audioLayout)
    }

    fun locateFirstSwitch(callback: (Point) -> Unit) {
        audioLayout.post {
            // Posting defers the read until after the next layout pass, so the icon has real
            // screen coordinates; the first switch's status is set to 2 before its location is
            // reported.
            audioLayout.afb.switches[0].status = 2
            audioLayout.afb.switches[0].findViewById<ImageView>(R.id.iv_icon).getScreenLocation().let(callback)
        }
    }

    fun locateSecondSwitch(callback: (Point) -> Unit) {
        audioLayout.post {
            audioLayout.afb.switches[1].findViewById<ImageView>(R.id.iv_icon).getScreenLocation().let(callback)
        }
    }

    fun setupAudioLayout() {
        // addView throws if the view already has a parent, so removing first lets this run
        // repeatedly; removeView does nothing when the view is not a child.
        binding.clRoot.removeView(audioLayout)
        binding.clRoot.addView(audioLayout)

        // Pins the panel's bottom to the root's bottom and keeps the other constraints cloned from
        // the current layout.
        with(ConstraintSet()) {
            clone(binding.clRoot)
            connect(audioLayout.id, ConstraintSet.BOTTOM, binding.clRoot.id, ConstraintSet.BOTTOM)
            applyTo(binding.clRoot)
        }

        // An empty pets list leaves the button with a null pet.
        audioLayout.afb.pet = guideScreenData.pets.getOrNull(0)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes back, so the default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        super.onPause()
    }
}
