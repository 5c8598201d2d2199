/*
 * Long-click handler that passes the holder's activity to TypeConst.onDestroy and returns true,
 * marking the long click as consumed.
 */
package com.rallavex.pawfit.mvp.holder

import android.view.View

import com.rallavex.pawfit.value.TypeConst

private class WalkSelectPetLongClickListener(
    private val holder: WalkSelectPetHolder,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val activity = holder.activity
        TypeConst.onDestroy(activity)
        return true
    }
}
