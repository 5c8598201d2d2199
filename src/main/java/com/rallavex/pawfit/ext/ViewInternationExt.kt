/*
 * Hides a view when the given flag differs from isInternationalVersion(), and a null flag always
 * leaves it visible.
 */
package com.rallavex.pawfit.ext

import android.view.View
import com.rallavex.base.ext.notImplement

fun View.internationalValue():Boolean? = notImplement()

fun View.setInternationalVisibility(value: Boolean?) {
   if (value != null && value != isInternationalVersion()) {
      visibility = View.GONE
   } else {
      visibility = View.VISIBLE
   }
}
