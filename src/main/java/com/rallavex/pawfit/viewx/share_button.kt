package com.rallavex.pawfit.viewx

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.darkUtils

/**
 * The four buttons are looked up once at construction, and any that are missing stay null.
 */
class share_button(act: Activity) : i_share_button {

    private val wechatView = act.findViewById<View>(R.id.ll_share_wechat)
    private val wechatMomentView = act.findViewById<View>(R.id.ll_share_wechat_moment)
    private val savePhotoView = act.findViewById<View>(R.id.ll_save_photo)
    private val moreView = act.findViewById<View>(R.id.ll_share_more)
    private val activity = act

    // Not present in this layout, so they stay null
    override val extraShareButton: View? = null
    override val extraActionButton: View? = null

    override val shareMoreButton
        get() = moreView
    override val shareWechatButton
        get() = wechatView
    override val savePhotoButton
        get() = savePhotoView
    override val shareWechatMomentButton
        get() = wechatMomentView

    /**
     * isInit is ignored. The labels are looked up again on every call, so each one takes the
     * current darkUtils.getTextPrimaryColor(), and missing labels are skipped.
     */
    override fun applyTheme(isInit: Boolean) {
        activity.findViewById<TextView?>(R.id.tv_share_wechat)?.apply {
            setTextColor(darkUtils.getTextPrimaryColor())
        }
        activity.findViewById<TextView?>(R.id.tv_share_wechat_moment)?.apply {
            setTextColor(darkUtils.getTextPrimaryColor())
        }
        activity.findViewById<TextView?>(R.id.tv_more)?.apply {
            setTextColor(darkUtils.getTextPrimaryColor())
        }
        activity.findViewById<TextView?>(R.id.tv_save_photo)?.apply {
            setTextColor(darkUtils.getTextPrimaryColor())
        }
    }
}
