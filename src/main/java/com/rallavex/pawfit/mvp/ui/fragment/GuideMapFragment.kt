package com.rallavex.pawfit.mvp.ui.fragment

import android.graphics.Point
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentGuideMapBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.activity.GuideMapActivity

/**
 * The map guide's page: it shows the audio buttons of the guide's first pet and points at the
 * button the guide's mode names (the first, playing, at the start; the second at the end). A tap
 * ends the guide.
 */
class GuideMapFragment : BaseSimpleFragment() {

    private val guideActivity: GuideMapActivity
        get() = act as GuideMapActivity

    override fun getLayoutId(): Int = R.layout.fragment_guide_map

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentGuideMapBinding.bind(view)
        guideActivity.setupAudioLayout()
        val start = guideActivity.guideMode == GuideMapActivity.MODE_START
        binding.guideAudio.content = getString2(if (start) R.string.tip_audio else R.string.tip_pawfit_voices)
        val showAt: (Point) -> Unit = { point ->
            // The switch's screen point, carried into this page's coordinates.
            val origin = view.getScreenLocation()
            val x = (point.x - origin.x).toFloat()
            val y = (point.y - origin.y).toFloat()
            binding.guideAudio.updatePosition(RectF(x, y, x, y))
            binding.guideAudio.isVisible = true
        }
        if (start) {
            guideActivity.locateFirstSwitch(showAt)
        } else {
            guideActivity.locateSecondSwitch(showAt)
        }
        binding.flGuideRoot.setOnClickListener {
            guideActivity.removeAudioLayout()
            guideActivity.finish()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): GuideMapFragment = GuideMapFragment()
    }
}
