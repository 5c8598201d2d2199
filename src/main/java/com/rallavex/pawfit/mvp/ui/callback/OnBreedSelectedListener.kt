/*
 * Reports a picked breed name and, separately, whether mixed breed was chosen.
 */
package com.rallavex.pawfit.mvp.ui.callback

interface OnBreedSelectedListener {
    fun onBreedSelected(breed:String)
    fun onMixedSelected(isMixed:Boolean)
}
