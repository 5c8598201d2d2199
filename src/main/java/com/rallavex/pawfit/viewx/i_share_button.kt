package com.rallavex.pawfit.viewx

import android.view.View
import com.rallavex.pawfit.mvp.ui.view.IThemeView

/**
 * Share buttons of a share layout; a button the layout lacks is null.
 */
interface i_share_button : IThemeView {
    val extraShareButton: View?
    val extraActionButton: View?
    val shareMoreButton: View?
    val shareWechatButton: View?
    val savePhotoButton: View?
    val shareWechatMomentButton: View?
}
