/*
 * Applies a card visibility change to the map fragment. Compression is switched off when the card
 * is hidden or hidden at init, and the select-pet holder is then settled or restored.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import kotlin.jvm.internal.Ref

class CardStateUpdater internal constructor(
    private val fragment: BaseMainMapFragment,
    private val ref: Ref.BooleanRef
) {

    fun updateCardState(
        isCardVisible: Boolean,
        isHiddenInit: Boolean,
    ) {
        // 关掉图层压缩效果
        if (!isCardVisible || isHiddenInit) {
            fragment.applyCompressTrack(false)
        }
        if (!isHiddenInit) {
            if (isCardVisible) {
                // The shared ref flag is read at call time, so the holder is left alone while it
                // is true.
                if (!ref.element) {
                    fragment.selectPetHolder.settleCard()
                }
            } else {
                if (!ref.element || isHiddenInit) {
                    fragment.selectPetHolder.restoreExpandedStatus()
                }
            }
        }
    }
}
