/*
 * Contract for a selected position: a setter plus observable LiveData of it.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.LiveData

interface BaseSelectedPositionUIViewModel {

    fun setPosition(position:Int)

    fun getPosition(): LiveData<Int>

}
