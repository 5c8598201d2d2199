/*
 * Tracks whether each of five numbered guides, types 0 to 4, has been shown, by mapping the type
 * to the matching repository getter or setter. showGuideWithCallback uses isGuideShown to decide
 * whether to run its callback. Callers must call setGuideShown themselves afterwards. Any other
 * type throws IllegalArgumentException from each of these methods.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.GuideContract
import com.rallavex.pawfit.mvp.model.source.guide.app.GuideDataRepository

class GuidePresenter constructor(
    private val view: GuideContract.IView,
    private val guideDataRepository: GuideDataRepository
) : GuideContract.Presenter, IDisposables by IDisposablesImpl() {

    init {
        AppLog.info("new GuidePresenter")
    }

    /**
     * For example, type 2 reads isGuideType2, while type 5 or -1 throws.
     */
    override fun isGuideShown(type: Int) = when(type){
        0-> guideDataRepository.isGuideType0()
        1-> guideDataRepository.isGuideType1()
        2-> guideDataRepository.isGuideType2()
        3-> guideDataRepository.isGuideType3()
        4-> guideDataRepository.isGuideType4()
        else -> {
            throw IllegalArgumentException("Not such type")
        }
    }

    override fun showGuideWithCallback(type: Int, callback: () -> Unit) {
        // This does not mark the guide as shown. The callback keeps firing until setGuideShown is
        // called for the same type.
        if (!isGuideShown(type)){
            callback()
        }
    }

    /**
     * Only ever writes true, so nothing in this class marks a guide as unshown again.
     */
    override fun setGuideShown(type: Int) {
        when(type){
            0-> guideDataRepository.setGuideType0(true)
            1-> guideDataRepository.setGuideType1(true)
            2-> guideDataRepository.setGuideType2(true)
            3-> guideDataRepository.setGuideType3(true)
            4-> guideDataRepository.setGuideType4(true)
            else -> {
                throw IllegalArgumentException("Not such type")
            }
        }
    }

    fun unsubscribe() {}
}
