/*
 * Runs one ShareSDK share for a named platform inside an Observable and reports the result to the
 * view. The platform listener turns ShareSDK callbacks into emitter events: a finished user lookup
 * starts the share, a finished share emits true, and cancels or errors become typed throwables.
 * The subscriber then picks the view message by the throwable's type, so those error classes are
 * what connect the two halves.
 */
package com.rallavex.pawfit.mvp.presenter

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.SocailShareContract
import com.rallavex.pawfit.mvp.model.jsonbean.ClientMissError
import com.rallavex.pawfit.mvp.model.jsonbean.SocialCancelError
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SocailSharePresenter(private val view: SocailShareContract.IView) :
    SocailShareContract.Presenter, IDisposables by IDisposablesImpl() {

    companion object {
        private const val TAG = "SocialShare"
    }

    /**
     * When the client is installed but not authorized, showUser runs first and the listener's
     * code-8 completion then starts the share, so share is reached on both paths.
     */
    override fun share(name: String, shareParams: Platform.ShareParams) {
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                val plat = ShareSDK.getPlatform(name)
                plat.SSOSetting(false)
                plat.setPlatformActionListener(object : PlatformActionListener {
                    override fun onCancel(platform: Platform?, code: Int) {
                        // A cancel with code 8 becomes SocialCancelError, which the subscriber
                        // shows with its own message; any other code becomes a bare Throwable and
                        // falls to the generic share_fail text.
                        if (code == 8) {
                            emitter.onError(SocialCancelError())
                        } else {
                            emitter.onError(Throwable())
                        }
                    }

                    override fun onComplete(
                        platform: Platform?,
                        code: Int,
                        data: HashMap<String, Any>?
                    ) {
                        // 8 answers showUser(), 9 answers share()
                        if (code == 8) {
                            // This is the continuation of the showUser branch below; shareParams
                            // is captured from share's arguments, so the same parameters are sent
                            // as on the direct path.
                            plat.share(shareParams)
                        } else if (code == 9) {
                            emitter.onNext(true)
                            emitter.onComplete()

                        }
                    }

                    override fun onError(platform: Platform?, code: Int, e: Throwable?) {
                        emitter.onError(e ?: Throwable())
                    }

                })
                // The listener has to be set before these calls, because their outcomes arrive
                // only through it.
                if (plat.isClientValid) {
                    if (plat.isAuthValid) {
                        plat.share(shareParams)
                    } else {
                        plat.showUser(null)
                    }
                } else {
                    // missing_app_client is used as a format pattern that takes a platform label:
                    // both WeChat platform names print the wechat string, and any other name is
                    // printed as passed.
                    val s = getString2(R.string.missing_app_client)
                    val str = String.format(
                        s,
                        when (name) {
                            Wechat.NAME, WechatMoments.NAME -> getString2(R.string.wechat)
                            else -> name
                        }
                    )
                    emitter.onError(ClientMissError(str))
                }


            }

        }).applySchedulers()
            .subscribe({
                view.showSuccess("ShareSuccess")
            }, {
                // ClientMissError carries the formatted install message built above and is
                // reported under the ShareMiss key rather than ShareFail.
                if (it is ClientMissError) {
                    view.showFail("ShareMiss", it.message)
                } else if (it is SocialCancelError) {
                    view.showFail("ShareFail", it.message)
                } else {
                    view.showFail("ShareFail", getString2(R.string.share_fail))
                }
            }).also { add(it) }

    }

}
