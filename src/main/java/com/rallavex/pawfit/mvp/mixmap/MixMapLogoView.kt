/*
 * Shows the logo image that matches a map value inside a small frame. setMapValue picks a drawable
 * and a fixed or wrap-content size for ivMapLogo. Every size gets 4 dp margins on all sides
 * through withMargins. The logo for DEFAULT and GOOGLE depends on whether the app map type is
 * GMAP, which is read once per view.
 */
package com.rallavex.pawfit.mvp.mixmap

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewMixMapLogoBinding
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.MapType

class MixMapLogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding = ViewMixMapLogoBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Lazy, so App.instance.mapType is read on the first DEFAULT or GOOGLE call, and later changes
     * to it are not seen by this view.
     */
    private val isGmap: Boolean by lazy {
        App.instance.mapType == MapType.GMAP
    }
    /**
     * Mutates and returns its receiver; each use below applies it to freshly built params.
     */
    private val LayoutParams.withMargins: LayoutParams
        get() {
            val margin = viewDpToPxEdit(4f)
            setMargins(margin, margin, margin, margin)
            return this
        }

    fun setMapValue(mixMapValue: Int) {
        // Values outside 0 to 3 match no branch and leave the current logo and size untouched.
        when (mixMapValue) {
            MixMapValue.MAP_VALUE_DEFAULT, MixMapValue.MAP_VALUE_GOOGLE -> {
                if (isGmap) {
                    binding.ivMapLogo.setImageResource(R.drawable.ic_gmap_logo)
                    binding.ivMapLogo.setLayoutParams(
                        LayoutParams(
                            viewDpToPxEdit(54f),
                            viewDpToPxEdit(19f)
                        ).withMargins
                    )
                } else {
                    binding.ivMapLogo.setImageResource(R.drawable.ic_amap_logo)
                    binding.ivMapLogo.setLayoutParams(
                        LayoutParams(
                            viewDpToPxEdit(59f),
                            viewDpToPxEdit(13f)
                        ).withMargins
                    )
                }
            }

            MixMapValue.MAP_VALUE_MB -> {
                binding.ivMapLogo.setImageResource(R.drawable.ic_mb_logo)
                binding.ivMapLogo.setLayoutParams(
                    LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).withMargins
                )
            }

            MixMapValue.MAP_VALUE_OSM -> {
                // OSM clears the image but keeps the 54 by 19 dp box.
                binding.ivMapLogo.setImageDrawable(null)
                binding.ivMapLogo.setLayoutParams(
                    LayoutParams(
                        viewDpToPxEdit(54f),
                        viewDpToPxEdit(19f)
                    ).withMargins
                )
            }
        }
    }
}
