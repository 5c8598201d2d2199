/*
 * Defines a contract for recording and checking whether each numbered guide was shown, and for
 * showing one with a callback.
 */
package com.rallavex.pawfit.mvp.contract

import androidx.annotation.IntRange
import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface GuideContract {

    interface IView

    interface Presenter : BaseSimplePresenter {
        fun setGuideShown(@IntRange(from = guideType0.toLong(), to = guideType4.toLong()) type: Int)
        fun isGuideShown(@IntRange(from = guideType0.toLong(), to = guideType4.toLong()) type: Int): Boolean
        fun showGuideWithCallback(@IntRange(from = guideType0.toLong(), to = guideType4.toLong()) type: Int, callback: () -> Unit)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val guideType0 = 0
        const val guideType1 = 1
        const val guideType2 = 2
        const val guideType3 = 3
        const val guideType4 = 4
    }

}
