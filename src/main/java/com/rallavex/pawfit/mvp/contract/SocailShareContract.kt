/*
 * Declares the sharing contract. The presenter shares the given ShareParams on a platform named by
 * a string, and the view reports status through ShowStatusView. The companion holds three status
 * keys for success, failure and miss.
 */
package com.rallavex.pawfit.mvp.contract

import cn.sharesdk.framework.Platform
import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView

interface SocailShareContract {

    companion object {
        const val SHARE_SUCCESS = "ShareSuccess"
        const val SHARE_FAIL = "ShareFail"
        const val SHARE_MISS = "ShareMiss"
    }


    interface Presenter : BaseSimplePresenter {

        fun share(plat: String, sp: Platform.ShareParams)

    }

    interface View : BaseSimpleView<Presenter>, IView

    interface IView : ShowStatusView {

    }
}
