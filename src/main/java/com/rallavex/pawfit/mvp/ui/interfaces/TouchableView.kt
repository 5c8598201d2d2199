/*
 * Declares one contract method that receives a Boolean touchable flag.
 */
package com.rallavex.pawfit.mvp.ui.interfaces

interface TouchableView {
    fun setTouchable(touchable: Boolean)
}
