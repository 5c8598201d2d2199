package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet

/**
 * Guide overlay of the walk report screen; attach and dismissGuide come from [BaseGuideLayout].
 */
class WalkReportGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : WalkGuideLayout(context, attr, defStyle)
